package com.android.app.sheying.bean;

import java.io.Serializable;

/**
 * 本地库中缓存的群组（饭局）
 */
public class GroupBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String groupId;
	private String groupName;
	private String groupImg;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupImg() {
		return groupImg;
	}

	public void setGroupImg(String groupImg) {
		this.groupImg = groupImg;
	}

}
