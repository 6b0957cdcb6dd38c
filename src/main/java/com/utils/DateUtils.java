/*
 * Static date helpers built on SimpleDateFormat in the default locale and time zone, plus
 * millisecond and age arithmetic.
 */
package com.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	public static String date2String(Date date, String pattern) {
		// Creates a new formatter per call, because SimpleDateFormat instances are not
		// thread-safe.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按格式解析，不能解析时返回null
	 */
	public static Date string2Data(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 两个时间（毫秒）相差的整天数
	 */
	public static long getDay(long fromTime, long toTime) {
		// Truncates toward zero: 36 hours apart gives 1, and a toTime earlier than fromTime gives
		// a negative count.
		return (toTime - fromTime) / (24 * 60 * 60 * 1000L);
	}

	/**
	 * 周岁
	 */
	public static int getAge(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
		// A later birth month, or the same month with a later day, means the birthday hasn't come
		// yet this year.
		if (month < 0 || (month == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}
}
