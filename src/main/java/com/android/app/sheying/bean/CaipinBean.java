/*
 * A dish in the cart. The count and price are kept as strings, which addNum, minusNum and getPrice
 * parse or default. fromHashMap builds the dish from a parsed map with its count set to "0", and
 * ShopCart then raises and lowers that count. compareTo orders dishes by their numeric id.
 */
package com.android.app.sheying.bean;

import com.utils.MethodUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CaipinBean implements Serializable ,Comparable<CaipinBean>{

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String num;
	private String price;
	private String unit;
	private String photo;
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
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
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	
	/**
	 * A null or empty count is returned unchanged; otherwise the count is parsed and raised by
	 * one, so "3" becomes "4".
	 */
	public String addNum(){
		if (num != null && !"".equals(num)) {
			int n = Integer.parseInt(num);
			num = n + 1 + "";
		}
		return num;
	}
	/**
	 * Lowers the count but never below zero: "2" becomes "1", and "0" stays "0".
	 */
	public String minusNum(){
		if (num != null && !"".equals(num)) {
			int n = Integer.parseInt(num) - 1;
			if (n < 0) {
				n = 0;
			}
			num = n+"";
		}
		return num;
	}
	
	/**
	 * Returns "0" for a null or empty price, so ShopCart's Double.parseDouble calls get 0.
	 */
	public String getPrice() {
		if (price != null && !"".equals(price)) {
			return price;
		}
		return "0" ;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public void fromHashMap(HashMap<String, Object> data){
		// Takes the photo from the "path" of the first element of a "photo" list. Otherwise photo
		// keeps its earlier value.
		if (data.containsKey("photo") && data.get("photo") != null && data.get("photo") instanceof List) {
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> p = (ArrayList<HashMap<String, Object>>) data.get("photo");
			if (p.size() > 0) {
				photo = MethodUtils.getValueFormMap(p.get(0), "path", "");
			}
		} 
		id = MethodUtils.getValueFormMap(data, "id", "");
		name = MethodUtils.getValueFormMap(data, "name", "");
		// The count always starts at "0" whatever the map holds, so the first addNum gives "1".
		num = "0";
		price = MethodUtils.getValueFormMap(data, "price", "");
		// The unit is read from the key "company".
		unit = MethodUtils.getValueFormMap(data, "company", "");
	}
	@Override
	public int compareTo(CaipinBean another) {
		int id = Integer.parseInt(another.getId());
		int cid = Integer.parseInt(this.id);
		return id > cid ?-1:1;
	}
}
