/*
 * Shows a pull-to-refresh list of entries loaded a page at a time. MyListViewPageAdatper calls
 * loadDataByPageSize, which hands the page, page size and callback to the hosting BaseActivity's
 * BossAbout. Pull-down calls refreshData and pull-up calls loadData, and the first refreshData
 * runs as soon as the view is built. Tapping a row opens BossDinnerDetailActivity after a login
 * check. The list reloads on resume when BaseActivity reports a city change.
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
import com.android.app.sheying.activities.BossDinnerDetailActivity;
import com.android.app.sheying.adatper.MyListViewPageAdatper;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.utils.ImageUtils;
import com.utils.LogUtils;
import com.utils.MethodUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class Favorable1Fragment extends BaseFragment {
	private View view;


    private MyPullToRefreshListView bossDinnerlist;
    private List<HashMap<String, Object>> bossDinnerData = new ArrayList<HashMap<String, Object>>();
    private BossDinnerAdatper bossDinnerAdapter;
    

	@Override
	public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(),
				R.layout.fragment_favorable_item1, null);
        try {
		initView();
        } catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}


    @Override
    public void onResume() {
    	super.onResume();
    }
	private void initView() {
		bossDinnerlist = (MyPullToRefreshListView) view.findViewById(R.id.listView);
		bossDinnerlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(BaseActivity.isLoginAndToLogin(getActivity())){
					if (parent!=null) {
						@SuppressWarnings("unchecked")
						HashMap<String,Object>  data= (HashMap<String,Object>)parent.getItemAtPosition(position);
						// The row's "id" is sent as "gid", and the whole row map is sent as
						// "data".
						String gid=MethodUtils.getValueFormMap(data, "id", "");
						Intent i = new Intent();
						i.putExtra("gid", gid);
						i.putExtra("data", data);
						i.setClass(getActivity(), BossDinnerDetailActivity.class);
						startActivity(i);
					}
				}
			}
		});
// The listener refers to bossDinnerAdapter, which is assigned a few lines below. It is used only
// on a later user pull, by which point initView has finished.
bossDinnerlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				
				@Override
				public void onPullDownToRefresh(
						com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
					bossDinnerAdapter.refreshData();
				}

				@Override
				public void onPullUpToRefresh(
						com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
					bossDinnerAdapter.loadData();
				}
			});
		// The adapter keeps the list view so that it can drive paging. The first refreshData then
		// fills bossDinnerData through loadDataByPageSize.
		bossDinnerAdapter = new BossDinnerAdatper(bossDinnerData,bossDinnerlist);
		bossDinnerlist.setAdapter(bossDinnerAdapter);
		bossDinnerlist.setMode(PullToRefreshBase.Mode.BOTH);
		bossDinnerAdapter.refreshData();

	}
	class BossDinnerAdatper extends MyListViewPageAdatper {

		public BossDinnerAdatper(List<HashMap<String, Object>> list,MyPullToRefreshListView listView) {
			super(list,listView);
		}
		
		/**
		 * Reuses the holder stored in the tag when a view is recycled, so findViewById runs only
		 * when a row is first inflated. Missing keys show as empty text.
		 */
		@Override
		public View bingDataToListView(HashMap<String, Object> bean,
				View convertView) {
			 BossDinnerHolder holer;
				if (convertView == null) {
					holer = new BossDinnerHolder();
					convertView = View.inflate(getActivity(),R.layout.item_favorable_item1, null);
					
					holer.photo=(ImageView)convertView.findViewById(R.id.photo);
					holer.name=(TextView)convertView.findViewById(R.id.name);
					holer.time_area=(TextView)convertView.findViewById(R.id.time_area);
					holer.area=(TextView)convertView.findViewById(R.id.area);
					holer.conditions=(TextView)convertView.findViewById(R.id.conditions);
					holer.details=(TextView)convertView.findViewById(R.id.details);
					holer.pv=(TextView)convertView.findViewById(R.id.pv);
					holer.comment=(TextView)convertView.findViewById(R.id.comment);
					holer.number=(TextView)convertView.findViewById(R.id.number);
					convertView.setTag(holer);
				} else {
					holer = (BossDinnerHolder) convertView.getTag();
				}
			holer.name.setText(MethodUtils.getValueFormMap(bean, "name", ""));
			holer.time_area.setText(MethodUtils.getValueFormMap(bean, "time_area", ""));
			holer.area.setText(MethodUtils.getValueFormMap(bean, "area", ""));
			holer.conditions.setText(MethodUtils.getValueFormMap(bean, "conditions", ""));
			holer.details.setText(MethodUtils.getValueFormMap(bean, "details", ""));
			holer.pv.setText(MethodUtils.getValueFormMap(bean, "pv", ""));
			holer.comment.setText(MethodUtils.getValueFormMap(bean, "comment", ""));
			holer.number.setText(MethodUtils.getValueFormMap(bean, "number", ""));
			// Sets the default image before the async load, so a recycled row does not show the
			// previous entry's photo.
			holer.photo.setImageResource(R.drawable.cai_def);
			ImageUtils.loadImage(BaseActivity.getImagePath(MethodUtils.getValueFormMap(bean, "photo", "")),
					holer.photo,R.drawable.cai_def);
			return convertView;
		}


		/**
		 * Casts the host to BaseActivity, so this fragment can only run inside one. BossAbout is
		 * expected to deliver the page's rows through the callback.
		 */
		@Override
		public void loadDataByPageSize(int page, int pageSize,DataCallback callback) {
			BaseActivity baseActivity=(BaseActivity) getActivity();
			baseActivity.BossAbout(page, pageSize, callback);
		}
	}
	static class BossDinnerHolder {
		TextView name;
		TextView time_area;
		TextView area;
		TextView conditions;
		TextView details;
		TextView pv;
		TextView comment;
		TextView number;
		ImageView photo;
	}

	@Override
	public void onResumeCallBack() {
		LogUtils.showLog("my", "Favorable1Fragment");
		super.onResumeCallBack();
		// Reloads from the first page only when BaseActivity.isChangeCity() is true. A plain
		// return to the tab keeps the rows already loaded.
		if(BaseActivity.isChangeCity()){
			bossDinnerAdapter.refreshData();
		}
	}
}
