/*
 * Shows a two-button header that switches a ViewPager between Restaurant1Fragment and
 * Restaurant2Fragment. The search and location icons appear only while the first button is
 * selected. onMyCreateView builds the views, creates each child at most once, attaches the pager
 * adapter and selects the stored button. onClick routes header, search and location taps.
 * onResumeCallBack refreshes both children, and placeView swaps a child into realtabcontent by
 * tag.
 */
package com.android.app.sheying.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.ReservationNavigationActivity;
import com.android.app.sheying.activities.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class RestaurantFragment extends BaseFragment implements View.OnClickListener{
	private Button btn1;
	private Button btn2;
	private View layoutView;
	private ViewPager viewPager;
	private ImageView search,loc;
	private String defaultBtnId="0";
	private Restaurant1Fragment fragment1 = null;
	private Restaurant2Fragment fragment2 = null;
	ArrayList<Fragment> fragments=new ArrayList<Fragment>();
	@Override
	public View onMyCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		layoutView=View.inflate(getActivity(), R.layout.fragment_restaurant, null);
		btn1=(Button)layoutView.findViewById(R.id.button1);
		viewPager=(ViewPager)layoutView.findViewById(R.id.custom_viewpage);
		btn2=(Button)layoutView.findViewById(R.id.button2);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		search=(ImageView)layoutView.findViewById(R.id.search);
		search.setOnClickListener(this);
		loc=(ImageView)layoutView.findViewById(R.id.loc);
		loc.setOnClickListener(this);
		// The null checks keep the same child instances if the view is built again.
		if (null == fragment1)
			fragment1 = new Restaurant1Fragment();
		fragments.add(fragment1);
		
		if(null == fragment2)
			fragment2=new Restaurant2Fragment();
		fragments.add(fragment2);
		initFragment();
		selectBtn(defaultBtnId);
		return layoutView;
	}
	public void initFragment(){
		// A limit of 2 keeps both pages alive off screen, so neither child loses its view when the
		// other is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new FragmentPagerAdapter(
				getChildFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);
			}
		});
	}
	
	public static BaseFragment newInstance(int index) {
		BaseFragment fragment = new RestaurantFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		fragment.setIndex(index);
		return fragment;
	}
	public void selectBtn(String btnId) {
		// "0" selects the first button and shows the search and location icons, and "1" selects
		// the second and hides them. Any other id leaves the views alone but is still stored.
		if ("0".equals(btnId)) {
			btn1.setSelected(true);
			btn2.setSelected(false);
			search.setVisibility(View.VISIBLE);
			loc.setVisibility(View.VISIBLE);
		} else if ("1".equals(btnId)) {
			btn1.setSelected(false);
			btn2.setSelected(true);
			search.setVisibility(View.GONE);
			loc.setVisibility(View.GONE);
		}
		this.defaultBtnId = btnId;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Header taps update both the button state and the pager page.
		case R.id.button1:
			selectBtn("0");
			viewPager.setCurrentItem(0);
			break;
		case R.id.button2:
			selectBtn("1");
			viewPager.setCurrentItem(1);
			break;
		case R.id.loc:
			// The location icon acts only on page 0. getLocationShop's result must really be an
			// ArrayList, or this cast throws ClassCastException.
			if (viewPager.getCurrentItem()==0) {
				Intent i = new Intent();
				ArrayList<HashMap<String, Object>> locationShops = (ArrayList<HashMap<String, Object>>) fragment1.getLocationShop();
				i.putExtra("locationShops", locationShops);
				i.setClass(getActivity(), ReservationNavigationActivity.class);
				startActivity(i);
			}
			break;
		case R.id.search:
			Intent i = new Intent();
			i.setClass(getActivity(), SearchActivity.class);
			startActivity(i);
			break;
		}
	}
	public void placeView(int index) {
		// Children are tagged with their index as a string, e.g. index 1 uses tag "1". If no
		// fragment has that tag, index 1 creates a new one, while index 0 and any other index
		// return without placing anything.
		BaseFragment fragment = (BaseFragment) getChildFragmentManager()
				.findFragmentByTag(index + "");
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (fragment == null) {
			switch (index) {
			case 0:
				Restaurant1Fragment.newInstance(index);
				return;
			case 1:
				fragment = Restaurant2Fragment.newInstance(index);
				break;
			default:
				return;
			}
		}
		// Replaces the container's content with a fade and adds it to the back stack, so Back
		// undoes the swap.
		ft.replace(R.id.realtabcontent, fragment, index + "");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();
	}
	@Override
	public void onResumeCallBack() {
		super.onResumeCallBack();
		// Each step has its own try block, so a failure in one does not stop the other from being
		// refreshed. fragment2 goes first: fragment1.otherLoad clears the city-changed flag that
		// fragment2's pages read.
		if (getActivity()!=null) {
			try {
				fragment2.onResumeCallBack();
				} catch (Exception e) {
					e.printStackTrace();
				}
			try {
				fragment1.otherLoad(RestaurantFragment.this.getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
}
