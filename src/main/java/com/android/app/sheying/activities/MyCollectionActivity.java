/*
 * Shows a paged list of collected restaurants for a uid. By default this is the logged-in user's
 * uid, replaced when the intent supplies both "uid" and "fromType". MyAdatper asks for each page
 * through loadDataByPageSize, which calls loadCollectionList with the uid field. Pulling down
 * refreshes and pulling up loads the next page. Tapping a row opens ShopDetailActivity with the
 * row id as "rid". Unless fromType is "2", each row also gets a swipe item "取消收藏" that calls
 * CollectionDel and removes the row on success. With fromType "2" the title changes and no swipe
 * menu is added.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.MyListViewPageAdatper;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.MyCPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.network.HttpResult;
import com.utils.ImageUtils;
import com.utils.MethodUtils;
import com.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCollectionActivity extends BaseActivity implements
		View.OnClickListener {
	private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private MyCPullToRefreshListView listView;
	private MyAdatper adatper;
	/**
	 * This stays empty unless the login check passes or the intent supplies a uid. It is read on
	 * every page load.
	 */
	private String uid = "";
	private String fromType = "";

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mycollection);
		initView();
	}

	private void initView() {
		try {
			// The uid is taken from the login only when this check returns true.
			if (this.isLoginAndToLogin(MyCollectionActivity.this))
				uid = this.getUid(this.getApplicationContext());
			Intent i = getIntent();
			// Both extras must be present. If only one is there, both are ignored and the login
			// uid is kept.
			if (null != i && i.hasExtra("uid") && i.hasExtra("fromType")) {
				uid = this.getIntent().getStringExtra("uid");
				fromType = getIntent().getStringExtra("fromType");
			}
			titleBar = (TitleBar) findViewById(R.id.titleBar);
			// "2" only changes the title here. initListView reads the same value to skip the swipe
			// menu.
			if ("2".equals(fromType)) {
				titleBar.setCenterText("收藏的餐厅");
			}
			initListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initListView() {
		listView = (MyCPullToRefreshListView) this.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (null == parent)
					return;
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				Intent i = new Intent();
				// The row's "id" is passed as "rid", with an empty string when it is missing.
				i.putExtra("rid", MethodUtils.getValueFormMap(item, "id", ""));
				i.setClass(MyCollectionActivity.this, ShopDetailActivity.class);
				startActivity(i);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				// The listeners read the adatper field when they fire, so creating the adapter
				// after setting them is fine.
				adatper.refreshData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<SwipeMenuListView> refreshView) {
				adatper.loadData();
			}
		});
		adatper = new MyAdatper(listData, listView);
		listView.setAdapter(adatper);
		// BOTH turns on pull-down refresh and pull-up paging together.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Asks for the first page as soon as the list is set up.
		adatper.loadData();
		// With fromType "2" no menu creator is set, so rows cannot be swiped to remove.
		if (!"2".equals(fromType)) {
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem openItem = new SwipeMenuItem(
							getApplicationContext());
					openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
							0x3F, 0x25)));
					// For example, on a screen with density 2.0 this is 180 px.
					openItem.setWidth(dp2px(90));
					openItem.setTitle("取消收藏");
					openItem.setTitleSize(18);
					openItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(openItem);
				}
			};
			listView.setMenuCreator(creator);
			listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

				@Override
				public void onMenuItemClick(int position, SwipeMenu menu,
						int index) {
					try {
						// The swipe position is used directly as an index into listData. The map
						// is captured so the later removal targets that exact row.
						final HashMap<String, Object> item = listData
								.get(position);
						switch (index) {
						case 0:
							// The delete sends the logged-in uid, not the uid field used for
							// loading.
							CollectionDel(
									getUid(getApplicationContext()),
									MethodUtils.getValueFormMap(item, "id", ""),
									new ResponseCallBack() {

										@Override
										public void callback(Object obj) {
											// Any result that is not a successful HttpResult
											// leaves the list unchanged.
											if (obj instanceof HttpResult) {
												HttpResult result = (HttpResult) obj;
												if (result.isRet()) {
													listData.remove(item);
													adatper.notifyDataSetChanged();
												}
											}
										}
									});
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Caches the row's views in the convertView tag so recycled rows skip findViewById.
	 */
	static class Holder {
		ImageView logo;
		TextView name;
		TextView detail;
		TextView area;
		TextView kouwei;
		TextView value;
		TextView distance;
		ImageView ShopItemDian;
		ImageView ShopItemDing;
		ImageView ShopItemHui;
		ImageView ShopItemYue;
	}

	class MyAdatper extends MyListViewPageAdatper {

		public MyAdatper(List<HashMap<String, Object>> list,
				MyCPullToRefreshListView listView) {
			super(list, listView);
		}

		@Override
		public View bingDataToListView(HashMap<String, Object> data,
				View convertView) {
			Holder hold;
			if (convertView == null) {
				hold = new Holder();
				convertView = View.inflate(MyCollectionActivity.this,
						R.layout.item_restaurant_item1, null);
				hold.logo = (ImageView) convertView.findViewById(R.id.logo);
				hold.name = (TextView) convertView.findViewById(R.id.name);
				hold.detail = (TextView) convertView
						.findViewById(R.id.details);
				hold.area = (TextView) convertView.findViewById(R.id.area);
				hold.kouwei = (TextView) convertView.findViewById(R.id.kouwei);
				hold.value = (TextView) convertView.findViewById(R.id.value);
				hold.distance = (TextView) convertView
						.findViewById(R.id.distance);
				hold.ShopItemDian = (ImageView) convertView
						.findViewById(R.id.ShopItemDian);
				hold.ShopItemDing = (ImageView) convertView
						.findViewById(R.id.ShopItemDing);
				hold.ShopItemHui = (ImageView) convertView
						.findViewById(R.id.ShopItemHui);
				hold.ShopItemYue = (ImageView) convertView
						.findViewById(R.id.ShopItemYue);
				convertView.setTag(hold);
			} else {
				hold = (Holder) convertView.getTag();
			}
			hold.name.setText(MethodUtils.getValueFormMap(data, "name", ""));
			hold.detail.setText(MethodUtils.getValueFormMap(data, "details", "")
					);
			// Joins the area and the inner area with a dash. For example, "A" and "B" give "A-B",
			// and two missing values give just "-".
			String area = MethodUtils.getValueFormMap(data, "area", "") + "-"
					+ MethodUtils.getValueFormMap(data, "in_area", "");
			hold.area.setText(area);
			hold.kouwei
					.setText(MethodUtils.getValueFormMap(data, "flavor", ""));
			hold.value.setText(MethodUtils.getValueFormMap(data, "money", ""));
			// All four badges are hidden first. Then each is shown only when its flag is exactly
			// "1", so a recycled row never keeps a badge from an earlier restaurant.
			hold.distance.setVisibility(View.GONE);
			hold.ShopItemHui.setVisibility(View.GONE);
			hold.ShopItemYue.setVisibility(View.GONE);
			hold.ShopItemDing.setVisibility(View.GONE);
			hold.ShopItemDian.setVisibility(View.GONE);
			if ("1".equals(MethodUtils.getValueFormMap(data, "is_discount", "")))
				hold.ShopItemHui.setVisibility(View.VISIBLE);
			if ("1".equals(MethodUtils.getValueFormMap(data, "is_group", "")))
				hold.ShopItemYue.setVisibility(View.VISIBLE);
			if ("1".equals(MethodUtils.getValueFormMap(data, "is_reservation",
					"")))
				hold.ShopItemDing.setVisibility(View.VISIBLE);
			if ("1".equals(MethodUtils.getValueFormMap(data, "is_online", "")))
				hold.ShopItemDian.setVisibility(View.VISIBLE);
			// Resets to the default dish image before the async load, so the previous row's logo
			// is not shown.
			hold.logo.setImageBitmap(null);
			hold.logo.setImageResource(R.drawable.cai_def);
			ImageUtils.loadImage(
					BaseActivity.getImagePath(MethodUtils.getValueFormMap(data,
							"logo", "")), hold.logo, R.drawable.cai_def);
			return convertView;
		}

		@Override
		public void loadDataByPageSize(int page, int pagesize,
				DataCallback callback) {
			// Uses the uid field as it is when the page is requested.
			loadCollectionList(uid, page, pagesize, callback);
		}
	}

	private int dp2px(int dp) {
		// applyDimension returns a float and the cast truncates it. For example, 90 dp at density
		// 1.5 gives 135.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

}
