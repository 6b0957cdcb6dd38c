package com.android.app.sheying.bean;

import java.io.Serializable;

/**
 * 通讯录中的一个号码（存入xUtils的数据库，id为主键）
 */
public class PhoneBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String phone;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * 姓名和号码相同即相同，用于判断通讯录是否有变化
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PhoneBean)) {
			return false;
		}
		PhoneBean other = (PhoneBean) o;
		return String.valueOf(name).equals(String.valueOf(other.name))
				&& String.valueOf(phone).equals(String.valueOf(other.phone));
	}

	@Override
	public int hashCode() {
		return (String.valueOf(name) + "|" + String.valueOf(phone)).hashCode();
	}

}
