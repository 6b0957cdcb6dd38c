package com.android.app.sheying.utils;

import android.content.Context;

import com.android.app.sheying.bean.GroupBean;
import com.android.app.sheying.utils.db.UserAndGroupUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 群组（饭局）信息的本地库操作
 */
public class GroupUtils {

	private UserAndGroupUtils dbUtils;

	public GroupUtils(Context context) {
		dbUtils = UserAndGroupUtils.getInstance(context);
	}

	public void addGroupInfo2DB(List<HashMap<String, Object>> list) {
		dbUtils.addGroupInfo2DB(list);
	}

	public void addGroupInfo2DB(HashMap<String, Object> map) {
		dbUtils.addGroupInfo2DB(map);
	}

	/**
	 * @return 群对象，未找到时为null
	 */
	public GroupBean getGroupById(String gid) {
		return dbUtils.getGroupById(gid);
	}
}
