/*
 * Base list adapter that owns one data list and supplies count, item and id from it, leaving
 * `getView` to subclasses.
 */
package com.android.app.sheying.adatper;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类：持有数据列表，getView由子类实现
 */
public abstract class MyBaseAdatper<T> extends BaseAdapter {

	protected List<T> listData;

	public MyBaseAdatper(List<T> list) {
		// A null list becomes an empty list, so `getCount` and `getItem` never see null.
		listData = list == null ? new ArrayList<T>() : list;
	}

	/**
	 * 换成新的数据；内容放进原来的列表，界面自己持有的同一个列表也随之更新
	 */
	public void setListData(List<T> list) {
		// Passing the held list itself is a no-op, since clearing it first would leave nothing to
		// copy. A null argument just empties the list, and callers must call
		// `notifyDataSetChanged` themselves.
		if (list != listData) {
			listData.clear();
			if (list != null) {
				listData.addAll(list);
			}
		}
	}

	public List<T> getListData() {
		return listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever items move.
		return position;
	}
}
