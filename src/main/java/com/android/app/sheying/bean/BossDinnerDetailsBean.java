/*
 * Holds one event record as strings and is Serializable, so it can be passed whole. fromHashMap
 * fills every field from a parsed map, and the getters and setters read or change each field
 * afterwards.
 */
package com.android.app.sheying.bean;

import com.utils.MethodUtils;

import java.io.Serializable;
import java.util.HashMap;

public class BossDinnerDetailsBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/* id：活动ID,photo:活动图片,name:名称,
	 * time_area:时间,area:地点, conditions:宴主条件, details:活动内容,
	 * pv:浏览次数,number:人气活动报名人数,
	 * comment:备注 */
	private String id;
	private String photo;
	private String name;
	private String time_area;
	private String area;
	private String conditions;
	private String details;
	/**
	 * The view count is kept as text, as given in the map, and is never parsed here.
	 */
	private String pv;
	private String number;
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	private String comment;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTime_area() {
		return time_area;
	}
	public void setTime_area(String time_area) {
		this.time_area = time_area;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getConditions() {
		return conditions;
	}
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}
	public String getPv() {
		return pv;
	}
	public void setPv(String pv) {
		this.pv = pv;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	/**
	 * Each field is read from the map key of the same name, with "" passed as the default. Every
	 * field, number included, is overwritten on each call.
	 */
	public void fromHashMap(HashMap<String, Object> data){
		id = MethodUtils.getValueFormMap(data, "id", "");
		name = MethodUtils.getValueFormMap(data, "name", "");
		photo = MethodUtils.getValueFormMap(data, "photo", "");
		time_area = MethodUtils.getValueFormMap(data, "time_area", "");
		area = MethodUtils.getValueFormMap(data, "area", "");
		conditions = MethodUtils.getValueFormMap(data, "conditions", "");
		details = MethodUtils.getValueFormMap(data, "details", "");
		pv = MethodUtils.getValueFormMap(data, "pv", "");
		number = MethodUtils.getValueFormMap(data, "number", "");
		comment = MethodUtils.getValueFormMap(data, "comment", "");
		
	}
}
