/*
 * Shows the current user's profile from the cached user info and lets each editable field be
 * changed. Text fields go through the shared edit page with a field code, sex and birthday use
 * dialogs that post one value through `setUser`, and labels open the label page. After any change,
 * the user is fetched again and redrawn, and `RESULT_OK` is passed on to this page's caller.
 */
package com.android.app.sheying.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.bean.UserBean;
import com.android.app.sheying.bean.UserLabelBean;
import com.android.app.sheying.utils.Constants;
import com.dialog.timeView.CustomDateTimePicker;
import com.network.BaseDataTask;
import com.network.HttpResult;
import com.utils.DateUtils;
import com.utils.DialogUtils;
import com.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 个人资料：显示并修改当前用户的资料，修改过时返回RESULT_OK
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept apart from the field codes 2 to 7, which are also used as request codes by `update`.
	 */
	private static final int reqCode_label = 100;
	private ImageView headerView;
	private TextView nicknameView, sexView, birthdayView, mobileView, infoView, labelView,
			emailView, qqView, weiboView, weixinView;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myinfo);
		headerView = (ImageView) findViewById(R.id.header);
		nicknameView = (TextView) findViewById(R.id.myinfo_nickname);
		sexView = (TextView) findViewById(R.id.myinfo_gender);
		birthdayView = (TextView) findViewById(R.id.myinfo_birthday);
		mobileView = (TextView) findViewById(R.id.myinfo_mobile);
		infoView = (TextView) findViewById(R.id.info);
		labelView = (TextView) findViewById(R.id.myinfo_specific_label);
		emailView = (TextView) findViewById(R.id.myinfo_binging_email);
		qqView = (TextView) findViewById(R.id.myinfo_binging_qq);
		weiboView = (TextView) findViewById(R.id.myinfo_binging_weibo);
		weixinView = (TextView) findViewById(R.id.myinfo_binging_weixin);
		// The mobile number is left out, so it is shown but cannot be tapped.
		TextView[] views = { nicknameView, sexView, birthdayView, infoView, labelView, emailView, qqView,
				weiboView, weixinView };
		for (TextView view : views) {
			view.setOnClickListener(this);
		}
		// Draws the cached user at once, then `reload` fetches fresh data and draws again.
		showUser();
		reload();
	}

	public void showUser() {
		UserBean bean = getUserInfo(this);
		headerView.setImageResource(com.android.myapi.R.drawable.head_def);
		ImageUtils.loadImageCircle(getImagePath(bean.getHeader()), headerView, com.android.myapi.R.drawable.head_def);
		nicknameView.setText(bean.getNickname());
		// "0" shows as 男, any other non-empty value as 女, and an empty value as blank, matching
		// the 0/1 indexes sent by `updateSex`.
		sexView.setText(TextUtils.isEmpty(bean.getSex()) ? "" : ("0".equals(bean.getSex()) ? "男" : "女"));
		birthdayView.setText(bean.getBirthday());
		mobileView.setText(bean.getMobile());
		infoView.setText(bean.getInfo());
		// Label names are joined with spaces and trimmed, e.g. names A and B give "A B".
		StringBuffer labels = new StringBuffer();
		if (bean.getLabel() != null) {
			for (UserLabelBean label : bean.getLabel()) {
				labels.append(label.getName()).append(" ");
			}
		}
		labelView.setText(labels.toString().trim());
		emailView.setText(bean.getEmail());
		qqView.setText(bean.getQq());
		weiboView.setText(bean.getSina());
		weixinView.setText(bean.getWeixin());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myinfo_nickname:
			update(2, nicknameView);
			break;
		case R.id.info:
			update(3, infoView);
			break;
		case R.id.myinfo_binging_email:
			update(4, emailView);
			break;
		case R.id.myinfo_binging_weixin:
			update(5, weixinView);
			break;
		case R.id.myinfo_binging_weibo:
			update(6, weiboView);
			break;
		case R.id.myinfo_binging_qq:
			update(7, qqView);
			break;
		case R.id.myinfo_gender:
			updateSex();
			break;
		case R.id.myinfo_birthday:
			updateBirthday();
			break;
		case R.id.myinfo_specific_label:
			startActivityForResult(new Intent(this, MyLabelActivity.class), reqCode_label);
			break;
		}
	}

	/** 用通用修改页修改一项，请求码即fromType */
	private void update(int fromType, TextView view) {
		Intent intent = new Intent(this, CommonUpdateActivity.class);
		intent.putExtra("fromType", fromType);
		intent.putExtra("content", view.getText().toString());
		// Using the field code as the request code lets `onActivityResult` see values 2 to 7, and
		// any `RESULT_OK` from them triggers a reload.
		startActivityForResult(intent, fromType);
	}

	private void updateSex() {
		final List<String> list = new ArrayList<String>();
		list.add("男");
		list.add("女");
		// Any sex other than "0", including empty, preselects the second choice.
		int index = "0".equals(getUserInfo(this).getSex()) ? 0 : 1;
		DialogUtils.showSingleChoiceDialog(this, "性别", list, index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The chosen index, 0 or 1, is sent as the new sex value.
				setUser("sex", which + "");
			}
		});
	}

	private void updateBirthday() {
		String birthday = getUserInfo(this).getBirthday();
		// An empty birthday opens the picker at 1990-01-01 instead.
		Date date = TextUtils.isEmpty(birthday) ? null : DateUtils.string2Data(birthday, "yyyy-MM-dd");
		DialogUtils.showDataTimeDialog(this, new CustomDateTimePicker.DateTimeOnClickListener() {
			@Override
			public void onClick(String s) {
				// A date is accepted only if its parsed time plus one day (86,400,000 ms) is not
				// after now. Any time on today's date plus a day falls tomorrow, so today and
				// later dates are rejected.
				if (System.currentTimeMillis() - (DateUtils.string2Data(s, "yyyy-MM-dd").getTime() + 24 * 60 * 60 * 1000) < 0) {
					toast("出生日期应该在今日之前");
				} else {
					setUser("birthday", s);
				}
			}
		}, date == null ? DateUtils.string2Data("1990-01-01", "yyyy-MM-dd") : date, "YMD");
	}

	/** 直接修改一项资料 */
	public void setUser(final String key, final String value) {
		httpFactory.raiseRequest(true, new BaseDataTask() {
			@Override
			public String getUrl() {
				return Constants.SetUser_URL;
			}

			@Override
			public HashMap<String, Object> getGetParams() {
				// The user id goes in the query, and only the one changed field goes in the POST
				// body.
				HashMap<String, Object> getP = new HashMap<String, Object>();
				getP.put("uid", getUid(MyInfoActivity.this));
				return getP;
			}

			@Override
			public HashMap<String, Object> getPostParams() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(key, value);
				return params;
			}

			@Override
			public void onResponse(HttpResult result) {
				if (result.isRet()) {
					toast("修改成功");
					// Marks this page as changed so its own caller also refreshes.
					setResult(RESULT_OK);
					reload();
				}
			}
		});
	}

	/** 重新取用户资料并显示 */
	private void reload() {
		loadUserInfo(true, true, new UserInfoCallBack() {
			@Override
			public void callBack() {
				showUser();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Passes a change made on a child page up to this page's caller.
			setResult(RESULT_OK);
		}
		// 标签页不返回结果，标签可能已改，也重新取
		if (resultCode == RESULT_OK || requestCode == reqCode_label) {
			reload();
		}
	}
}
