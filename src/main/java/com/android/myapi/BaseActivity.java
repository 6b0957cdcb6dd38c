/*
 * Base activity for the demo screens that adds a shared request factory, a single back-handling
 * hook and toast helpers. setContentView looks for a TitleBar with the titleBar id and wires its
 * left image to the same onBackKeyCall check that the hardware back key uses. When the hook does
 * not intercept, the activity finishes. Subclasses override onBackKeyCall to return true and keep
 * the screen open.
 */
package com.android.myapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.network.RequestFactory;
import com.widget.TitleBar;

public class BaseActivity extends Activity {
	public RequestFactory httpFactory = null;
	private TitleBar titleBar = null;

	protected void onCreate(Bundle savedInstanceState) {
		httpFactory = new RequestFactory(this);
		super.onCreate(savedInstanceState);
	}

	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		View view = findViewById(R.id.titleBar);
		if (null != view) {
			if (view instanceof TitleBar) {
				titleBar = (TitleBar) view;
				// 标题栏的返回项
				titleBar.setOnItemclickListner(TitleBar.ClickType_LEFT_IMAGE, new View.OnClickListener() {
					public void onClick(View v) {
						if (!onBackKeyCall()) {
							finish();
						}
					}
				});
			}
		}
	}

	/**
	 * 监听返回键，onBackKeyCall返回true时拦截
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && onBackKeyCall()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击返回键触发方法
	 * @return 默认为false，按默认方式返回;true，则拦截返回操作
	 */
	public boolean onBackKeyCall() {
		return false;
	}
	/**
	 * 弹窗
	 * @param ob 内容
	 */
	public void toast(Object ob) {
		toast(this, ob);
	}

	/**
	 * 弹窗
	 * @param ob 要显示的内容
	 */
	public static void toast(Context context,Object ob) {
		if (null != ob && null != context) {
			String str = ob.toString();
			// A null object, a null context, or text that converts to an empty string shows
			// nothing.
			if (!TextUtils.isEmpty(str)) {
				Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
