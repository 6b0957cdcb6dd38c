/*
 * Shows the help-centre screen by inflating its static layout, with no further logic.
 */
package com.android.app.sheying.activities;

import android.os.Bundle;

import com.android.app.ch.R;

/**
 * 帮助中心
 * 
 */
public class HelpActivity extends BaseActivity {
	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_help);
	}
}
