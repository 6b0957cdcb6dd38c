/*
 * Lets the user pick people to invite into the group identified by gid, from two tabs: friends and
 * phone contacts. The selectedP list is shared state: it is seeded from the "data" extra and
 * handed to the first tab. Both tabs update it through SelectedCallBack, and changeSelectedView
 * redraws it as an avatar strip. Tapping ok returns it as the "data" result. The title bar's right
 * text opens a share panel whose text and link both carry gid. insertLine must be found in
 * initView before changeSelectedView first runs.
 */
package com.android.app.sheying.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.app.ch.R;
import com.android.app.sheying.fragments.InviteItem1Fragment;
import com.android.app.sheying.fragments.InviteItem2Fragment;
import com.android.app.sheying.utils.Constants;
import com.android.app.sheying.utils.ShareUtils;
import com.pelleFen.CustomStringViewPagerUtil;
import com.pelleFen.CustomStringViewPagerUtil.PageChangeCallBack;
import com.utils.DeviceUtil;
import com.utils.ImageUtils;
import com.utils.MethodUtils;
import com.widget.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class InviteActivity extends BaseActivity {
	private LinearLayout lineView;
	/**
	 * Holds one map per selected person, read by its "uid" and "header" keys. SelectedCallBack
	 * keeps at most one entry per uid.
	 */
	public ArrayList<HashMap<String, Object>> selectedP = new ArrayList<HashMap<String, Object>>();
	private LinearLayout insertLine;
	private LinearLayout insertTme;
	private ShareUtils shareUtils;
	private String gid = "";

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_invite);
		gid = this.getIntent().getStringExtra("gid");

		Serializable ob = this.getIntent().getSerializableExtra("data");
		// An extra that is not a list is ignored. A list's entries are copied into the existing
		// selectedP object, so the reference handed to the first tab stays valid.
		if (ob instanceof ArrayList<?>) {
			selectedP.addAll((ArrayList<HashMap<String, Object>>) ob);
		}
		lineView = (LinearLayout) findViewById(R.id.lineView);
		shareUtils = new ShareUtils(this);
		// The invite code gid is placed in both the share text and the link.
		shareUtils.initShared("我要抱抱!", "快来!我想请你吃饭! 你记得带钱包啊!邀请码：" + gid + ",", String.format(
				Constants.H5_URL_QunZYQ,
				gid), com.android.myapi.R.drawable.ic_launcher);
		initView();
	}

	public void initView() {
		// 标题栏分享按钮
		titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_TEXT,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareUtils.openCustomShareView(InviteActivity.this,
								findViewById(R.id.mainView), false);
					}
				});

		CustomStringViewPagerUtil view = new CustomStringViewPagerUtil();
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("召集吃好友");
		titles.add("手机通讯录");
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Each tab gets its own callback object, but both write to the same outer selectedP.
		InviteItem1Fragment fragment1 = new InviteItem1Fragment(
				new SelectedCallBack());
		fragment1.setGid(gid);
		fragment1.setSelectList(selectedP);
		fragments.add(fragment1);
		InviteItem2Fragment fragment2 = new InviteItem2Fragment(
				new SelectedCallBack());
		fragment2.setGid(gid);
		fragments.add(fragment2);
		View cView = view.getFragmentView(titles, fragments, this, null,
				new PageChangeCallBack() {
					@Override
					public void changed(int currentIndex) {
						// The selection strip is shown only on the first tab. The null check
						// covers the callback firing before insertTme is assigned below.
						if (insertTme != null) {
							if (currentIndex == 0) {
								insertTme.setVisibility(View.VISIBLE);
							} else {
								insertTme.setVisibility(View.GONE);
							}
						}
					}
				});
		insertTme = (LinearLayout) cView
				.findViewById(com.android.myapi.R.id.custom_insert_viewId);
		insertTme.setVisibility(View.VISIBLE);
		// Inflates the strip layout into insertTme; addLine and the ok button are then looked up
		// inside it.
		View.inflate(this, R.layout.custom_invite_insert_line, insertTme);
		lineView.addView(cView);
		insertLine = (LinearLayout) insertTme.findViewById(R.id.addLine);
		insertTme.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("data", selectedP);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		// Draws the initial strip, so people passed in through "data" appear at once.
		changeSelectedView();
	}

	/**
	 * Rebuilds the strip from scratch on every change. Each avatar is a 35dp square with a 10px
	 * left margin, showing the default head image until its picture loads.
	 */
	public void changeSelectedView() {
		insertLine.removeAllViews();
		for (int i = 0; i < selectedP.size(); i++) {
			ImageView img = new ImageView(this);
			img.setBackgroundResource(com.android.myapi.R.drawable.head_def);
			int w_h = DeviceUtil.dip2px(this, 35);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w_h, w_h);
			params.setMargins(10, 0, 0, 0);
			insertLine.addView(img, params);
			ImageUtils.loadImageCircle(
					getImagePath(MethodUtils.getValueFormMap(selectedP.get(i),
							"header", "")), img,
					com.android.myapi.R.drawable.head_def);
		}
	}

	/**
	 * Matches rows by their "uid" value, with a missing uid read as "". Rows that all lack a uid
	 * therefore count as the same person.
	 */
	public class SelectedCallBack {
		public void callBack(HashMap<String, Object> row, boolean isCheck) {
			try {
				// Removes only the first entry whose uid matches. If none matches, the loop ends
				// with i equal to the size and nothing is removed.
				if (isCheck == false) {// 删除
					int i = 0;
					for (i = 0; i < selectedP.size(); i++) {
						HashMap<String, Object> tem = selectedP.get(i);
						String uid = MethodUtils.getValueFormMap(row, "uid", "");
						String temId = MethodUtils.getValueFormMap(tem, "uid",
								"");
						if (temId.equals(uid)) {
							break;
						}
					}
					if (i < selectedP.size()) {
						selectedP.remove(i);
					}
				} else {// 添加
					if (selectedP != null) {
						int i = 0;
						for (i = 0; i < selectedP.size(); i++) {
							HashMap<String, Object> tem = selectedP.get(i);
							String uid = MethodUtils.getValueFormMap(row,
									"uid", "");
							String temId = MethodUtils.getValueFormMap(tem,
									"uid", "");
							if (temId.equals(uid)) {
								break;
							}
						}
						// Adds the row only if no entry has the same uid, so checking uid "7"
						// twice leaves a single entry.
						if (i >= selectedP.size()) {
							selectedP.add(row);
						}
					}
				}
				// Redraws the strip after every add or remove.
				changeSelectedView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareUtils.dealOnActivityResult(requestCode, resultCode, data);
	}
}
