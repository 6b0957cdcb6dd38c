package com.android.app.sheying.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 登录用户或他人的资料，字段名即服务器返回的json键（由JsonParser.getBeanFromJson生成）
 */
public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String uid;
	private String nickname;
	private String mobile;
	private String phone;
	private String sex;
	private String age;
	private String birthday;
	private String info;
	private String header;
	private String email;
	private String weixin;
	private String sina;
	private String qq;
	private String money;
	private String is_friends;
	private String is_black;
	private String userabout;
	private String bossabout;
	private String collection;
	private String distance;
	private ArrayList<UserPhotoBean> photo;
	private ArrayList<UserLabelBean> label;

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getSina() {
		return sina;
	}

	public void setSina(String sina) {
		this.sina = sina;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getIs_friends() {
		return is_friends;
	}

	public void setIs_friends(String is_friends) {
		this.is_friends = is_friends;
	}

	public String getIs_black() {
		return is_black;
	}

	public void setIs_black(String is_black) {
		this.is_black = is_black;
	}

	public String getUserabout() {
		return userabout;
	}

	public void setUserabout(String userabout) {
		this.userabout = userabout;
	}

	public String getBossabout() {
		return bossabout;
	}

	public void setBossabout(String bossabout) {
		this.bossabout = bossabout;
	}

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public ArrayList<UserPhotoBean> getPhoto() {
		return photo;
	}

	public void setPhoto(ArrayList<UserPhotoBean> photo) {
		this.photo = photo;
	}

	public ArrayList<UserLabelBean> getLabel() {
		return label;
	}

	public void setLabel(ArrayList<UserLabelBean> label) {
		this.label = label;
	}

}
