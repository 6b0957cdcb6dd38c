/*
 * First step of password recovery using a phone number. One button sends an SMS code to the phone
 * and another checks that code. A successful check opens PwdSetActivity with the phone number and
 * finishes the current activity.
 */
package com.android.app.sheying.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.app.ch.R;
import com.android.app.sheying.activities.BaseActivity;
import com.android.app.sheying.activities.PwdSetActivity;
import com.android.app.sheying.utils.Constants;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.MethodUtils;
import com.widget.TimeCountButton;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class FindPwd1Fragment extends BaseFragment implements
		View.OnClickListener {
	private EditText valueView;
	private EditText msgView;
	private TimeCountButton sendView;
	@Override
	public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_find_pwd1,
				null);
		try {
			valueView = (EditText) view.findViewById(R.id.edit1);
			msgView = (EditText) view.findViewById(R.id.edit2);
			sendView = (TimeCountButton) view.findViewById(R.id.sendMsg);
			view.findViewById(R.id.next).setOnClickListener(this);
			sendView.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onResumeCallBack() {
		super.onResumeCallBack();
	}

	@Override
	public void onClick(View v) {
		// Both fields are read for either button and kept final so the anonymous request tasks can
		// capture them.
		final String value = valueView.getText().toString().trim();
		final String msgValue = msgView.getText().toString().trim();
		switch (v.getId()) {
		case R.id.sendMsg:
			// If the phone number is invalid, the fragment focuses the field, shows a toast and
			// breaks out of the switch without making a request.
			if (!MethodUtils.isPhone(value)) {
				valueView.requestFocus();
				BaseActivity.toast(getActivity(), R.string.msg_phone_error);
				break;
			}
			// The countdown on the send button starts before the request is sent. A failed
			// response calls endCount to stop it.
			sendView.startCount(Constants.SMS_INTERVAL);
			httpFactory.raiseRequest(true, new BaseDataTask() {
				@Override
				public HashMap<String, Object> getGetParams() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("phone", value);
					params.put("type", "2");
					return params;
				}

				@Override
				public String getUrl() {
					return Constants.EmsSend_URL;
				}

				@Override
				public void onResponse(HttpResult result) {
					if (result.isRet()) {
						BaseActivity.toast(getActivity(), "短信码已发送,请注意查收");
					} else {
						sendView.endCount();
					}
				}
			});
			break;
		case R.id.next:
			if (!MethodUtils.isPhone(value)) {
				valueView.requestFocus();
				BaseActivity.toast(getActivity(), R.string.msg_phone_error);
				break;
			}
			// The code has to pass isFitNote before the check request is sent.
			if (!MethodUtils.isFitNote(msgValue)) {
				BaseActivity.toast(getActivity(), R.string.msg_msg_error);
				msgView.requestFocus();
				break;
			}
			httpFactory.raiseRequest(true, new BaseDataTask() {
				@Override
				public HashMap<String, Object> getPostParams() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("name", value);
					params.put("code", msgValue);
					params.put("type", "2");
					return params;
				}

				@Override
				public String getUrl() {
					return Constants.Check_URL;
				}

				@Override
				public void onResponse(HttpResult result) {
					// On success the phone number is passed on as the "name" extra, and the
					// current activity is finished so this step leaves the back stack. On failure
					// nothing happens here.
					if (result.isRet()) {
						Intent intent = new Intent(getActivity(),PwdSetActivity.class);
						intent.putExtra("name", value);
						startActivity(intent);
						getActivity().finish();
					}
				}
			});
			break;
		}
	}
}
