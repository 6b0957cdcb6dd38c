/*
 * Shows a four-page image guide. With the default fromType of 1 it appears once per app version,
 * and later launches forward straight to WelComeActivity. Tapping the last page leaves the guide:
 * it goes to WelComeActivity when fromType is 1 and otherwise just finishes.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import com.android.app.ch.R;
import com.utils.LogUtils;
import com.widget.imageplay.ImageIndicatorView;

/**
 * 引导页面
 * 
 */
public class GuideActivity extends BaseActivity {
	private ImageIndicatorView imageView;
	private int fromType = 1;// 来源，默认为1

	public void initViewAndData() {

		try {
			if (fromType == 1) {
				// 判断是否已经加载过指定的版本引导页
				PackageInfo info = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0);
				int versionCode = info.versionCode;
				String versionName = info.versionName;
				// The flag key joins the version code and name, so versionCode 5 with versionName
				// "1.2" gives "5_1.2", and a new version shows the guide again.
				String key = versionCode + "_" + versionName;
				String value = preferUtils.get(key, "false");
				if ("true".equals(value)) {
					Intent intent = new Intent(this, WelComeActivity.class);
					startActivity(intent);
					finish();
					return;
				}
				// The version is marked as seen before the guide is shown, so leaving early still
				// counts as seen.
				preferUtils.put(key, "true");
			}

			imageView = (ImageIndicatorView) findViewById(R.id.indicate_view);
			imageView.setRingsqShow(false);
			imageView.setIndicateStyle(ImageIndicatorView.INDICATE_USERGUIDE_STYLE);
			imageView
					.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
						@Override
						public void OnItemClick(View v, int index) {
							// Index 3 is the last of the four drawables in resArray.
							if (index == 3) {
								if (fromType == 1) {
									Intent intent = new Intent(
											GuideActivity.this,
											WelComeActivity.class);
									startActivity(intent);
									finish();
								} else {
									finish();
								}
							}
						}
					});
			imageView
					.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {
						@Override
						public void onPosition(int index, int totle) {

						}
					});
			Integer[] resArray = new Integer[] { R.drawable.page1,
					R.drawable.page2, R.drawable.page3, R.drawable.page4 };
			imageView.setupLayoutByDrawable(resArray);
			imageView.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		try {
			LogUtils.showLog("onMyCreate", "onMyCreate");
			// fromType is read before initViewAndData runs, because that method branches on it.
			fromType = this.getIntent().getIntExtra("fromType", 1);
			setContentView(R.layout.activity_guide);
			initViewAndData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
