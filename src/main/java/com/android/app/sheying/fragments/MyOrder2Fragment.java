/*
 * Shows a pull-to-refresh list of the user's orders that the server returns for state "1", fetched
 * page by page through the hosting BaseActivity. initView wires row taps, which open
 * OrderDetailActivity with the order number and isShowCancel set to true. It also wires pull
 * gestures and starts paging with refreshData. Each row shows the order's creation time and a
 * state button. The state button opens ConfirmToPayTypeActivity with the row's whole OrderBean.
 * bingDataToListView converts each row map to that bean, and loadDataByPageSize is the only server
 * call here.
 */
package com.android.app.sheying.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.ConfirmToPayTypeActivity;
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
public class MyOrder2Fragment extends BaseFragment{
	private View view;
	private MyPullToRefreshListView listView;
	private MyAdatper adatper;
	private String orderNumber;
	private List<HashMap<String,Object>> listData=new ArrayList<HashMap<String,Object>>();
	private String uid;
	
	/**
	 * Caches one row's subviews on the row's tag. Here state is a Button because it takes a click
	 * listener.
	 */
	static class Holder{
		ImageView photo;
		TextView name;
		TextView money;
		TextView pay_time;
		Button state;
	}
	
	@Override
	public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=View.inflate(getActivity(), R.layout.fragment_myorder_item2, null);
		// Setup exceptions are printed and swallowed, so the inflated view is still returned.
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
		// uid stays null unless this check returns true, and it is sent as-is to loadOrderLists.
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
					String orderNumber=MethodUtils.getValueFormMap((HashMap<String, Object>)parent.getItemAtPosition(position), "order_number", "");
					Intent i=new Intent();
					// Unlike the other order lists, this one asks the detail screen for
					// isShowCancel.
					i.putExtra("isShowCancel", true);
					i.putExtra("order_number", orderNumber);
					i.setClass(getActivity(), OrderDetailActivity.class);
					startActivity(i);
				}
			}
		});
		// Pull down restarts paging and pull up loads the next page. Both use adatper, assigned
		// below before any gesture can arrive.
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
		adatper=new MyAdatper(listData, listView);
		listView.setAdapter(adatper);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// The first load goes through refreshData rather than loadData.
		adatper.refreshData();
	}

	class MyAdatper extends MyListViewPageAdatper{

		public MyAdatper(List<HashMap<String, Object>> list,MyPullToRefreshListView listView) {
			super(list,listView);
		}

		@Override
		public View bingDataToListView(HashMap<String, Object> data, View convertView) {
			Holder hold;
			// A fresh row is inflated and tagged with a new Holder; a recycled row reuses the
			// Holder from its tag.
			if(convertView==null){
				hold=new Holder();
				convertView=View.inflate(MyOrder2Fragment.this.getActivity(), R.layout.item_myorder_item2, null);
				hold.photo=(ImageView)convertView.findViewById(R.id.photo);
				hold.name=(TextView)convertView.findViewById(R.id.name);
				hold.money=(TextView)convertView.findViewById(R.id.money);
				hold.pay_time=(TextView)convertView.findViewById(R.id.pay_time);
				hold.state=(Button)convertView.findViewById(R.id.state);
				convertView.setTag(hold);
			}else{
				hold=(Holder)convertView.getTag();
			}
			
			OrderBean bean=new OrderBean();
			bean.fromHashMap(data);
			hold.name.setText(bean.getRname());
			hold.money.setText(bean.getMoney());
			hold.pay_time.setText(bean.getCreateTime());
			// A new listener is set on every bind. It replaces the one left by the row's previous
			// data, so a recycled button always acts on the bean now shown.
			hold.state.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent();
					i.putExtra("isloadOrder", true);
					// For this putExtra overload to compile, OrderBean must be Serializable or
					// Parcelable. The target screen receives it with isloadOrder true and data set
					// to 1.
					i.putExtra("OrderDetail", bean);
					i.putExtra("data", 1);
					i.setClass(getActivity(), ConfirmToPayTypeActivity.class);
					startActivity(i);
				}
			});
			// The placeholder clears a recycled row's old picture before loadImage fetches this
			// logo.
			hold.photo.setImageResource(R.drawable.cai_def);
			ImageUtils.loadImage(BaseActivity.getImagePath(bean.getLogo()), hold.photo,R.drawable.cai_def);
			return convertView;
		}

		@Override
		public void loadDataByPageSize(int page, int pagesize,final DataCallback callback) {
			BaseActivity baseActivity=(BaseActivity)MyOrder2Fragment.this.getActivity();//state: 1.为付款 2.已付款 3.完成支付
			// State "1" selects which orders the server returns for this tab. The callback hands
			// each page back to MyListViewPageAdatper.
			baseActivity.loadOrderLists(uid, "","1", page, pagesize, callback);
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
