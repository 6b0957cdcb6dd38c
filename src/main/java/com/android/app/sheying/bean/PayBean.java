/*
 * Holds the channel code strings for four payment options as constants, with no state or methods.
 */
package com.android.app.sheying.bean;

public class PayBean {

	// 微信支付
	public static final String CHANNEL_WECHAT = "wx";
	// 支付宝支付
	public static final String CHANNEL_ALIPAY = "alipay";
	// 百度钱包
	public static final String CHANNEL_BFB = "bfb";
	// 银联在线
	public static final String CHANNEL_UPMP = "upmp";
}
