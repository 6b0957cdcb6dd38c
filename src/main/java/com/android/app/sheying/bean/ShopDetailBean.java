/*
 * Holds one shop's detail record as plain strings plus a list of photo maps, filled in one pass by
 * fromHashMap from a response map keyed by server-style names such as "is_group" or
 * "collection_number". It is Serializable, so a filled instance can be handed between components
 * in one piece. Callers build it, call fromHashMap, then read the values through the getters;
 * apart from getCollectionNumber, the getters return the stored values as they are.
 */
package com.android.app.sheying.bean;

import android.text.TextUtils;

import com.utils.MethodUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ShopDetailBean implements Serializable {
    private String logo;   //商家图片
    private String rid;   //商家ID;
    private String sName;       //商家名称
    /**
     * The yes/no flags are kept as the raw strings read from the map, and no code here turns them
     * into booleans.
     */
    private String isGroup;     //是否团购
    private String isDiscount;   //是否优惠
    private String isReservation;   //是否预订
    private String isOnline;         //是否在线
    /**
     * Starts as an empty list, so getDisplayView returns a list even when the map has no usable
     * "photo" entry; only setDisplayView can put null here.
     */
    private ArrayList<HashMap<String, Object>> displayView = new ArrayList<>();   //商家图片轮播
    private String sMoney;   //人均消费
    private String sArea;    //所在商区
    private String sDistrictName;  //所在区域
    private String sFlavorName;  //商家口味名称
    private String isCollection;  //是否收藏
    private String collectionNumber;  //收藏人数

    private String sPhone;
    private String sDetails;
    private String address; //地址
    /**
     * Coordinates are kept as text, just as they are read, and are never parsed here.
     */
    private String lat;
    private String lng;
    private String isPay;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public ArrayList<HashMap<String, Object>> getDisplayView() {
        return displayView;
    }

    public void setDisplayView(ArrayList<HashMap<String, Object>> displayView) {
        this.displayView = displayView;
    }

    public String getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }

    public String getIsDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(String isDiscount) {
        this.isDiscount = isDiscount;
    }

    public String getIsReservation() {
        return isReservation;
    }

    public void setIsReservation(String isReservation) {
        this.isReservation = isReservation;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
    }

    public String getsMoney() {
        return sMoney;
    }

    public void setsMoney(String sMoney) {
        this.sMoney = sMoney;
    }

    public String getsArea() {
        return sArea;
    }

    public void setsArea(String sArea) {
        this.sArea = sArea;
    }

    public String getsDistrictName() {
        return sDistrictName;
    }

    public void setsDistrictName(String sDistrictName) {
        this.sDistrictName = sDistrictName;
    }

    public String getsFlavorName() {
        return sFlavorName;
    }

    public void setsFlavorName(String sFlavorName) {
        this.sFlavorName = sFlavorName;
    }

    public String getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(String isCollection) {
        this.isCollection = isCollection;
    }

    /**
     * Turns a null or empty count into "0" and writes that back to the field, so this getter
     * changes state; for example, "" becomes "0" on the first call and stays "0".
     */
    public String getCollectionNumber() {
        if(TextUtils.isEmpty(collectionNumber)){
            collectionNumber = "0";
        }
        return collectionNumber;
    }

    public void setCollectionNumber(String collectionNumber) {
        this.collectionNumber = collectionNumber;
    }

    public String getsPhone() {
        return sPhone;
    }

    public void setsPhone(String sPhone) {
        this.sPhone = sPhone;
    }

    public String getsDetails() {
        return sDetails;
    }

    public void setsDetails(String sDetails) {
        this.sDetails = sDetails;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    /**
     * data must not be null, because data.get is called on it directly below. Each plain field is
     * read with an empty-string default, so a missing key overwrites any earlier value rather than
     * keeping it.
     */
    public void fromHashMap(HashMap<String, Object> data) {
        setRid(MethodUtils.getValueFormMap(data, "id", ""));
        setLogo(MethodUtils.getValueFormMap(data, "logo", ""));
        setsName(MethodUtils.getValueFormMap(data, "name", ""));
        setIsGroup(MethodUtils.getValueFormMap(data, "is_group", ""));
        setIsDiscount(MethodUtils.getValueFormMap(data, "is_discount", ""));
        setIsReservation(MethodUtils.getValueFormMap(data, "is_reservation", ""));
        setIsOnline(MethodUtils.getValueFormMap(data, "is_online", ""));
        setsMoney(MethodUtils.getValueFormMap(data, "money", ""));
        setsArea(MethodUtils.getValueFormMap(data, "area", ""));
        // The "地址:" label is prefixed to the value; if the value comes back as the empty default,
        // the address is the label alone, not empty.
        setAddress("地址:"+MethodUtils.getValueFormMap(data, "address", ""));
        setIsPay(MethodUtils.getValueFormMap(data, "is_pay", ""));
        // The photo list is used only if it is an ArrayList, and its elements are cast without a
        // check. Otherwise the previous displayView is kept, not cleared. The list is stored by
        // reference, so later changes to the map's list show here.
        Object obj = data.get("photo");
        if (obj != null && obj instanceof ArrayList) {
            displayView = (ArrayList<HashMap<String, Object>>) obj;
        }
        setsDistrictName(MethodUtils.getValueFormMap(data, "in_area", ""));
        String flavorName = "";
        // Only the name of the first flavor entry is used. A missing, non-list or empty "flavor"
        // value leaves the name as "".
        Object obj1 = data.get("flavor");
        if (obj1 != null && obj1 instanceof ArrayList) {
            ArrayList<HashMap<String, Object>> rs = (ArrayList<HashMap<String, Object>>) obj1;
            if (rs.size() > 0) {
                flavorName = MethodUtils.getValueFormMap(rs.get(0), "name", "");
            }
        }
        setsFlavorName(flavorName);
        // An empty count stored here is read back as "0" by getCollectionNumber.
        setCollectionNumber(MethodUtils.getValueFormMap(data, "collection_number", ""));
        setsPhone(MethodUtils.getValueFormMap(data, "phone", ""));
        setsDetails(MethodUtils.getValueFormMap(data, "details", ""));
        setLng(MethodUtils.getValueFormMap(data, "lng", ""));
        setLat(MethodUtils.getValueFormMap(data, "lat", ""));

    }
}
