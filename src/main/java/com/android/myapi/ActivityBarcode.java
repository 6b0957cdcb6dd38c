/*
 * Hosts a barcode-scanning fragment and shows each decoded result in a text view. onCreate builds
 * the fragment and registers a callback that logs the code kind and writes the content to
 * codeContent. It then places the fragment into the container view. The rescan button handler
 * reuses that same fragment instance, so it relies on onCreate having run first.
 */
package com.android.myapi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.syderix.BarCodeFragment;
import com.syderix.ScanCallBack;
import com.syderix.ScanResult;

/**
 * 二维码扫描页面
 */
public class ActivityBarcode extends FragmentActivity {
	private TextView codeContent;
	private BarCodeFragment fragment;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_demo);
		codeContent = (TextView) findViewById(R.id.code_content);
		fragment = new BarCodeFragment();
		fragment.setScanCallBack(new ScanCallBack() {
			@Override
			public void onSuccess(ScanResult result) {
				try {
					// Only the QR type gets the two-dimensional code label; every other type value
					// gets the barcode label.
					String type = result.type == ScanResult.TYPE_QR ? "二维码"
							: "条码";
					String content = result.content;
					Log.e("my", "类型：" + type + ",内容：" + content);
					codeContent.setText(result.content);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String message) {
				Log.e("my", "扫描失败...");
			}
		});
		replaceFragment(fragment);
	}

	public void onMyButtonClick(View v) {
		int id = v.getId();
		if (R.id.code_again == id) {
			fragment.reScan();
		}
	};

	private void replaceFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}

}
