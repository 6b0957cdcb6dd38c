/*
 * Validates the phone and password fields and posts them to the login endpoint. On success it
 * stores the returned user, marks the session as logged in, starts the chat connection and group
 * loading, and then closes with `RESULT_OK`. The find-password and register buttons open those
 * pages on top of this one.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.app.ch.R;
import com.android.app.sheying.bean.UserBean;
import com.android.app.sheying.receiver.MyRongYReceicer;
import com.android.app.sheying.utils.Constants;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.JsonParser;

import java.util.HashMap;

/**
 * 登录：手机号和密码；登录成功后返回RESULT_OK，也是注册与找回密码的入口
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText phone, passwd;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		phone = (EditText) findViewById(R.id.phone);
		passwd = (EditText) findViewById(R.id.passwd);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.zhaoh).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			login();
			break;
		case R.id.zhaoh:
			startActivity(new Intent(this, FindPwdActivity.class));
			break;
		case R.id.register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}

	private void login() {
		// Both values are trimmed before the empty checks, so input made only of spaces counts as
		// missing.
		final String name = phone.getText().toString().trim();
		final String pwd = passwd.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			toast("请输入手机号");
			phone.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			toast("请输入密码");
			passwd.requestFocus();
			return;
		}
		httpFactory.raiseRequest(true, new BaseDataTask() {
			@Override
			public String getUrl() {
				return Constants.Login_URL;
			}

			@Override
			public HashMap<String, Object> getPostParams() {
				HashMap<String, Object> postP = new HashMap<String, Object>();
				postP.put("username", name);
				postP.put("password", pwd);
				return postP;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(HttpResult result) {
				// Only a successful response whose data is a map logs the user in; any other
				// outcome leaves the page open.
				if (result.isRet() && result.getData() instanceof HashMap) {
					// The response map is turned into JSON and then parsed into `UserBean`, so
					// field mapping follows the bean's JSON names.
					UserBean bean = JsonParser.getBeanFromJson(
							JsonParser.getJsonFromMap((HashMap<String, Object>) result.getData()), UserBean.class);
					setUserInfo(bean);
					preferUtils.put("isLogin", "true");
					// 聊天连上后刷新首页的列表
					getRYtoken(false, new UserInfoCallBack() {
						@Override
						public void callBack() {
							sendBroadcast(new Intent(MyRongYReceicer.GroupViewUpdata));
						}
					});
					// The activity finishes right after starting these calls and does not wait for
					// the chat token callback.
					loadAllGroups(false);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
}
