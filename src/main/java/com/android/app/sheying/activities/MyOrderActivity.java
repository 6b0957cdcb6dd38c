/*
 * Hosts three order fragments in a tabbed ViewPager. The pager is built by
 * CustomStringViewPagerUtil and added into lineView. An optional "currentItem" extra picks the
 * starting tab. The static currentActivity points to the live instance until it is destroyed.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.android.app.ch.R;
import com.android.app.sheying.fragments.MyOrder1Fragment;
import com.android.app.sheying.fragments.MyOrder2Fragment;
import com.android.app.sheying.fragments.MyOrder3Fragment;
import com.pelleFen.CustomStringViewPagerUtil;
import com.widget.TitleBar;

import java.util.ArrayList;

/**
 *  我的订单
 *
 */
public class MyOrderActivity extends BaseActivity {

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myorder);
		initView();
	}
	
	private void initView()
	{
		try
		{
			// Static reference so other classes can reach the running screen; onDestroy clears it.
			currentActivity = this;
			lineView = (LinearLayout)findViewById(R.id.lineView);
			titleBar = (TitleBar) findViewById(R.id.titleBar);
			// 初始化Fragment
			CustomStringViewPagerUtil view = new CustomStringViewPagerUtil();
			// Titles and fragments pair by list index. The fragment order is MyOrder2Fragment,
			// then MyOrder1Fragment, then MyOrder3Fragment.
			ArrayList<String> titles = new ArrayList<String>();
			titles.add(getResources().getString(R.string.myorder_state_toberaid));
			titles.add(getResources().getString(R.string.myorder_state_running));
			titles.add(getResources().getString(R.string.myorder_state_paid));
			ArrayList<Fragment> fragments = new ArrayList<Fragment>();
			fragments.add(new MyOrder2Fragment());
			fragments.add(new MyOrder1Fragment());
			fragments.add(new MyOrder3Fragment());

			View cView = view.getFragmentView(titles, fragments, this,getSupportFragmentManager(),
					null);
			viewPager = view.getViewPager();
			if(viewPager!=null)
			{
				Intent i = getIntent();
				if(i!=null)
				{
					if(i.hasExtra("currentItem"))
					{
						// The index is used as given, so 0 selects the first tab; without the
						// extra the pager keeps its default page.
						int item = i.getIntExtra("currentItem", 0);
						viewPager.setCurrentItem(item);
					}
				}					
			}
			lineView.addView(cView);
		}
		catch(Exception e)
		{
			// Any error while building the pager is only logged, which leaves the screen without
			// tabs.
			e.printStackTrace();
		}
	}
	public static MyOrderActivity currentActivity = null;

	@Override
	protected void onDestroy() {
		// Clears the reference only if it still points here, so destroying an older instance does
		// not unset a newer one.
		if (currentActivity == this) {
			currentActivity = null;
		}
		super.onDestroy();
	}
	private ViewPager viewPager;
	private LinearLayout lineView;
}
