package com.android.app.sheying.bean;

import com.utils.MethodUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 老板请客的一条评论
 */
public class BossDinnerCommentsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String uid;
	private String nickname;
	private String header;
	private String content;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public static BossDinnerCommentsBean fromHashMap(HashMap<String, Object> data) {
		BossDinnerCommentsBean bean = new BossDinnerCommentsBean();
		bean.id = MethodUtils.getValueFormMap(data, "id", "");
		bean.uid = MethodUtils.getValueFormMap(data, "uid", "");
		bean.nickname = MethodUtils.getValueFormMap(data, "nickname", "");
		bean.header = MethodUtils.getValueFormMap(data, "header", "");
		bean.content = MethodUtils.getValueFormMap(data, "content", "");
		bean.time = MethodUtils.getValueFormMap(data, "time", "");
		return bean;
	}

}
