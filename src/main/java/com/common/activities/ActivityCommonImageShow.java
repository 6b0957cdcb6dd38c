/*
 * Full-screen viewer for one local image file. onCreate reads the path from the launching intent,
 * decodes the file downsampled to the screen size, and closes the screen when the image is tapped.
 */
package com.common.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.myapi.BaseActivity;
import com.android.myapi.R;
import com.utils.DeviceUtil;
import com.utils.ImageUtils;

/**
 * 显示extra "imgPath"指定的本地图片，点击图片关闭
 */
public class ActivityCommonImageShow extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_image_show_layout);
		ImageView showView = (ImageView) findViewById(R.id.show_view);
		String imgPath = getIntent().getStringExtra("imgPath");
		// With no path the view stays empty but still closes on tap. Sampling to the window size
		// keeps a large photo from being decoded at full resolution.
		if (!TextUtils.isEmpty(imgPath)) {
			showView.setImageBitmap(ImageUtils.decodedBitmapFromPath(imgPath,
					DeviceUtil.getWindowWidth(this), DeviceUtil.getWindowHeight(this)));
		}
		showView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
