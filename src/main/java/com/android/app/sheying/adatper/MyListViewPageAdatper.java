/*
 * A base list adapter that loads its rows one page at a time. Subclasses implement
 * loadDataByPageSize and hand the rows back through the shared DataCallback. loadData asks for the
 * current page and appends the rows, while refreshData goes back to defaultPage and replaces them.
 * DataCallback.setData then updates the list and advances page only after a full page. It passes
 * myOnRefreshComplete a mode that depends on the page size, and finally runs an optional CallBack.
 * getView sends Map items to the map binding method and all other items to the position binding
 * method.
 */
package com.android.app.sheying.adatper;

import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.MyCPullToRefreshListView;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ListView的分页数据源
 */
public abstract class MyListViewPageAdatper extends MyBaseAdatper {

	/**
	 * The page the next loadData requests. setData advances it after a full page, and refreshData
	 * puts it back to defaultPage.
	 */
	protected int page = 1;// 默认第一页
	protected int defaultPage = 1;
	protected int defaultPagesize = 20;

	public int getDefaultPagesize() {
		return defaultPagesize;
	}

	public void setDefaultPagesize(int defaultPagesize) {
		this.defaultPagesize = defaultPagesize;
	}

	// 是否为刷新
	private boolean isload = false;

	// 为了数据加载到listview
	private DataCallback dataCallback;

	/**
	 * May be null. setData and updatePageStatus only act on MyCPullToRefreshListView and
	 * MyPullToRefreshListView; any other view type gets no completion call.
	 */
	private PullToRefreshAdapterViewBase listView;

	public boolean isIsload() {
		return isload;
	}

	public void setIsload(boolean isload) {
		this.isload = isload;
	}

	public MyListViewPageAdatper(List list, PullToRefreshAdapterViewBase listView) {
		super(list);
		dataCallback = new DataCallback();
		this.listView = listView;
	}

	/**
	 * Clearing isload makes setData append the rows to those already shown. For example, page 2 of
	 * 20 rows follows the 20 rows of page 1.
	 */
	public void loadData() {
		isload = false;
		loadDataByPageSize(page, defaultPagesize, dataCallback);
	}
	
	/**
	 * Reloads from defaultPage and replaces the rows; later loads go on from there.
	 */
	public void refreshData() {
		// With isload set, setData replaces the rows rather than appending them. For example,
		// after three full pages page is 4; here it goes to 1, and a full reply moves it to 2.
		isload = true;
		page = defaultPage;
		loadDataByPageSize(defaultPage, defaultPagesize, dataCallback);
	}

	public abstract void loadDataByPageSize(int pageNum, int pagesize,
			DataCallback dataCallback);

	/**
	 * Returns null unless a subclass overrides it, and getView hands that value straight back to
	 * the list.
	 */
	public View bingDataToListView(HashMap<String, Object> data, View convertView) {
		return null;
	}

	public View bingDataToListView(int position, Object item, View convertView) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Object item = getItem(position);
		View view = null;
		// Map items take the map overload; any other item takes the position overload.
		if (item instanceof Map) {
			HashMap<String, Object> t = (HashMap<String, Object>) item;
			view = bingDataToListView(t, convertView);
		} else {
			view = bingDataToListView(position, item, convertView);
		}
		return view;
	}

	public interface CallBack {
		void execute(List list);
	}

	/**
	 * An inner class, so it reads isload and listView and advances page on the enclosing adapter.
	 */
	public class DataCallback {

		public CallBack getCallback() {
			return callback;
		}

		public void setCallback(CallBack callback) {
			this.callback = callback;
		}

		private CallBack callback;

		public void setData(List list) {

			// The isload value set by the last loadData or refreshData call decides between
			// replacing and appending.
			if (isload) {
				setListData(list);
			} else {
				getListData().addAll(list);
			}
			notifyDataSetChanged();

			if (listView != null) {
				if (listView instanceof MyCPullToRefreshListView) {
					MyCPullToRefreshListView lview = (MyCPullToRefreshListView) listView;
					// With defaultPagesize 20, a reply of 20 rows moves page forward and passes
					// null. A reply of 7 rows, or a null list, leaves page as it is and passes
					// PULL_FROM_START.
					if (list != null && list.size() >= defaultPagesize) {
						MyListViewPageAdatper.this.page++;
						lview.myOnRefreshComplete(null);
					} else {
						lview.myOnRefreshComplete(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
				if (listView instanceof MyPullToRefreshListView) {
					MyPullToRefreshListView lview = (MyPullToRefreshListView) listView;
					if (list != null && list.size() >= defaultPagesize) {
						MyListViewPageAdatper.this.page++;
						lview.myOnRefreshComplete(null);
					} else {
						lview.myOnRefreshComplete(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			}
			// The callback runs last, after the rows and the view are updated.
			if (callback != null) {
				callback.execute(list);
			}
		}

		/**
		 * Passes Mode.BOTH to the view without touching the rows or page.
		 */
		public void updatePageStatus() {
			if (listView != null) {
				if (listView instanceof MyCPullToRefreshListView) {
					MyCPullToRefreshListView lview = (MyCPullToRefreshListView) listView;
					lview.myOnRefreshComplete(PullToRefreshBase.Mode.BOTH);
				}
				if (listView instanceof MyPullToRefreshListView) {
					MyPullToRefreshListView lview = (MyPullToRefreshListView) listView;
					lview.myOnRefreshComplete(PullToRefreshBase.Mode.BOTH);
				}
			}
		}

	}
}
