/*
 * Shows a pull-to-refresh, paged list of discounts of type "2" and lets the user open a discount's
 * detail screen or claim it from the row's button. initView wires the list, its click and refresh
 * listeners and the adapter, then starts the first load. The list is reloaded through refreshData
 * in four cases: at startup, on pull-down, on resume when the city has changed, and after a
 * successful claim. The uid field is shared state: it is rewritten on every page load and every
 * claim, and it is read by row binding and item clicks to choose between the accept and accepted
 * states.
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
import com.android.app.sheying.activities.FavourableDetailActivity;
import com.android.app.sheying.adatper.MyListViewPageAdatper;
import com.android.app.sheying.bean.DiscountBean;
import com.android.app.sheying.utils.ConstantsHelper;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.network.HttpResult;
import com.utils.ImageUtils;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class Favorable2Fragment extends BaseFragment{
	private MyPullToRefreshListView listView;
	private List<DiscountBean> listData = new ArrayList<DiscountBean>();
	private MyAdatper adatper;
	private View view;
	private BaseActivity baseActivity;
	private String uid;
	@Override
	public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view has to exist before initView, because initView looks up its children from
		// this field.
		view = View.inflate(getActivity(), R.layout.fragment_favorable_item2, null);
		try{
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	private void initView() {
		// This cast assumes the host activity is a BaseActivity.
		baseActivity = (BaseActivity) getActivity();
		listView = (MyPullToRefreshListView) view.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					if(parent != null){
						DiscountBean bean = (DiscountBean) parent.getItemAtPosition(position);
						Intent i = new Intent();
						// This is the same rule the row button uses. The detail screen gets the
						// accept label when isget is "0" or when the uid from the last page load
						// is the empty string. Otherwise it gets the accepted label.
						if("0".equals(bean.getIsget()) || "".equals(uid)){
							i.putExtra("btnName",ConstantsHelper.BTN_ACCEPT);
						}else{
							i.putExtra("btnName",ConstantsHelper.BTN_ACCEPTTED);
						}
						i.putExtra("shopSize", bean.getRidSize());
						i.putExtra("discount_id", bean.getId());
						i.setClass(getActivity(),FavourableDetailActivity.class);
						startActivity(i);
					}
			}
		});
		// Pulling down calls refreshData and pulling up calls loadData, both on the paged base
		// adapter. The adatper field is read only when a pull happens, which is after it has been
		// assigned below.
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
		adatper = new MyAdatper(listData,listView);
		listView.setAdapter(adatper);
		// Mode BOTH turns on both the pull-down and the pull-up gestures.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Starts the first load. Until it runs, uid is still null.
		adatper.refreshData();
	}
	class MyAdatper extends MyListViewPageAdatper{
		public MyAdatper(List<DiscountBean> list,MyPullToRefreshListView listView) {
			super(list,listView);
		}
		@Override
		public View bingDataToListView(int position, Object value,
				View convertView) {
			DiscountBean bean = (DiscountBean) value;
			ViewHolder holer;
			// Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs
			// only once per inflated row.
			if(convertView == null){
				holer = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_favorable_item2, null);
				holer.logo = (ImageView) convertView.findViewById(R.id.logo);
				holer.name = (TextView) convertView.findViewById(R.id.name);
				holer.conditions = (TextView) convertView.findViewById(R.id.conditions);
				holer.youxiao = (TextView) convertView.findViewById(R.id.youxiao);
				holer.number = (TextView) convertView.findViewById(R.id.number);
				holer.orderState = (TextView) convertView.findViewById(R.id.orderState);
				convertView.setTag(holer);
			}else{
				holer = (ViewHolder) convertView.getTag();
			}
			holer.name.setText(bean.getName());
			holer.conditions.setText(bean.getConditions());
			holer.youxiao.setText(bean.getYouhui());
			holer.number.setText(bean.getNumber());
			String discount_id = bean.getId();
			// Visibility and enabled state are set again on every bind, because a recycled view
			// may still carry the state of another row.
			holer.orderState.setVisibility(View.VISIBLE);
			//0 没有 1  有    
			if("0".equals(bean.getIsget()) || "".equals(uid)){
				eableTextView(holer.orderState);
				// A new listener is attached on each bind so that it captures this row's holder,
				// id and bean.
				holer.orderState.setOnClickListener(new AcceptDiscountListener(holer,discount_id,bean));
			}else{
				disableTextView(holer.orderState);
			}
			// The placeholder is set first, so a recycled row does not show the previous row's
			// logo while the new image is loading.
			holer.logo.setImageResource(R.drawable.cai_def);
			ImageUtils.loadImage(BaseActivity.getImagePath(bean.getLogo()), holer.logo, R.drawable.cai_def);
			return convertView;
		}

		@Override
		public void loadDataByPageSize(int pageIndex, int pageSize , MyListViewPageAdatper.DataCallback callBack) {
			BaseActivity a = (BaseActivity) getActivity();
			// uid is refreshed before each page request. Binding and clicks then use the value
			// from the most recent load.
			uid = BaseActivity.getUid(a.getApplicationContext());
			// The callBack is handed through so the base adapter can receive the page results.
			a.DiscountList(uid, null, "2", pageIndex, pageSize, callBack);
		}
	}

	static class ViewHolder{
		ImageView logo; //头像
		TextView name;//名字
		TextView conditions; //条件
		TextView youxiao;//优惠
		TextView number;// 数量
		TextView orderState;// 状态
	}
	@SuppressLint("NewApi")
	public void disableTextView(TextView textView){
		textView.setText(ConstantsHelper.BTN_ACCEPTTED);
		textView.setEnabled(false);
		textView.setBackgroundResource(R.drawable.btn_gray_bg);
	}
	@SuppressLint("NewApi")
	public void eableTextView(TextView textView){
		try{
			textView.setText(ConstantsHelper.BTN_ACCEPT);
			textView.setEnabled(true);
			textView.setBackgroundResource(R.drawable.btn_receive_bg);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResumeCallBack() {
		LogUtils.showLog("my", "Favorable2Fragment");
		super.onResumeCallBack();
		// A reload on resume happens only when BaseActivity reports that the city has changed.
		if(BaseActivity.isChangeCity()){
			adatper.refreshData();
		}
	}
	@SuppressLint("NewApi")
	public class AcceptDiscountListener implements View.OnClickListener{
		private ViewHolder holer;
		private String discount_id;
		public DiscountBean row = null;
		public AcceptDiscountListener(ViewHolder holer, String discount_id, DiscountBean row) {
			this.holer = holer;	this.discount_id = discount_id;this.row = row;
		}
		@Override
		public void onClick(View v) {
			try{
				//点击领取优惠券
					final BaseActivity a = (BaseActivity) getActivity();
					// The claim request is sent only when this check returns true.
					if(BaseActivity.isLoginAndToLogin(getActivity())){//登录
						uid = BaseActivity.getUid(a.getApplicationContext());
						a.receiveDiscount(uid,discount_id, new BaseActivity.ResponseCallBack(){
							@Override
							public void callback(Object obj) {
								if(obj!=null)
								if(obj instanceof HttpResult){
									HttpResult result = (HttpResult) obj;
									// On success the button is disabled right away, and the list
									// is then reloaded so that isget comes back from the server.
									if(result.isRet()){
										disableTextView(holer.orderState);
										adatper.refreshData();
									}
								}
							}
						});
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
