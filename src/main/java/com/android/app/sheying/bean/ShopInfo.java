package com.android.app.sheying.bean;

import com.utils.MethodUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 地图上一家餐厅的标注信息
 */
public class ShopInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sid;
	private String sname;
	private String saddress;
	private String latitude;
	private String longitude;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getSaddress() {
		return saddress;
	}

	public void setSaddress(String saddress) {
		this.saddress = saddress;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void fromHashMap(HashMap<String, Object> data) {
		sid = MethodUtils.getValueFormMap(data, "id", "");
		sname = MethodUtils.getValueFormMap(data, "name", "");
		saddress = MethodUtils.getValueFormMap(data, "address", "");
		latitude = MethodUtils.getValueFormMap(data, "lat", MethodUtils.getValueFormMap(data, "latitude", ""));
		longitude = MethodUtils.getValueFormMap(data, "lng", MethodUtils.getValueFormMap(data, "longitude", ""));
	}

}
