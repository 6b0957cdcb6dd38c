/*
 * Collects a payout account and amount, checks that both are filled in, and sends them with the
 * user id and chosen payout type to the withdrawal endpoint. On a successful reply it shows the
 * server message and closes. The balance shown at startup comes from the cached user info and is
 * not refreshed here.
 */
package com.android.app.sheying.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.utils.Constants;
import com.network.BaseDataTask;
import com.network.HttpResult;

import java.util.HashMap;

public class MyWithdrawalsActivity extends BaseActivity implements View.OnClickListener {
	private RadioGroup group;
	private RadioButton alipayButton, weixinButton;
	private TextView moneyNum,account,amount;
	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mywithdrawals);
		initView();
	}

	private void initView() {
		try {
			group = (RadioGroup) findViewById(R.id.groupView);
			alipayButton = (RadioButton) findViewById(R.id.reg_sex_m);
			weixinButton = (RadioButton) findViewById(R.id.reg_sex_w);
			account = (TextView)findViewById(R.id.account);
			amount = (TextView)findViewById(R.id.pwd);
	        moneyNum = (TextView)findViewById(R.id.moneyNum);
	        findViewById(R.id.finish).setOnClickListener(this);
	        // Shows the money value from the cached user info; an exception anywhere in this
	        // lookup block is only printed.
	        moneyNum.setText(getUserInfo(this).getMoney());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		String accountName = account.getText().toString().trim();
		String money = amount.getText().toString().trim();
		if (TextUtils.isEmpty(accountName)) {
			toast("提现账号不能为空");
			account.requestFocus();
		} else if (TextUtils.isEmpty(money)) {
			toast("提现金额不对");
			amount.requestFocus();
		}else {
			HashMap<String,Object>row = new HashMap<String, Object>();
			row.put("uid", getUid(this));
			row.put("pay_name", accountName);
			// Type is "1" when the reg_sex_m button (alipayButton) is checked and "2" otherwise,
			// including when nothing is checked and getCheckedRadioButtonId returns -1.
			row.put("type", group.getCheckedRadioButtonId()== R.id.reg_sex_m ?"1":"2");
			row.put("money", money);
			submit(row);
		}
	}
	/**
	 * Sends the row as GET parameters to TX_URL. When isRet() is false, this callback shows
	 * nothing and the screen stays open.
	 */
	public void submit(final HashMap<String, Object> row) {
		httpFactory.raiseRequest(true, new BaseDataTask() {
			
			@Override
			public String getUrl() {
				return Constants.TX_URL;
			}
			
			@Override
			public HashMap<String, Object> getGetParams() {
				return row;
			}
			@Override
			public void onResponse(HttpResult result) {
				if (result.isRet()) {
					toast(result.getErrmsg());
					finish();
				} 
			}
		});
	}
}
