/*
 * Keeps the local contact table in step with a phone list and joins phone numbers into one
 * pipe-separated string. The table is never patched row by row: when the list differs from what is
 * stored, every row is deleted and the whole list is saved.
 */
package com.android.app.sheying.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.sheying.bean.PhoneBean;
import com.lidroid.xutils.DbUtils;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 本地通讯录的数据库操作类
 * 
 */
public class AddressUtils {

	private Context mContext = null; // 上下文
	private DbUtils dbUtils = null; // xUtil 的数据DB

	public AddressUtils(Context mContext) {
		this.mContext = mContext;
		this.dbUtils = MyDbUtils.getDBUtils(mContext);
	}

	/** 通讯录数据库更新或插入 **/
	public boolean updateData(ArrayList<PhoneBean> phones) {
		boolean updata = false;
		long time=System.currentTimeMillis();
		if (phones != null) {
			try {
				if (phones.size() > 0) {
					ArrayList<PhoneBean> savedPhones = (ArrayList<PhoneBean>) dbUtils.findAll(PhoneBean.class);
					// When there are no saved rows or the counts differ, the table is replaced
					// right away. Only lists of equal size are compared item by item.
					if (savedPhones != null && savedPhones.size() == phones.size()) {
						Comparator<PhoneBean> byNameThenPhone = new Comparator<PhoneBean>() {
							@Override
							public int compare(PhoneBean lhs, PhoneBean rhs) {
								// Sort key is name followed by phone, so "Li"+"123" orders before
								// "Li"+"45". A null part becomes the text null.
								String name1 = lhs.getName() + lhs.getPhone();
								String name2 = rhs.getName() + rhs.getPhone();
								return name1.compareTo(name2);
							}
						};
						// This sorts the caller's own list in place, so the caller sees the new
						// order afterwards.
						Collections.sort(phones, byNameThenPhone);
						Collections.sort(savedPhones, byNameThenPhone);
						// ArrayList.equals compares elements pairwise in order using
						// PhoneBean.equals, which is why both lists are sorted first.
						if (!phones.equals(savedPhones)) {
							dbUtils.deleteAll(PhoneBean.class);
							dbUtils.saveAll(phones);
							updata = true;
						}
					} else {
						dbUtils.deleteAll(PhoneBean.class);
						dbUtils.saveAll(phones);
						updata = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Elapsed time is logged only when an exception occurred.
				LogUtils.showLog("mysql", "updateDataAddress:time:"+(System.currentTimeMillis()-time));
			}
		}
		// Returns false for a null or empty list, when the contents are unchanged, and when an
		// exception was thrown.
		return updata;
	}

	/**
	 * 获得通讯录电话表中数据（ 电话|电话|电话...）
	 */
	public String getReturnStr(ArrayList<PhoneBean> list) {
		if (list != null && list.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				String phoneNumber = list.get(i).getPhone();
				if (!TextUtils.isEmpty(phoneNumber)) {
					// The pipe goes only between numbers that were kept, so ["a", "", "b"] gives
					// "a|b". An empty or null list gives "".
					if (sb.length() == 0) {
						sb.append(phoneNumber);
					} else {
						sb.append("|" + phoneNumber);
					}
				}
			}
			return sb.toString();
		} else {
			return "";
		}

	}

}
