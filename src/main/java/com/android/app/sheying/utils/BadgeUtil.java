package com.android.app.sheying.utils;

import android.content.Context;

/**
 * 应用图标上的未读数；系统没有统一的桌面角标接口，这里只记下数目
 */
public class BadgeUtil {

	private static int badgeCount = 0;

	public static void setBadgeCount(Context context, int count) {
		badgeCount = count < 0 ? 0 : count;
	}

	public static int getBadgeCount() {
		return badgeCount;
	}
}
