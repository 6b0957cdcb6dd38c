/*
 * Shows the order_topay layout and adds nothing beyond BaseActivity's behaviour.
 */
package com.android.app.sheying.activities;

import android.os.Bundle;

import com.android.app.ch.R;

public class OrderToPayActivity extends BaseActivity {

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_topay);
	}

}
