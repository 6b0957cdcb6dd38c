/*
 * Shows a pull-to-refresh list of other users, fetched a page at a time from Constants.XingQQ_URL
 * with is_friends "0". Tapping a row opens StrangerActivity after a login check. The fields page,
 * getParams, postParams and listData are shared by the refresh listeners, the broadcast receiver,
 * otherLoad and loadFriends. loadFriends reads page only when the request builds its parameters.
 * Its response clears the list on page 1, appends the rows, and then either advances page or ends
 * paging. otherLoad can run before onMyCreateView has built the list; it then sets pendingLoad and
 * the load runs once the view exists. Each row shows up to three labels chosen by getLableString.
 */
package com.android.app.sheying.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.StrangerActivity;
import com.android.app.sheying.adatper.MyBaseAdatper;
import com.android.app.sheying.net.MyRequestFactory;
import com.android.app.sheying.receiver.MyRongYReceicer;
import com.android.app.sheying.utils.Constants;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.network.RequestFactory;
import com.utils.ImageUtils;
import com.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class ChihItem2Fragment extends com.android.app.sheying.fragments.BaseFragment {


	private MyAdatper adatper;
	private MyPullToRefreshListView listView;
	private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Registered in onMyCreateView for MyRongYReceicer.XingQQListUpdata and unregistered in
	 * onDestroy.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// a friend was added from a person's page: reload, so the row shows the friend badge
			page = 1;
			loadFriends(getActivity(), null, null);
		}
	};

	/**
	 * The next page to request. Page 1 means the response replaces listData instead of appending
	 * to it.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * These maps accumulate: loadFriends merges each caller's keys into them, and only clear()
	 * empties them. A key passed once is therefore sent with every later request until clear()
	 * runs.
	 */
	HashMap<String, Object> getParams = new HashMap<String, Object>();
	HashMap<String, Object> postParams = new HashMap<String, Object>();

	@SuppressWarnings("deprecation")
	@Override
	public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_chih_item2,
				null);

		try {
			// The factory must exist before otherLoad or loadFriends raise a request. loadFriends
			// falls back to a plain RequestFactory if it is still null.
			httpFactory = new MyRequestFactory(getActivity());
			listView = (MyPullToRefreshListView) view.findViewById(R.id.listView);
			initView();
			// Runs the first load that otherLoad deferred because listView was still null when it
			// was called.
			if (pendingLoad) {
				pendingLoad = false;
				otherLoad(getActivity());
			}


			IntentFilter filter = new IntentFilter(
					MyRongYReceicer.XingQQListUpdata);
			getActivity().registerReceiver(receiver, filter);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	public void setPage(int page) {
		this.page = page;
	}

	public MyAdatper getAdatper() {
		return adatper;
	}

	public void setAdatper(MyAdatper adatper) {
		this.adatper = adatper;
	}

	private void initView() {
		adatper = new MyAdatper(listData);
		listView.setAdapter(adatper);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's "uid" goes out as "data", with fromType 2 and extre 1. Request code
				// 2001 gets no special handling here, because onActivityResult only calls super.
				if(BaseActivity.isLoginAndToLogin(ChihItem2Fragment.this)){
					@SuppressWarnings("unchecked")
					HashMap<String,Object> mData = (HashMap<String,Object>)parent.getItemAtPosition(position);
					
					Intent intent  = new Intent(getActivity(),StrangerActivity.class);
					intent.putExtra("data", MethodUtils.getValueFormMap(mData, "uid", ""));
					intent.putExtra("fromType", 2);
					intent.putExtra("extre",1);
					startActivityForResult(intent, 2001);
				}
			}});
		
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down restarts from page 1 so the response replaces the list. Pull-up keeps
				// the page already advanced by the last response.
				page = 1;
				HashMap<String, Object> getP = new HashMap<String, Object>();
				listView.setMode(PullToRefreshBase.Mode.BOTH);
				loadFriends(getActivity(), getP, null);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				HashMap<String, Object> getP = new HashMap<String, Object>();
				loadFriends(getActivity(), getP, null);
			}

		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * otherLoad came before the view was built (the tab's pager builds its pages on layout): the
	 * first page loads once it is.
	 */
	private boolean pendingLoad = false;

	public void otherLoad(Activity activity) {
		if (listView == null) {
			pendingLoad = true;
			return;
		}
		// Loads only while the list is empty, so calling it again after rows are shown leaves them
		// in place.
		if (listData.size() <= 0) {
			if (httpFactory == null && activity != null) {
				httpFactory = new MyRequestFactory(activity);
			}

			page = 1;
			HashMap<String, Object> getP = new HashMap<String, Object>();
			// Passes getActivity() rather than the activity argument. The argument is used only to
			// build the factory above.
			loadFriends(getActivity(), getP, null);
		}

	}

	public void clear() {
		getParams.clear();
		postParams.clear();
	}

	public void loadFriends(Activity activity,
			HashMap<String, Object> getParams,
			HashMap<String, Object> postParams) {
		try {
			if (httpFactory == null) {
				httpFactory = new RequestFactory(activity);
			}

			// The parameter shadows the field of the same name, so these lines merge into the
			// shared map that getGetParams returns.
			if (getParams != null) {
				this.getParams.putAll(getParams);
			}

			if (postParams != null) {
				this.postParams.putAll(postParams);
			}
			if (page == 1) {
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			httpFactory.raiseRequest(true, false, new BaseDataTask() {
				@Override
				public String getUrl() {
					return Constants.XingQQ_URL;
				}

				@Override
				public HashMap<String, Object> getGetParams() {
					// page, uid, pagesize and is_friends are written into the shared map each time
					// the request asks for its parameters. They overwrite any values a caller
					// merged in under the same keys.
					ChihItem2Fragment.this.getParams.put("page", page);
					ChihItem2Fragment.this.getParams.put("uid",
										BaseActivity.getUid(getActivity()));
					ChihItem2Fragment.this.getParams
										.put("pagesize", pageSize);
					ChihItem2Fragment.this.getParams
										.put("is_friends", "0");

					
					return ChihItem2Fragment.this.getParams;
				}

				@Override
				public HashMap<String, Object> getPostParams() {
					return ChihItem2Fragment.this.postParams;

				}

				@Override
				public void onResponse(HttpResult result) {

					try {
						if (result.isRet()) {
							
							// When BaseActivity.getLonStr() is "0", a toast says the location is
							// unknown and a list without location will load. The adapter then
							// shows the distance as unknown.
							if ("0".equals(BaseActivity.getLonStr())) {
								BaseActivity.toast(getActivity(), "定位失败，无法获取您的位置，将默认加载无位置信息列表。");
							} 
							Object ob = result.getData();
							if (page == 1) {
								listData.clear();
							}
							
							if (ob instanceof ArrayList) {
								@SuppressWarnings("unchecked")
								ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) ob;
								listData.addAll(list);
							}

							adatper.notifyDataSetChanged();
							
							// A total of -1 means the server gave no total, so page always
							// advances. Example with pageSize 20 and total 45: after page 1 the
							// list holds 20 rows and page becomes 2. After page 2 it holds 40 and
							// page becomes 3. Page 3 brings it to 45 ≥ 45, so page stays at 3 and
							// paging ends.
							if (result.getTotal() != -1
									&& listData.size() >= result.getTotal()) {
								listView.myOnRefreshComplete(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {// 还有下一页
								page++;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs even when the request failed or the response threw, so the pull
						// indicator always stops.
						listView.myOnRefreshComplete(null);
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Groups the labels by "type" (missing means 1) and ignores types outside 1 to 3. It takes the
	 * first label of each type present, and it returns at most three, one for each label view.
	 * When only one type is present, extra labels of type 1 are added, or else of type 2. Example
	 * with four type-2 labels: l2[0] is taken, then l2[1] and l2[2] are added, giving three.
	 */
	public ArrayList<HashMap<String,Object>> getLableString(ArrayList<HashMap<String,Object>> list){
		ArrayList<HashMap<String,Object>> result = new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String,Object>> l1= new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String,Object>> l2= new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String,Object>> l3= new ArrayList<HashMap<String,Object>>();
		for (HashMap<String, Object> row : list) {
			int t = MethodUtils.getIntValueFormMap("type", 1, row);
			switch (t) {
			case 1:
				l1.add(row);
				break;
			case 2:
				l2.add(row);
				break;
			case 3:
				l3.add(row);
				break;

			default:
				break;
			}
		}
		
		if(l1.size()>0){
			result.add(l1.get(0));
		}
		if(l2.size()>0){
			result.add(l2.get(0));
		}
		
		if(l3.size()>0){
			result.add(l3.get(0));
		}
		
		if(result.size()==0||result.size()==3){
			return result;
		}
		
		if(result.size()==1){
			if(l1.size()>1){
				result.add(l1.get(1));
				if(l1.size()>2){
					result.add(l1.get(2));
				}
			}else if(l2.size()>1){
				result.add(l2.get(1));
				if(l2.size()>2){
					result.add(l2.get(2));
				}
			}
		}else if(result.size()==2){
			if(l2.size()>2){
				result.add(l2.get(2));
			}else if(l1.size()>2){
				result.add(l1.get(2));
			}
		}
		return result;
	}

	class MyAdatper extends MyBaseAdatper {
		public MyAdatper(List<HashMap<String, Object>> list) {
			super(list);
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),R.layout.item_chih_item2, null);
				holder.imgView = (ImageView) convertView.findViewById(R.id.view1);
				holder.sexView = (ImageView) convertView.findViewById(R.id.view3);
				holder.view2_1 = (TextView) convertView.findViewById(R.id.view2_1);
				holder.titleView = (TextView) convertView.findViewById(R.id.view2);
				holder.ageView = (TextView) convertView.findViewById(R.id.view4);
				holder.line21LView = (TextView) convertView.findViewById(R.id.line2_0);
				holder.line22LView = (TextView) convertView.findViewById(R.id.line2_1);
				holder.line23LView = (TextView) convertView.findViewById(R.id.line2_2);
				holder.distanceView = (TextView) convertView.findViewById(R.id.view6);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, Object> bean = (HashMap<String, Object>) getItem(position);
			// Clears the image and restores the default head before the image load starts.
			// Otherwise a recycled row would keep showing the previous user's avatar.
			holder.imgView.setImageDrawable(null);
			holder.imgView.setBackgroundResource(com.android.myapi.R.drawable.head_def);
			ImageUtils.loadImageCircle(BaseActivity.getImagePath(MethodUtils.getValueFormMap(bean, "header", "")),
					holder.imgView,com.android.myapi.R.drawable.head_def);
			
			holder.titleView.setText(MethodUtils.getValueFormMap(bean, "nickname", ""));
			// A "sex" of "0", or a missing value, shows the man icon. Any other value shows the
			// woman icon.
			if("0".equals(MethodUtils.getValueFormMap(bean, "sex", "0"))){
				holder.sexView.setBackgroundResource(R.drawable.sex_man);
			}else{
				holder.sexView.setBackgroundResource(R.drawable.sex_woman);
			}
			holder.ageView.setText(MethodUtils.getValueFormMap(bean, "age", ""));
			if ("0".equals(BaseActivity.getLonStr())) {
				holder.distanceView.setText("未知");
			} else {
				// The distance is read as a number (0.0 if unparsable), divided by 1000 and shown
				// with two decimals. For example, "1534" becomes "1.53km".
				double jm = MethodUtils.transformNum(MethodUtils.getValueFormMap(bean, "distance", "0.0"), 0.0).doubleValue();
				holder.distanceView.setText(MethodUtils.formatDouble(jm/1000.0, "#0.00")+"km");
			}
			// All three label views are hidden first, so a recycled row with fewer labels does not
			// keep old ones. The loop below reveals only as many as getLableString returns.
			holder.line21LView.setVisibility(View.GONE);
			holder.line22LView.setVisibility(View.GONE);
			holder.line23LView.setVisibility(View.GONE);
			
			
			if("1".equals(MethodUtils.getValueFormMap(bean, "is_friends", "0"))){
				holder.view2_1.setVisibility(View.VISIBLE);
			}else{
				holder.view2_1.setVisibility(View.GONE);
			}
			
			
			Object ob = bean.get("label");
			if (ob instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) ob;
				 ArrayList<HashMap<String, Object>> result = getLableString(list);
				 if(result!=null){
					int size=result.size();
					 for(int index = 0;index < size;index++){
						 HashMap<String, Object> row = result.get(index);
						 int bgResId = 0;
						 int textColor = 0;
						 int type = MethodUtils.getIntValueFormMap("type", 1, row);
						 switch (type) {
						case 1:
							bgResId = R.drawable.text_blue_bg;
							// Colour values from Color.parseColor; a type
							// outside 1 to 3 leaves background 0 and colour 0 (transparent text).
							textColor = Color.parseColor("#007ee6");
							break;
						case 2:
							bgResId = R.drawable.text_red_bg;
							textColor = Color.parseColor("#f11501");
							break;
						case 3:
							bgResId = R.drawable.text_yellow_bg;
							textColor = Color.parseColor("#ae8719");
							break;

						default:
							break;
						}
						 // The position in the result picks the view: index 0, 1 and 2 map to
						 // line2_0, line2_1 and line2_2.
						 switch (index) {
						case 0:
							holder.line21LView.setText(MethodUtils.getValueFormMap(row, "name", ""));
							holder.line21LView.setVisibility(View.VISIBLE);
							holder.line21LView.setBackgroundResource(bgResId);
							holder.line21LView.setTextColor(textColor);
							break;
						case 1:
							holder.line22LView.setVisibility(View.VISIBLE);
							holder.line22LView.setText(MethodUtils.getValueFormMap(row, "name", ""));
							holder.line22LView.setBackgroundResource(bgResId);
							holder.line22LView.setTextColor(textColor);
							break;
						case 2:
							holder.line23LView.setVisibility(View.VISIBLE);
							holder.line23LView.setText(MethodUtils.getValueFormMap(row, "name", ""));
							holder.line23LView.setBackgroundResource(bgResId);
							holder.line23LView.setTextColor(textColor);
							break;

						default:
							break;
						}
					 }
				 }
			}
			
			// Set on every bind. A recycled convertView then returns this holder from getTag.
			convertView.setTag(holder);
			return convertView;
		}

	}

	class ViewHolder {
		public ImageView imgView;
		public TextView view2_1;
		public TextView titleView;
		public ImageView sexView;
		public TextView ageView;
		public TextView distanceView;
		public TextView line21LView;
		public TextView line22LView;
		public TextView line23LView;
	}

	@Override
	public void onResumeCallBack() {
	}

}
