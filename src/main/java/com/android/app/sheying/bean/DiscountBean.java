/*
 * A coupon record. fromHashMap builds it from a parsed map: it turns second timestamps into
 * milliseconds and yyyy-MM-dd strings and builds display text for the days left and the count. It
 * also maps status codes to ConstantsHelper labels. ShopCart reads type, getOrderMinMoney and
 * getValue as numbers and sets isChecked to "true" or "false". compareTo orders coupons by their
 * numeric id.
 */
package com.android.app.sheying.bean;

import com.android.app.sheying.utils.ConstantsHelper;
import com.utils.DateUtils;
import com.utils.MethodUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 优惠券类
 * 
 */
public class DiscountBean implements Serializable, Comparable<DiscountBean> {

	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * Stays null unless fromHashMap reads a type "4" coupon.
	 */
	private String url = null;

	private String logo;

	private String name;
	private String conditions;
	private String value;// 面额
	/**
	 * Holds the string "true" or "false". fromHashMap starts it at "false", and ShopCart changes
	 * it as the coupon is added or dropped.
	 */
	private String isChecked;// 是否被选中
	private String isget;
	private String number;
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	private String youhui;
	private String type;
	private String receive;
	/**
	 * fromHashMap never sets this, so it is false until setShowRecevie is called.
	 */
	private boolean isShowRecevie = false;

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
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

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the string value, not a boolean.
	 */
	public String isChecked() {
		return isChecked;
	}

	public void setChecked(String isChecked) {
		this.isChecked = isChecked;
	}

	public String getYouhui() {
		return youhui;
	}

	public void setYouhui(String youhui) {
		this.youhui = youhui;
	}

	public boolean isShowRecevie() {
		return isShowRecevie;
	}

	public void setShowRecevie(boolean isShowRecevie) {
		this.isShowRecevie = isShowRecevie;
	}

	public String getReceive() {
		return receive;
	}

	public void setReceive(String receive) {
		this.receive = receive;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private String discountnumber;

	private String orderMinMoney;

	private String status;

	private long startDateTime;
	private long endDateTime; // 结束时间毫秒值

	private String startDate; // 开始日期
	private String endDate;// 结束日期

	private String details;

	public String getDiscountnumber() {
		return discountnumber;
	}

	public void setDiscountnumber(String discountnumber) {
		this.discountnumber = discountnumber;
	}

	/**
	 * Returns "0" for a null or empty minimum, so the Double.parseDouble calls in ShopCart always
	 * get a number.
	 */
	public String getOrderMinMoney() {
		if (!"".equals(orderMinMoney) && orderMinMoney != null) {
			return orderMinMoney;
		}
		return "0";
	}

	public void setOrderMinMoney(String orderMinMoney) {
		this.orderMinMoney = orderMinMoney;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ArrayList<HashMap<String, Object>> getPhotoInfos() {
		return photoInfos;
	}

	public void setPhotoInfos(ArrayList<HashMap<String, Object>> photoInfos) {
		this.photoInfos = photoInfos;
	}

	public long getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(long startDateTime) {
		this.startDateTime = startDateTime;
	}

	public long getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(long endDateTime) {
		this.endDateTime = endDateTime;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	/**
	 * Starts as an empty list. fromHashMap replaces it with the map's own "photo" list object only
	 * when that key holds a List.
	 */
	private ArrayList<HashMap<String, Object>> photoInfos = new ArrayList<HashMap<String, Object>>();

	private String rid;

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}
	/**
	 * Counts the comma-separated ids in rid; for example, "3,7,9" gives "3".
	 */
	public String getRidSize(){
		String rid = getRid();
		if (rid == null || "".equals(rid)) {
			rid = "0";
		}
		return rid.split(",").length+"";
	}

	public String getIsget() {
		return isget;
	}

	public void setIsget(String isget) {
		this.isget = isget;
	}

	public void fromHashMap(HashMap<String, Object> data) {
		logo = MethodUtils.getValueFormMap(data, "logo", "");
		id = MethodUtils.getValueFormMap(data, "id", "");
		name = MethodUtils.getValueFormMap(data, "name", "");
		conditions = MethodUtils.getValueFormMap(data, "conditions", "");
		value = MethodUtils.getValueFormMap(data, "value", "");
		discountnumber = MethodUtils.getValueFormMap(data, "discount_number",
				"");
		// The minimum order amount comes from the key "use", with "0" passed as the default.
		orderMinMoney = MethodUtils.getValueFormMap(data, "use", "0");
		// 保存开始时间与结束时间
		startDateTime = Long.parseLong(MethodUtils.getValueFormMap(data,
				"start_time", "0"));
		// start_time is in seconds and Date needs milliseconds. For example, 1000 becomes 1000000.
		startDateTime *= 1000;
		startDate = DateUtils.date2String(new Date(startDateTime),
				"yyyy-MM-dd");
		endDateTime = Long.parseLong(MethodUtils.getValueFormMap(data,
				"end_time", "0"));
		endDateTime *= 1000;
		endDate = DateUtils.date2String(new Date(endDateTime),
				"yyyy-MM-dd");

		// When DateUtils.getDay returns a positive value for the current time and the end time,
		// youhui becomes that number followed by 天后到期; otherwise it is empty.
		long day = DateUtils.getDay(
				System.currentTimeMillis(), endDateTime);
		if (day> 0) {
			youhui = day + "天后到期";
		} else {
			youhui = "";
		}

		// When total is 0, number shows 已领 with the absolute count, so -5 gives 已领5份. Otherwise it
		// shows 仅剩 with the raw number text.
		int total = Integer.parseInt(MethodUtils.getValueFormMap(data, "total",
				""));
		if (total == 0) {
			int n = Integer.parseInt(MethodUtils
					.getValueFormMap(data, "number", ""));
			number = "已领" + Math.abs(n) + "份";
		} else {
			number = "仅剩"
					+ MethodUtils.getValueFormMap(data, "number", "")
					+ "份";
		}

		isget = MethodUtils.getValueFormMap(data, "isget", "");

		type = MethodUtils.getValueFormMap(data, "type", "");
		// url is read only for type "4" coupons.
		if ("4".equals(type)) {
			url = MethodUtils.getValueFormMap(data, "url", "");
		}

		// 初始化
		isChecked = "false";

		// "1" maps to BTN_UNUSE and "2" to BTN_USEED. Any other code leaves status as it was,
		// which is null on a new bean.
		String statusStr = MethodUtils.getValueFormMap(data, "status", "");
		if ("1".equals(statusStr)) {
			status = ConstantsHelper.BTN_UNUSE;
		} else if ("2".equals(statusStr)) {
			status = ConstantsHelper.BTN_USEED;
		}
		details = MethodUtils.getValueFormMap(data, "details", "");

		// The map's list itself is stored here, so later changes to it show through getPhotoInfos.
		Object obj = data.get("photo");
		if (obj != null && obj instanceof List) {
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, Object>> tt = (ArrayList<HashMap<String, Object>>) obj;
			photoInfos = tt;
		}

		rid = MethodUtils.getValueFormMap(data, "rid", "");
	}

	@Override
	public int compareTo(DiscountBean another) {
		int id = Integer.parseInt(another.getId());
		int cid = Integer.parseInt(this.id);
		return id > cid ? -1 : 1;
	}

}
