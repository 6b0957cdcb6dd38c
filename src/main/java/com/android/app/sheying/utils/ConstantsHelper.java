/*
 * Holds button label strings shared across screens. They are public and not final, so any code can
 * replace a label for every later reader.
 */
package com.android.app.sheying.utils;

public abstract class ConstantsHelper {

	public static String BTN_UNUSE = "立即使用";
	public static String BTN_USEED = "已使用";
	public static String BTN_ACCEPT = "立即领取";
	public static String BTN_ACCEPTTED = "已领取";

}
