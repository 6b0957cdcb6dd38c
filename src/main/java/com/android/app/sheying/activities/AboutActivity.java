/*
 * Static screen that only shows the about layout, with the title bar wired up by the base class.
 */
package com.android.app.sheying.activities;

import android.os.Bundle;

import com.android.app.ch.R;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
	}
}
