/*
 * Declares the broadcast action names that other components send or register for. onReceive only
 * keeps the latest context and reads the action, so receiving a broadcast changes nothing else
 * here.
 */
package com.android.app.sheying.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyRongYReceicer extends BroadcastReceiver {

	/** 群列表信息更新的时候，BroadcastReceiver监听 **/
	public final static String GroupListUpdata = "com.android.app.sheying.receiver.GroupReceicer.GroupListUpdata";
	/** 私聊列表信息更新的时候，BroadcastReceiver监听 **/
	public final static String PrivateListUpdata = "com.android.app.sheying.receiver.GroupReceicer.PrivateListUpdata";
	/** 兴趣圈列表信息更新的时候，BroadcastReceiver监听 **/
	public final static String XingQQListUpdata = "com.android.app.sheying.receiver.GroupReceicer.XingQQListUpdata";
	/** 群详情更新的时候，BroadcastReceiver监听 **/
	public final static String GroupViewUpdata = "com.android.app.sheying.receiver.GroupReceicer.GroupViewUpdata";
	/** 更改未读数目 **/
	public final static String GroupRedUpdata = "com.android.app.sheying.receiver.GroupReceicer.GroupRedUpdata"; 

	/**
	 * Overwritten by every broadcast, so it holds only the context of the most recent one.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		intent.getAction();
	}

}
