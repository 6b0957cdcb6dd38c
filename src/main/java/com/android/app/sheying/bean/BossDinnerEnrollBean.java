package com.android.app.sheying.bean;

import com.utils.MethodUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 老板请客的一个报名者：sex 为 "0" 是男
 */
public class BossDinnerEnrollBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String uid;
	private String name;
	private String sex;
	private String age;
	private String time;
	private String photo;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public static BossDinnerEnrollBean fromHashMap(HashMap<String, Object> data) {
		BossDinnerEnrollBean bean = new BossDinnerEnrollBean();
		bean.uid = MethodUtils.getValueFormMap(data, "uid", "");
		bean.name = MethodUtils.getValueFormMap(data, "name", MethodUtils.getValueFormMap(data, "nickname", ""));
		bean.sex = MethodUtils.getValueFormMap(data, "sex", "");
		bean.age = MethodUtils.getValueFormMap(data, "age", "");
		bean.time = MethodUtils.getValueFormMap(data, "time", "");
		bean.photo = MethodUtils.getValueFormMap(data, "photo", MethodUtils.getValueFormMap(data, "header", ""));
		return bean;
	}

}
