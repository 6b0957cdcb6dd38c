/*
 * Shows four pages in a ViewPager and keeps four title items in step with the selected page.
 * onCreate looks up the title views and calls initFragmentView. That method fills the parallel
 * items and fragments lists and installs an adapter over fragments. Page swipes and title clicks
 * both go through setCurrentItem, which moves the pager and marks only the matching title as
 * pressed. On a swipe, the newly selected page also gets an onResumeCallBack call.
 */
package com.android.myapi;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.utils.LogUtils;
import com.widget.FragmentTitleItem;

import java.util.ArrayList;

/**
 * 调用自定义Fragment的demo
 */
@SuppressLint("ValidFragment")
public class ActivityFragmentMain extends FragmentActivity implements
		View.OnClickListener {
	private ViewPager viewPager;
	private FragmentTitleItem item1;// 滑动到切换页面标题项
	private FragmentTitleItem item2;// 滑动到切换页面标题项
	private FragmentTitleItem item3;// 滑动到切换页面标题项
	private FragmentTitleItem item4;// 滑动到切换页面标题项
	private ArrayList<Fragment> fragments;
	private ArrayList<FragmentTitleItem> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_viewpager_main_layout);
		item1 = (FragmentTitleItem) findViewById(com.android.app.ch.R.id.item1);
		item2 = (FragmentTitleItem) findViewById(com.android.app.ch.R.id.item2);
		item3 = (FragmentTitleItem) findViewById(com.android.app.ch.R.id.item3);
		item4 = (FragmentTitleItem) findViewById(com.android.app.ch.R.id.item4);
		initFragmentView();
	}

	/**
	 * 显示fragment的内容
	 */
	private void initFragmentView() {
		items = new ArrayList<FragmentTitleItem>();
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		item4.setOnClickListener(this);
		items.add(item1);
		items.add(item2);
		items.add(item3);
		items.add(item4);
		fragments = new ArrayList<Fragment>();
		// Starting at 1 and stopping before 5 creates four fragments named fragment1 to fragment4,
		// matching the four title items so index i in both lists means the same page.
		for (int i = 1; i < 5; i++) {
			fragments.add(new MyFragment("fragment" + i));
		}
		viewPager = (ViewPager) findViewById(R.id.custom_viewpage);
		viewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The bounds check keeps a position past the end of fragments from throwing; only
				// BaseFragment pages receive the selection hook.
				if (position < fragments.size()) {
					Object ob = fragments.get(position);
					if (ob instanceof BaseFragment) {
						((BaseFragment) ob).onResumeCallBack();
					}
				}
				setCurrentItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		setCurrentItem(0);
	}

	/**
	 * 设置当前的fragment对象
	 * 
	 * @param position
	 */
	public void setCurrentItem(int position) {
		viewPager.setCurrentItem(position);
		// Passes true only for the item whose index equals position, so exactly one title looks
		// pressed when position is in range; e.g. position 2 presses item3 and releases the other
		// three.
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setPressedStatus(position == i);
		}
	}

	@Override
	public void onClick(View arg0) {
		// The clicked view's index in items is used as the page index, because items was filled in
		// the same order as the pages.
		setCurrentItem(items.indexOf(arg0));
	}

	/**
	 * Base for pages that react when swiped into view; the default hook does nothing.
	 */
	class BaseFragment extends Fragment {
		public void onResumeCallBack() {

		}
	};

	/**
	 * 自定义fragment
	 */
	class MyFragment extends BaseFragment {
		String name = "";

		public MyFragment(String name) {
			this.name = name;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			TextView view = new TextView(ActivityFragmentMain.this);
			view.setText(name);
			view.setTextColor(Color.WHITE);
			return view;
		}

		@Override
		public void onResumeCallBack() {
			super.onResumeCallBack();
			LogUtils.showLog("my", name + "onResumeCallBack");
		}
	}

}
