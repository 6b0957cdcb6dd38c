package com.android.app.sheying.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.android.app.sheying.activities.StrangerActivity;
import com.android.app.sheying.adatper.MyListViewPageAdatper;
import com.android.app.sheying.utils.Constants;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.ImageUtils;
import com.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 找吃友：按共同标签排序的用户分页列表，点击打开用户资料
 */
@SuppressLint("ValidFragment")
public class ChihItem1Fragment extends BaseFragment {
	private MyPullToRefreshListView listView;
	private MyAdatper adatper;
	private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/** otherLoad先于界面创建时，界面建好后再加载 */
	private boolean pendingLoad = false;

	static class Holder {
		ImageView imgView;
		TextView titleView;
		ImageView sexView;
		TextView ageView;
		TextView labelView;
		TextView distanceView;
	}

	@Override
	public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_chih_item1, null);
		listView = (MyPullToRefreshListView) view.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (BaseActivity.isLoginAndToLogin(ChihItem1Fragment.this)) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> mData = (HashMap<String, Object>) parent.getItemAtPosition(position);
					Intent intent = new Intent(getActivity(), StrangerActivity.class);
					intent.putExtra("data", MethodUtils.getValueFormMap(mData, "uid", ""));
					intent.putExtra("fromType", 2);
					intent.putExtra("extre", 1);
					startActivityForResult(intent, 2001);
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
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		if (pendingLoad) {
			pendingLoad = false;
			adatper.refreshData();
		}
		return view;
	}

	/** 列表为空时加载第一页 */
	public void otherLoad(Activity activity) {
		if (adatper == null) {
			pendingLoad = true;
		} else if (listData.size() <= 0) {
			adatper.refreshData();
		}
	}

	class MyAdatper extends MyListViewPageAdatper {

		public MyAdatper(List<HashMap<String, Object>> list, MyPullToRefreshListView listView) {
			super(list, listView);
		}

		@Override
		public View bingDataToListView(HashMap<String, Object> bean, View convertView) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(getActivity(), R.layout.item_chih_item1, null);
				holder.imgView = (ImageView) convertView.findViewById(R.id.view1);
				holder.titleView = (TextView) convertView.findViewById(R.id.view2);
				holder.sexView = (ImageView) convertView.findViewById(R.id.view3);
				holder.ageView = (TextView) convertView.findViewById(R.id.view4);
				holder.labelView = (TextView) convertView.findViewById(R.id.view5);
				holder.distanceView = (TextView) convertView.findViewById(R.id.view6);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.imgView.setImageResource(com.android.myapi.R.drawable.head_def);
			ImageUtils.loadImageCircle(BaseActivity.getImagePath(MethodUtils.getValueFormMap(bean, "header", "")),
					holder.imgView, com.android.myapi.R.drawable.head_def);
			holder.titleView.setText(MethodUtils.getValueFormMap(bean, "nickname", ""));
			if ("0".equals(MethodUtils.getValueFormMap(bean, "sex", "0"))) {
				holder.sexView.setBackgroundResource(R.drawable.sex_man);
			} else {
				holder.sexView.setBackgroundResource(R.drawable.sex_woman);
			}
			holder.ageView.setText(MethodUtils.getValueFormMap(bean, "age", ""));
			StringBuffer labels = new StringBuffer();
			Object ob = bean.get("label");
			if (ob instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) ob;
				for (HashMap<String, Object> row : list) {
					labels.append(MethodUtils.getValueFormMap(row, "name", "")).append(" ");
				}
			}
			holder.labelView.setText(labels.toString().trim());
			if ("0".equals(BaseActivity.getLonStr())) {
				holder.distanceView.setText("未知");
			} else {
				double jm = MethodUtils.transformNum(MethodUtils.getValueFormMap(bean, "distance", "0.0"), 0.0).doubleValue();
				holder.distanceView.setText(MethodUtils.formatDouble(jm / 1000.0, "#0.00") + "km");
			}
			return convertView;
		}

		@Override
		public void loadDataByPageSize(final int pageNum, final int pagesize, final DataCallback dataCallback) {
			httpFactory.raiseRequest(true, false, new BaseDataTask() {
				@Override
				public String getUrl() {
					return Constants.SearchCH_URL;
				}

				@Override
				public HashMap<String, Object> getGetParams() {
					HashMap<String, Object> getP = new HashMap<String, Object>();
					getP.put("uid", BaseActivity.getUid(getActivity()));
					getP.put("page", pageNum);
					getP.put("pagesize", pagesize);
					return getP;
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onResponse(HttpResult result) {
					if (result.isRet() && result.getData() instanceof ArrayList) {
						dataCallback.setData((ArrayList<HashMap<String, Object>>) result.getData());
					} else {
						dataCallback.updatePageStatus();
					}
				}
			});
		}
	}
}
