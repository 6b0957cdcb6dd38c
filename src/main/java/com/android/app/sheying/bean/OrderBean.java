package com.android.app.sheying.bean;

import com.utils.MethodUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 一个订单：服务器返回的订单字段及其菜品（product，无则为下单时购物车中的菜品）
 */
public class OrderBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String orderNumber;
	private String uid;
	private String rid;
	private String rname;
	private String logo;
	private String name;
	private String phone;
	private String number;
	private String time;
	private String details;
	private String type;
	private String payType;
	private String payWay;
	private String state;
	private String money;
	private String discountMoney;
	private String realMoney;
	private String payTitle;
	private String payBody;
	private String createTime;
	private String payTime;
	private String complete_time;
	private List<CaipinBean> caipins;

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getRname() {
		return rname;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getDiscountMoney() {
		return discountMoney;
	}

	public void setDiscountMoney(String discountMoney) {
		this.discountMoney = discountMoney;
	}

	public String getRealMoney() {
		return realMoney;
	}

	public void setRealMoney(String realMoney) {
		this.realMoney = realMoney;
	}

	public String getPayTitle() {
		return payTitle;
	}

	public void setPayTitle(String payTitle) {
		this.payTitle = payTitle;
	}

	public String getPayBody() {
		return payBody;
	}

	public void setPayBody(String payBody) {
		this.payBody = payBody;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getComplete_time() {
		return complete_time;
	}

	public void setComplete_time(String complete_time) {
		this.complete_time = complete_time;
	}

	public List<CaipinBean> getCaipins() {
		return caipins;
	}

	public void setCaipins(Collection<CaipinBean> caipins) {
		this.caipins = caipins == null ? null : new ArrayList<CaipinBean>(caipins);
	}

	/**
	 * 用服务器返回的订单字段覆盖；没有的键保留原值
	 */
	public void fromHashMap(HashMap<String, Object> data) {
		if (data == null) {
			return;
		}
		orderNumber = MethodUtils.getValueFormMap(data, "order_number", orderNumber);
		uid = MethodUtils.getValueFormMap(data, "uid", uid);
		rid = MethodUtils.getValueFormMap(data, "rid", rid);
		rname = MethodUtils.getValueFormMap(data, "r_name", MethodUtils.getValueFormMap(data, "rname", rname));
		logo = MethodUtils.getValueFormMap(data, "logo", logo);
		name = MethodUtils.getValueFormMap(data, "name", name);
		phone = MethodUtils.getValueFormMap(data, "phone", phone);
		number = MethodUtils.getValueFormMap(data, "number", number);
		time = MethodUtils.getValueFormMap(data, "time", time);
		details = MethodUtils.getValueFormMap(data, "details", details);
		type = MethodUtils.getValueFormMap(data, "type", type);
		payType = MethodUtils.getValueFormMap(data, "pay_type", payType);
		payWay = MethodUtils.getValueFormMap(data, "pay_way", payWay);
		state = MethodUtils.getValueFormMap(data, "state", state);
		money = MethodUtils.getValueFormMap(data, "money", money);
		discountMoney = MethodUtils.getValueFormMap(data, "discount_money", discountMoney);
		realMoney = MethodUtils.getValueFormMap(data, "real_money", realMoney);
		payTitle = MethodUtils.getValueFormMap(data, "pay_title", payTitle);
		payBody = MethodUtils.getValueFormMap(data, "pay_body", payBody);
		createTime = MethodUtils.getValueFormMap(data, "create_time", createTime);
		payTime = MethodUtils.getValueFormMap(data, "pay_time", payTime);
		complete_time = MethodUtils.getValueFormMap(data, "complete_time", complete_time);
		if (data.get("product") instanceof List) {
			caipins = new ArrayList<CaipinBean>();
			for (Object o : (List<?>) data.get("product")) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> row = (HashMap<String, Object>) o;
				CaipinBean caipin = new CaipinBean();
				caipin.fromHashMap(row);
				caipin.setNum(MethodUtils.getValueFormMap(row, "number", "0"));
				caipins.add(caipin);
			}
		}
	}

}
