/*
 * Shows a list that refreshes when pulled from either end and fills it with random rows. onCreate
 * sets the labels for both ends and an empty-state text. It also installs a listener that sends
 * both pull directions to loadData, then puts the list into its refreshing state at once. loadData
 * waits five seconds on a background thread. Then, on the UI thread, it either clears the list or
 * appends rows before ending the refresh indicator.
 */
package com.android.myapi;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

/**
 * listView下拉刷新
 */
public class ActivityPullToListView extends BaseActivity {
	private MyPullToRefreshListView listView;
	private ArrayList<String> list;
	private ArrayAdapter<String> adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_listview);
		listView = (MyPullToRefreshListView) findViewById(R.id.listView);
		list = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置下拉/上拉的提示
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...my");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...my");// 刷新时
		startLabels.setReleaseLabel("放开刷新...my");// 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...my");
		endLabels.setRefreshingLabel("正在载入...my");
		endLabels.setReleaseLabel("放开刷新...my");
		TextView textView = new TextView(this);
		textView.setText("暂无数据");
		listView.setEmptyView(textView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		// Starts the refreshing state right away instead of waiting for the user to pull.
		listView.setRefreshing();

	}

	public void loadData() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(5000);
					// Math.random gives 0 up to below 1, so length runs from 0 to 49; e.g. 0.3
					// gives 15.
					final int length = (int) (Math.random() * 50);
					runOnUiThread(new Runnable() {
						public void run() {
							// the adapter's list changes on the thread that draws it
							if (length < 10) {
								list.clear();
							} else {
								for (int i = 1; i < length; i++) {
									list.add("行" + i);
								}
							}
							adapter.notifyDataSetChanged();
							listView.onRefreshComplete();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
}
