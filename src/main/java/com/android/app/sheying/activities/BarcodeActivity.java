/*
 * Scans codes with the embedded camera fragment, or decodes a code from an image picked in the
 * gallery. Both paths end in dealContent. An invite code leads, after a login check, to
 * AddGroupActivity, and this screen closes. Any other content is shown as text. "Again" clears the
 * text and restarts the fragment's scan.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.android.app.ch.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.syderix.BarCodeFragment;
import com.syderix.ScanCallBack;
import com.syderix.ScanResult;

/**
 * 扫一扫：扫到邀请码（饭局gid，或带code=gid的邀请链接）就去加入饭局，其他内容直接显示
 */
public class BarcodeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code used to match the gallery picker's result in onActivityResult.
	 */
	private static final int reqCode_photo = 1001;
	private TextView codeContent;
	private BarCodeFragment fragment;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_barcode);
		codeContent = (TextView) findViewById(R.id.code_content);
		findViewById(R.id.code_again).setOnClickListener(this);
		findViewById(R.id.home_scan_photo).setOnClickListener(this);
		fragment = new BarCodeFragment();
		fragment.setScanCallBack(new ScanCallBack() {
			@Override
			public void onSuccess(ScanResult result) {
				dealContent(result.content);
			}

			@Override
			public void onFail(String message) {
				codeContent.setText(message);
			}
		});
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.code_again:
			codeContent.setText("");
			fragment.reScan();
			break;
		case R.id.home_scan_photo:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, reqCode_photo);
			break;
		}
	}

	/** 处理扫到的内容 */
	public void dealContent(String content) {
		// Example: content ending in "?code=123&a=b" gives index at "code=", then substring
		// "123&a=b", then split on "&" gives "123". Content without "code=" is checked whole.
		String code = content.trim();
		int index = code.indexOf("code=");
		if (index >= 0) {
			code = code.substring(index + 5).split("&")[0];
		}
		// Only all-digit codes count as invites. Anything else, including an empty string, falls
		// through and the raw content is shown.
		if (code.matches("\\d+")) {
			// If the user is not logged in, the login screen opens and this screen stays, so the
			// user has to scan again after logging in.
			if (isLoginAndToLogin(this)) {
				Intent intent = new Intent(this, AddGroupActivity.class);
				intent.putExtra("code", code);
				startActivity(intent);
				finish();
			}
		} else {
			codeContent.setText(content);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == reqCode_photo && resultCode == RESULT_OK && data != null) {
			// 识别相册图片里的码
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// The whole ARGB pixel array is handed to ZXing's luminance source. Its size is
				// width times height, so a large photo needs a large int array.
				int[] pixels = new int[width * height];
				bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				dealContent(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(width, height, pixels)))).getText());
			} catch (Exception e) {
				// Every failure lands here: an unreadable stream, a null bitmap, a missing code or
				// a decode error.
				codeContent.setText("未识别到二维码或条码");
			}
		}
	}
}
