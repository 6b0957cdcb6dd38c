/*
 * Hosts a two-page pager of Favorable1Fragment and Favorable2Fragment, built the first time
 * onResumeCallBack runs with a view present. Later calls forward the refresh only to the page
 * currently shown. If onResumeCallBack comes before onMyCreateView has found lineView, it sets
 * pendingInit, and onMyCreateView then performs the deferred build.
 */
package com.android.app.sheying.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.app.ch.R;
import com.pelleFen.CustomStringViewPagerUtil;
import com.handmark.pulltorefresh.library.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class Restaurant2Fragment extends BaseFragment {
	private MyPullToRefreshListView listView;
	private LinearLayout lineView;
	String name = "";
	
	private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * The index is stored both in the arguments bundle and through setIndex.
	 */
	public static BaseFragment newInstance(int index) {
		BaseFragment fragment = new Restaurant2Fragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		fragment.setIndex(index);
		return fragment;
	}
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	@Override
	public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=View.inflate(getActivity(), R.layout.fragment_restaurant_item2, null);
		try {
			lineView=(LinearLayout)view.findViewById(R.id.lineView);
			// Consumes a build request that arrived before the view existed; the flag is cleared
			// first so it runs once.
			if (pendingInit) {
				pendingInit = false;
				initView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	/**
	 * onResumeCallBack came before the view was built: the pager is built with the view.
	 */
	private boolean pendingInit = false;
	@Override
	public void onResume() {
		super.onResume();
	}
	private Favorable1Fragment fav1;
	private Favorable2Fragment fav2;
	private void initView() {
		// A two-element fragments list marks the pager as already built. From then on only the
		// visible page is refreshed, page 0 going to fav1 and any other to fav2.
		if(fragments!=null&&fragments.size()==2){
			if(viewPager.getCurrentItem()==0){
				fav1.onResumeCallBack();
			}else{
				fav2.onResumeCallBack();
			}
		}else{
			CustomStringViewPagerUtil view=new CustomStringViewPagerUtil();
			ArrayList<String>titles=new ArrayList<String>();
			titles.add("老板约饭");
			titles.add("超值优惠");
			fragments=new ArrayList<Fragment>();
			fav1=new Favorable1Fragment();
			fav2=new Favorable2Fragment();
			fragments.add(fav1);
			fragments.add(fav2);
			// Uses the child fragment manager, so the two pages are nested inside this fragment.
			// The pager the utility created is kept for the current-page check above.
			View cView=view.getFragmentView(titles, fragments, getActivity(), getChildFragmentManager(), null);
			viewPager=view.getViewPager();
			viewPagerView();
			lineView.addView(cView);
		}
	}
	
	public void viewPagerView(){
		
	}
	
	@Override
	public void onResumeCallBack() {
		// lineView is null until onMyCreateView runs, so the build is deferred rather than
		// attempted on a missing container.
		if (lineView == null) {
			pendingInit = true;
			return;
		}
		initView();
	}
}
