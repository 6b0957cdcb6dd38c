package com.android.app.sheying.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * 应用的xUtils数据库（通讯录等）
 */
public class MyDbUtils {

	private static final String DB_NAME = "ch_app.db";

	public static DbUtils getDBUtils(Context context) {
		return DbUtils.create(context.getApplicationContext(), DB_NAME);
	}
}
