/*
 * Shows the current user's blacklist in a pull-to-refresh list, filled from ListBlack_URL. Swiping
 * a row offers a single "移除" item, which calls RemoveBlack_URL for that row's uid. Tapping a row
 * opens StrangerActivity. The right title image opens MyAddresssActivity with request code 100,
 * and an OK result reloads the list. listData is the one list behind the adapter. Both network
 * callbacks change it in place and then call notifyDataSetChanged so the rows match.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.android.app.sheying.utils.Constants;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.MyCPullToRefreshListView;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.DeviceUtil;
import com.utils.ImageUtils;
import com.utils.MethodUtils;
import com.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyBlacksActivity extends BaseActivity {
	private TitleBar titlebar = null;
	private MyCPullToRefreshListView listView;
	private MyAdatper adapter;
	/**
	 * This is a single instance that is never reassigned. Loading clears and refills it, and
	 * removal deletes a single map from it.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_blacks);
		titlebar = (TitleBar) this.findViewById(R.id.titleBar);
		titlebar.setOnItemclickListner(TitleBar.ClickType_RIGHT_IMAGE, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MyBlacksActivity.this, MyAddresssActivity.class);
				// Request code 100 is the only one onActivityResult acts on.
				startActivityForResult(i, 100);
			}
		});
		listView = (MyCPullToRefreshListView) this.findViewById(R.id.listView);
		adapter = new MyAdatper(listData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> row = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(MyBlacksActivity.this,
						StrangerActivity.class);
				intent.putExtra("data",
						MethodUtils.getValueFormMap(row, "uid", ""));
				// fromType 1 is passed alongside the row's uid, which defaults to an empty string
				// when missing.
				intent.putExtra("fromType", 1);
				startActivity(intent);

			}
		});
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create "remove" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(
						0xFF, 0x41, 0x30)));
				// set item width
				openItem.setWidth(DeviceUtil.dip2px(MyBlacksActivity.this, 80));

				// The menu holds just this item, so the click listener only handles index 0.
				openItem.setTitle("移除");
				openItem.setTitleSize(18);

				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The row map is captured now and removed by value later. A position that shifts
				// while the request runs therefore cannot remove the wrong row. Removal uses
				// HashMap equality, so if two rows have identical contents the first one goes.
				final HashMap<String, Object> item = listData.get(position);
				switch (index) {
				case 0:
					removeBlack(
							MethodUtils.getValueFormMap(item, "uid", ""),
							item);
					break;
				}
			}

		});
		loadFriends();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded only when the started screen returns RESULT_OK for request 100.
		// Cancelling leaves it as it is.
		if (100 == requestCode && resultCode == RESULT_OK) {
			loadFriends();
		}
	}

	/**
	 * Sends the logged-in uid and the target id as GET parameters. The row is dropped from the
	 * list only after the server reports success.
	 */
	public void removeBlack(final String id, final HashMap<String, Object> row) {
		httpFactory.raiseRequest(true, new BaseDataTask() {

			@Override
			public String getUrl() {
				return Constants.RemoveBlack_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("uid", BaseActivity.getUid(MyBlacksActivity.this));
				params.put("blackuid", id);
				return params;
			}

			@Override
			public void onResponse(HttpResult result) {
				// On failure the row stays and no message is shown here.
				if (result.isRet()) {
					listData.remove(row);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Replaces the whole list from the server. If the call succeeds but data is not an ArrayList,
	 * the list ends up empty.
	 */
	@Override
	@SuppressWarnings({ "unchecked" })
	public void loadFriends() {
		httpFactory.raiseRequest(true, new BaseDataTask() {

			@Override
			public String getUrl() {
				return Constants.ListBlack_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("uid", BaseActivity.getUid(MyBlacksActivity.this));
				return params;
			}

			@Override
			public void onResponse(HttpResult result) {
				if (result.isRet()) {
					Object ob = result.getData();
					// The list is cleared only after a successful response, so a failed reload
					// keeps the old rows.
					listData.clear();
					if (ob instanceof ArrayList<?>) {
						listData.addAll((ArrayList<HashMap<String, Object>>) ob);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	class ViewHolder {
		public ImageView imgView;
		public ImageView sexView;
		public TextView titleView;
		public TextView line2View;
		public CheckBox check;
	}

	class MyAdatper extends MyBaseAdatper {

		public MyAdatper(List<HashMap<String, Object>> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row is inflated and its views are looked up once. The holder is attached at
			// the end of getView on both paths, so recycled views always carry it.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(MyBlacksActivity.this,
						R.layout.item_invite_item1, null);
				holder.check = (CheckBox) convertView.findViewById(R.id.view6);
				holder.imgView = (ImageView) convertView
						.findViewById(com.android.app.ch.R.id.view1);
				holder.sexView = (ImageView) convertView
						.findViewById(com.android.app.ch.R.id.view3);
				holder.titleView = (TextView) convertView
						.findViewById(com.android.app.ch.R.id.view2);
				holder.line2View = (TextView) convertView
						.findViewById(com.android.app.ch.R.id.view5);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Clears the previous image and shows the default head before the async load, so a
			// recycled row does not briefly show the last user's avatar.
			holder.imgView.setImageDrawable(null);
			holder.imgView.setBackgroundResource(com.android.myapi.R.drawable.head_def);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> bean = (HashMap<String, Object>) this
					.getItem(position);
			ImageUtils.loadImageCircle(
					BaseActivity.getImagePath(MethodUtils.getValueFormMap(bean,
							"header", "")), holder.imgView, com.android.myapi.R.drawable.head_def);
			holder.titleView.setText(MethodUtils
					.getValueFormMap(bean, "nickname", ""));
			holder.line2View.setText(MethodUtils.getValueFormMap(bean, "phone",
					""));
			// A missing sex defaults to "0" and so shows the male icon. Any value other than "0"
			// shows the female icon.
			if ("0".equals(MethodUtils.getValueFormMap(bean, "sex", "0"))) {
				holder.sexView.setBackgroundResource(R.drawable.sex_man);
			} else {
				holder.sexView.setBackgroundResource(R.drawable.sex_woman);
			}
			// The shared row layout has a checkbox that this screen never uses.
			holder.check.setVisibility(View.GONE);
			convertView.setTag(holder);
			return convertView;
		}
	}
}
