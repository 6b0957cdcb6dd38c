/*
 * A process-wide holder, created by init(), that reads chat user and group records from the local
 * UserAndGroupUtils store. It converts them into RongIM UserInfo and Group models. It also holds
 * one location callback, set and read through its accessors.
 */
package io.rong.app;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.app.sheying.bean.GroupBean;
import com.android.app.sheying.bean.MyRyUserInfo;
import com.android.app.sheying.utils.db.UserAndGroupUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;

/**
 * 聊天用的用户和群组信息（存于本地库），以及等待位置结果的回调
 */
public class DemoContext {

	private static DemoContext instance = null;

	private Context context;
	private RongIM.LocationProvider.LocationCallback lastLocationCallback;

	private DemoContext(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		// Each call replaces the previous instance, together with any location callback it held.
		instance = new DemoContext(context);
	}

	/**
	 * 未初始化时为null
	 */
	public static DemoContext getInstance() {
		return instance;
	}

	/**
	 * Looked up on each use rather than stored.
	 */
	private UserAndGroupUtils utils() {
		return UserAndGroupUtils.getInstance(context);
	}

	/**
	 * 保存用户行（uid, nickname/name, header）
	 */
	public void addUserInfo2DB(HashMap<String, Object>... rows) {
		for (HashMap<String, Object> row : rows) {
			// Null rows among the varargs are skipped.
			if (row != null) {
				utils().addUserInfo2DB(row);
			}
		}
	}

	public MyRyUserInfo getMyRyUserInfoById(String uid) {
		return utils().getUserById(uid);
	}

	public UserInfo getUserInfoById(String uid) {
		MyRyUserInfo info = getMyRyUserInfoById(uid);
		if (info == null) {
			return null;
		}
		// Returns null for an unknown id; an empty portrait becomes a null Uri rather than an
		// empty one.
		return new UserInfo(info.getId(), info.getName(), uri(info.getPortrait()));
	}

	public Group getGroupInfoById(String gid) {
		GroupBean group = utils().getGroupById(gid);
		if (group == null) {
			return null;
		}
		return new Group(group.getGroupId(), group.getGroupName(), uri(group.getGroupImg()));
	}

	private static Uri uri(String path) {
		return TextUtils.isEmpty(path) ? null : Uri.parse(path);
	}

	public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
		return lastLocationCallback;
	}

	public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
		// Only one callback is held; setting a new one replaces the old, and reading it does not
		// clear it.
		this.lastLocationCallback = lastLocationCallback;
	}
}
