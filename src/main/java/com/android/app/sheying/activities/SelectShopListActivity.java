/*
 * Shows a pull-to-refresh list of shops that accept a given discount, whose id comes from the
 * launching intent's "discount_id" extra. The inner paging adapter fetches each page with that id
 * through getRestaurantByDiscountID and binds each row's name, address and logo. Pulling down
 * reloads from the start, pulling up appends the next page, and tapping a row opens
 * ShopDetailActivity with that row's "id" passed as "rid". init() must create the adapter before
 * the first refresh, because both refresh callbacks call it.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.MyListViewPageAdatper;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.utils.ImageUtils;
import com.utils.MethodUtils;
import com.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectShopListActivity extends BaseActivity {

	private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private MyPullToRefreshListView listView;
	private MyAdatper adatper;
	/**
	 * Filled only when isLoginAndToLogin returns true; otherwise it stays empty.
	 */
	private String uid = "";// 用户id
	/**
	 * Left empty when the intent lacks the extra, and then that empty id is what every page
	 * request sends.
	 */
	private String discount_id = "";
	
	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selectshoplist);
		initView();
	}

	private void initView() {
		try {
			if (isLoginAndToLogin(this)) {
				uid = getUid(getApplicationContext());
			}
			
			Intent i = getIntent();
			if (i != null&&i.hasExtra("discount_id")) {
				discount_id = i.getStringExtra("discount_id");
			}
			
			titleBar = (TitleBar) findViewById(R.id.titleBar);
			
			titleBar.setCenterText("选择可用店铺");
			
			// Runs after the title bar is set. If any step here throws, the stack trace is printed
			// and the list is never set up.
			init();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		listView = (MyPullToRefreshListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent != null) {
					// The row's map comes from the adapter's list through getItemAtPosition, so a
					// row without an "id" opens the detail screen with an empty "rid".
					HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
					Intent i = new Intent();
					i.putExtra("rid", MethodUtils.getValueFormMap(item, "id", ""));
					i.setClass(SelectShopListActivity.this, ShopDetailActivity.class);
					startActivity(i);

				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				adatper.refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				adatper.loadData();

			}
		});
		adatper = new MyAdatper(listData, listView);
		listView.setAdapter(adatper);

		// BOTH enables the pull-down and pull-up gestures, so one list handles both reloading and
		// paging.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Loads the first page right away.
		adatper.refreshData();
	}

	/**
	 * Caches the three child views on each row view, so a recycled row skips findViewById.
	 */
	static class Holder {
		ImageView logo;
		TextView name;
		TextView address;
	}

	class MyAdatper extends MyListViewPageAdatper {

		public MyAdatper(List<HashMap<String, Object>> list, MyPullToRefreshListView listView) {
			super(list, listView);
		}

		@Override
		public View bingDataToListView(HashMap<String, Object> data, View convertView) {
			// A null convertView means a new row is inflated and its holder attached as the tag;
			// otherwise the tag holder from earlier is reused.
			Holder hold;
			if (convertView == null) {
				hold = new Holder();
				convertView = View.inflate(SelectShopListActivity.this, R.layout.item_selectshoplist_item, null);
				hold.logo = (ImageView) convertView.findViewById(R.id.productpic);
				hold.name = (TextView) convertView.findViewById(R.id.name);
				hold.address = (TextView) convertView.findViewById(R.id.address);
				
				convertView.setTag(hold);
			} else {
				hold = (Holder) convertView.getTag();
			}

			hold.name.setText(MethodUtils.getValueFormMap(data, "name", ""));
			hold.address.setText(MethodUtils.getValueFormMap(data, "address", ""));
			// Resets a recycled row to the default picture before the logo loads, so the previous
			// shop's logo never shows in its place.
			hold.logo.setImageBitmap(null);
			hold.logo.setImageResource(R.drawable.cai_def);
			ImageUtils.loadImage(getImagePath(MethodUtils.getValueFormMap(data, "logo", "")), hold.logo, R.drawable.cai_def);
			return convertView;
		}

		@Override
		public void loadDataByPageSize(final int page, final int pagesize, final MyListViewPageAdatper.DataCallback callback) {
			getRestaurantByDiscountID(discount_id,page, pagesize, callback);
		}

	}
}
