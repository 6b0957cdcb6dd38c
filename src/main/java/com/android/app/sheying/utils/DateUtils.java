package com.android.app.sheying.utils;

/**
 * 优惠券等的日期计算
 */
public class DateUtils {

	/**
	 * 距到期还有几天（已过期为0）
	 */
	public static String getExpireTime(long endMillis) {
		long days = com.utils.DateUtils.getDay(System.currentTimeMillis(), endMillis);
		return String.valueOf(days < 0 ? 0 : days);
	}
}
