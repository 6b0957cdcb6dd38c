package com.android.app.sheying.bean;

import java.io.Serializable;

/**
 * 用户相册中的一张图片
 */
public class UserPhotoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
