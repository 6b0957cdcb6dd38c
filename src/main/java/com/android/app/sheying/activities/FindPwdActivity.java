/*
 * Hosts password recovery in a one-tab pager. onMyCreate finds lineView first, and initView then
 * builds the pager from one title and one FindPwd1Fragment and adds it there.
 */
package com.android.app.sheying.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.android.app.ch.R;
import com.android.app.sheying.fragments.FindPwd1Fragment;
import com.pelleFen.CustomStringViewPagerUtil;
import com.pelleFen.CustomStringViewPagerUtil.PageChangeCallBack;

import java.util.ArrayList;

public class FindPwdActivity extends BaseActivity implements OnClickListener {
	private LinearLayout lineView;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_find_pwd);
		lineView = (LinearLayout) findViewById(R.id.lineView);
		initView();
	}

	private void initView() {
		CustomStringViewPagerUtil view = new CustomStringViewPagerUtil();
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("通过手机号找回");
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// The fragment list is filled in step with the titles list, one entry per tab.
		fragments.add(new FindPwd1Fragment());
		View cView = view.getFragmentView(titles, fragments, this, null,
				new PageChangeCallBack() {
					@Override
					public void changed(int currentIndex) {

					}
				});
		lineView.addView(cView);
	}

	@Override
	public void onClick(View v) {
	}
}
