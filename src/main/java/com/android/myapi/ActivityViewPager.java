/*
 * Uses a ViewPagerSlideTitleWidget built in code as the whole screen, with no layout resource.
 */
package com.android.myapi;

import android.os.Bundle;

import com.pelleFen.ViewPagerSlideTitleWidget;

/**
 * 滑动布局
 */
public class ActivityViewPager extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPagerSlideTitleWidget view = new ViewPagerSlideTitleWidget(this);
		setContentView(view);
	}
}
