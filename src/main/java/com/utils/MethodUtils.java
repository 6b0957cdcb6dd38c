/*
 * Static helpers for reading loosely typed map values with defaults, finding a key by its value,
 * checking phone, email, password and SMS-code formats, and parsing and formatting numbers. Each
 * format check returns false for null.
 */
package com.utils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 常用方法
 */
public class MethodUtils {

	/**
	 * Matches exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine more.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/* 6-16位，字母、数字或符号，不含空格 */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,16}$");
	/* 短信验证码：4-6位数字 */
	private static final Pattern NOTE = Pattern.compile("^\\d{4,6}$");

	/**
	 * 取map中的值，map为空、没有该key或值为null时返回def
	 */
	public static String getValueFormMap(Map<String, Object> map, String key, String def) {
		if (map == null) {
			return def;
		}
		Object value = map.get(key);
		return value == null ? def : value.toString();
	}

	/**
	 * 取map中的整数值（注意参数顺序：key, def, map），没有或不能解析时返回def
	 */
	public static int getIntValueFormMap(String key, int def, Map<String, Object> map) {
		if (map == null) {
			return def;
		}
		Object value = map.get(key);
		// Numbers are narrowed directly, so 3.9 becomes 3, and a Long from JsonParser outside int
		// range keeps only its low 32 bits.
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value != null) {
			try {
				// Strings go through double, so "3.7" gives 3 and " 12 " gives 12; a value beyond
				// int range is clamped to Integer.MAX_VALUE or MIN_VALUE by the cast.
				return (int) Double.parseDouble(value.toString().trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public static boolean listIsEmpty(List<?> list) {
		return list == null || list.size() == 0;
	}

	/**
	 * 按值找第一个对应的key，没有时返回null
	 */
	public static String getMapKeyByValue(HashMap<String, String> map, String value) {
		if (map == null) {
			return null;
		}
		// HashMap order is unspecified, so when several keys share the value, which one is
		// returned is not fixed; a null value matches entries whose value is null.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getValue() == null ? value == null : entry.getValue().equals(value)) {
				return entry.getKey();
			}
		}
		return null;
	}

	public static boolean isPhone(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	public static boolean isFitPassword(String str) {
		return str != null && PASSWORD.matcher(str).matches();
	}

	public static boolean isFitNote(String str) {
		return str != null && NOTE.matcher(str).matches();
	}

	/**
	 * 字符串转数字，不能解析时返回def
	 */
	public static Double transformNum(String str, double def) {
		// A null str throws NullPointerException at trim(), which is caught like a parse failure
		// and yields def.
		try {
			return Double.valueOf(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * 按DecimalFormat格式化，例如("#0.00")：1.534 → "1.53"
	 */
	public static String formatDouble(double value, String pattern) {
		// Uses the default locale's symbols, so the decimal separator may not be '.'; an invalid
		// pattern throws IllegalArgumentException.
		return new DecimalFormat(pattern).format(value);
	}
}
