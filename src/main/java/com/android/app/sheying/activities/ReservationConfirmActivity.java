/*
 * Shows a reservation-confirm screen with two lists. One is a swipe-to-delete list backed by
 * listData, the other a plain list backed by favourablelistData. initView looks up views,
 * registers clicks, attaches both adapters and installs the swipe menu. It then calls loadData,
 * which fills both lists and re-measures their heights. A swipe delete removes the row from
 * listData and re-measures that list, and the submit and addCai buttons each open another screen.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.app.ch.R;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.android.app.sheying.utils.ListViewUtils;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReservationConfirmActivity extends BaseActivity implements  View.OnClickListener{
	
	private LinearLayout lineView;
	private SwipeMenuListView caipinlist;
	/**
	 * Rows for the swipe list, handed to CaipinAdatper; each change to it is followed by
	 * notifyDataSetChanged and a height re-measure.
	 */
	private ArrayList<HashMap<String, Object>> listData=new ArrayList<HashMap<String,Object>>();
	private CaipinAdatper adapter;
	private ArrayList<HashMap<String, Object>> favourablelistData=new ArrayList<HashMap<String,Object>>();
	private FavourableAdatper favourableadapter;
	private ListView favourablelist;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because initView resolves every view with
		// findViewById.
		setContentView(R.layout.activity_reservation_confirm);
		
		initView();
		
		
	}


	private void initView() {
		// Any exception here is printed and the remaining setup is skipped; for example, a failure
		// inside init leaves favourablelist without an adapter and data unloaded.
		try{
			lineView = (LinearLayout) this.findViewById(R.id.lineView);
			
			findViewById(R.id.submit).setOnClickListener(this);
			findViewById(R.id.addCai).setOnClickListener(this);
			

			caipinlist = (SwipeMenuListView) findViewById(R.id.caipinlist);
			adapter=new CaipinAdatper(listData);
			caipinlist.setAdapter(adapter);
			// Must run after caipinlist is assigned, since init installs the menu creator and
			// click listener on it.
			init();
			
			
			favourablelist = (ListView) findViewById(R.id.favourablelist);
			favourableadapter=new FavourableAdatper(favourablelistData);
			favourablelist.setAdapter(favourableadapter);
			
			// Runs last because it calls notifyDataSetChanged on both adapters, which must already
			// exist.
			loadData();
		}catch(Exception e){
			e.printStackTrace();
		}
	}



	public void init() {

		// The creator builds a single item per row, so index 0 in the click listener below is
		// always this delete item.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		caipinlist.setMenuCreator(creator);
		
		// listener item click event
		caipinlist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				final HashMap<String, Object> map=listData.get(position);
				switch (index) {
				
				// Index 0 is the only menu item (the delete button); any other index falls through
				// and does nothing.
				case 0:
					listData.remove(position);
					adapter.notifyDataSetChanged();
					// The list height is fixed to the sum of its children, so it must be
					// re-measured after removal or a blank gap would remain.
					ListViewUtils.setListViewHeightBasedOnChildren(caipinlist);
					break;
				}
			}
		});

	}
	
	
	/**
	 * Appends five empty maps to each list; the row layouts ignore the map contents, so each list
	 * shows five identical rows, and calling this again appends five more.
	 */
	public void loadData(){
		for(int i=0;i<5;i++){
			listData.add(new HashMap<String, Object>());
			favourablelistData.add(new HashMap<String, Object>());
		}
		adapter.notifyDataSetChanged();
		favourableadapter.notifyDataSetChanged();
		// Heights are measured after notifyDataSetChanged so the measurement counts the new rows.
		ListViewUtils.setListViewHeightBasedOnChildren(caipinlist);
		ListViewUtils.setListViewHeightBasedOnChildren(favourablelist);
	}


	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}


	@Override
	public void onClick(View v) {
		// initView registers only submit and addCai with this listener, so one of the two target
		// classes is normally set before startActivity.
		int id=v.getId();
		Intent i=new Intent();
		switch (id) {
		case R.id.submit:
			i.setClass(this, BookingSuccessedActivity.class);
			break;
		case R.id.addCai:
			i.setClass(this, SelectCaipinActivity.class);
			break;
		default:
			break;
		}
		startActivity(i);
	}
	
	
	/**
	 * Inflates a fresh row layout on every call, ignoring convertView and position, so each row is
	 * identical.
	 */
	class CaipinAdatper extends MyBaseAdatper {
		public CaipinAdatper(List<HashMap<String, Object>> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return View.inflate(ReservationConfirmActivity.this, R.layout.item_ordertopay_addcai_item, null);
		}
	}
	
	
	/**
	 * Like CaipinAdatper, each call inflates a new copy of the favourable row layout regardless of
	 * position.
	 */
	class FavourableAdatper extends MyBaseAdatper {
		public FavourableAdatper(List<HashMap<String, Object>> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return View.inflate(ReservationConfirmActivity.this, R.layout.item_orderdetail_favorable_item, null);
		}
	}
}
