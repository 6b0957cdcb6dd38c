/*
 * Shows the cached user balance and opens the withdrawal page for a result. After any return from
 * that page it fetches the user again and redraws the balance.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.app.ch.R;

/**
 * 我的钱包：余额，提现
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
	private static final int reqCode_withdrawals = 100;
	private TextView balanceView;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myaccount);
		balanceView = (TextView) findViewById(R.id.balance);
		findViewById(R.id.myaccount_withdrawals_range).setOnClickListener(this);
		balanceView.setText(getUserInfo(this).getMoney());
	}

	@Override
	public void onClick(View v) {
		// The withdrawal page opens only when `isLoginAndToLogin` returns true.
		if (isLoginAndToLogin(this)) {
			startActivityForResult(new Intent(this, MyWithdrawalsActivity.class), reqCode_withdrawals);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 提现后余额已变，重新取用户资料
		if (requestCode == reqCode_withdrawals) {
			// Runs for every result code, including a cancelled withdrawal.
			loadUserInfo(false, false, new UserInfoCallBack() {
				@Override
				public void callBack() {
					balanceView.setText(getUserInfo(MyAccountActivity.this).getMoney());
				}
			});
		}
	}
}
