/*
 * Shows a pull-to-refresh list of the user's orders that the server returns for state "2", fetched
 * page by page through the hosting BaseActivity. onMyCreateView inflates the layout and calls
 * initView. initView reads the user id, wires row taps and pull gestures, attaches a paging
 * adapter and asks it for the first page. The adapter's loadDataByPageSize is the only server call
 * here, and bingDataToListView turns each row map into an OrderBean to fill one row. Tapping a row
 * opens OrderDetailActivity with that row's order number.
 */
package com.android.app.sheying.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.OrderDetailActivity;
import com.android.app.sheying.adatper.MyListViewPageAdatper;
import com.android.app.sheying.bean.OrderBean;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.utils.ImageUtils;
import com.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class MyOrder1Fragment extends BaseFragment {
	
	private View view;
	private MyPullToRefreshListView listView;
	
	private MyAdatper adatper;
	private List<HashMap<String,Object>> listData=new ArrayList<HashMap<String,Object>>();
	private String uid;
	/**
	 * Caches one row's subviews on the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class Holder{
		ImageView logo;
		TextView name;
		TextView money;
		TextView pay_time;
		TextView state;
	}
	
	@Override
	public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=View.inflate(getActivity(), R.layout.fragment_myorder_item1, null);
		// Any exception during setup is printed and swallowed, so the inflated view is returned
		// even if wiring stopped part way.
		try {
			initView();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	private void initView() {
		listData=new ArrayList<HashMap<String,Object>>();
		BaseActivity activity=(BaseActivity)getActivity();
		// uid is assigned only when this check returns true; otherwise it stays null, and that
		// null is what loadDataByPageSize later sends.
		if(BaseActivity.isLoginAndToLogin(this)){
			uid=BaseActivity.getUid(activity.getApplicationContext());
		}
		listView=(MyPullToRefreshListView) view.findViewById(R.id.listView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (parent!=null) {
					// getItemAtPosition yields the row's HashMap; "" is passed as the default for
					// the order_number lookup.
					String orderNumber=MethodUtils.getValueFormMap((HashMap<String, Object>)parent.getItemAtPosition(position), "order_number", "");
					Intent i=new Intent();
					i.putExtra("order_number", orderNumber);
					i.setClass(getActivity(), OrderDetailActivity.class);
					startActivity(i);
				}
			}
		});
		// Pull down restarts paging through refreshData, and pull up requests the next page
		// through loadData. Both read adatper, which is assigned a few lines below, before the
		// list can deliver a gesture.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				adatper.refreshData();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				adatper.loadData();
			}
		});
		// The adapter is built on listData, the list created at the top of initView.
		adatper=new MyAdatper(listData, listView);
		listView.setAdapter(adatper);
		// BOTH enables pull down and pull up, so both listener methods above can fire.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Requests the first page once everything is wired.
		adatper.loadData();
	}
	class MyAdatper extends MyListViewPageAdatper{

		public MyAdatper(List<HashMap<String, Object>> list,MyPullToRefreshListView listView) {
			super(list,listView);
		}

		@Override
		public View bingDataToListView(HashMap<String, Object> data, View convertView) {
			Holder hold;
			// A null convertView means a fresh row: inflate it and store a new Holder in its tag.
			// Otherwise the Holder saved on the recycled view is reused.
			if(convertView==null){
				hold=new Holder();
				convertView=View.inflate(MyOrder1Fragment.this.getActivity(), R.layout.item_myorder_item1, null);
				hold.logo=(ImageView)convertView.findViewById(R.id.favorablepic);
				hold.name=(TextView)convertView.findViewById(R.id.name);
				hold.money=(TextView)convertView.findViewById(R.id.money);
				hold.pay_time=(TextView)convertView.findViewById(R.id.pay_time);
				hold.state=(TextView)convertView.findViewById(R.id.state);
				convertView.setTag(hold);
			}else{
				hold=(Holder)	convertView.getTag();
			}
			OrderBean bean=new OrderBean();
			bean.fromHashMap(data);
			hold.name.setText(bean.getRname());
			hold.money.setText(bean.getMoney());
			hold.pay_time.setText(bean.getPayTime());
			// The placeholder is set before loading, so a recycled row does not keep the previous
			// row's picture while the logo loads. cai_def is also passed to loadImage as its
			// fallback.
			hold.logo.setImageResource(R.drawable.cai_def);
			ImageUtils.loadImage(BaseActivity.getImagePath(bean.getLogo()), hold.logo,R.drawable.cai_def);
			return convertView;
		}

		@Override
		public void loadDataByPageSize(int page, int pagesize,final DataCallback callback) {
			BaseActivity baseActivity=(BaseActivity)MyOrder1Fragment.this.getActivity();//state: 1.为付款 2.已付款 3.完成支付
			// The empty second argument and state "2" are sent with the page and page size. The
			// callback from MyListViewPageAdatper receives the result.
			baseActivity.loadOrderLists(uid, "","2", page, pagesize, callback);
		}
		
	}

	@Override
	public void onResumeCallBack() {
		super.onResumeCallBack();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
