package com.android.app.sheying.bean;

import java.io.Serializable;

/**
 * 本地库中缓存的聊天用户（对应融云的UserInfo）
 */
public class MyRyUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String portrait;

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

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

}
