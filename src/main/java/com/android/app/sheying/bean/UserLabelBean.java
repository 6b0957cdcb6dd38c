package com.android.app.sheying.bean;

import java.io.Serializable;

/**
 * 用户的一个标签：type 1 常去地点，2 喜爱口味，3 兴趣爱好
 */
public class UserLabelBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
