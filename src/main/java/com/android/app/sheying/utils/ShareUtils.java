package com.android.app.sheying.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.app.ch.R;
import com.utils.SharedPreferencesHelper;

/**
 * 分享：在自己的分享面板中选择平台，把标题、文字和链接交给系统的分享（ACTION_SEND）或短信
 */
public class ShareUtils {

	private Activity activity;
	private String panelTitle = "分享到";
	private String title = "";
	private String text = "";
	private String url = "";
	private PopupWindow popupWindow;

	public ShareUtils(Activity activity) {
		this.activity = activity;
	}

	public void initShared(String title, String text, String url, int iconRes) {
		this.title = title;
		this.text = text;
		this.url = url;
	}

	public void initShared(String panelTitle, String title, String text, String url, int iconRes) {
		this.panelTitle = panelTitle;
		initShared(title, text, url, iconRes);
	}

	public void openCustomShareView(Activity activity, View anchor) {
		openCustomShareView(activity, anchor, true);
	}

	/**
	 * 打开分享面板
	 * @param isShowSms 是否显示第二行（短信、取消）
	 */
	public void openCustomShareView(Activity activity, View anchor, boolean isShowSms) {
		this.activity = activity;
		View view = View.inflate(activity, R.layout.custom_share, null);
		((TextView) view.findViewById(R.id.title)).setText(panelTitle);
		view.findViewById(R.id.twoView).setVisibility(isShowSms ? View.VISIBLE : View.GONE);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.share1) {
					share("com.tencent.mm", "微信");
				} else if (id == R.id.share2) {
					share("com.tencent.mm", "朋友圈");
				} else if (id == R.id.share3) {
					share("com.tencent.mobileqq", "QQ");
				} else if (id == R.id.share4) {
					share("com.sina.weibo", "新浪微博");
				} else if (id == R.id.share5) {
					sms();
				}
				dismiss();
			}
		};
		int[] ids = { R.id.share1, R.id.share2, R.id.share3, R.id.share4, R.id.share5, R.id.share6 };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(click);
		}
		popupWindow = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private String content() {
		return text + " " + url;
	}

	/**
	 * 交给平台的应用；没有安装时由用户在系统的分享列表中选择
	 */
	private void share(String pkg, String name) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content());
		intent.setPackage(pkg);
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			intent.setPackage(null);
			intent = Intent.createChooser(intent, "分享到" + name);
		}
		activity.startActivity(intent);
	}

	private void sms() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", title + " " + content());
		activity.startActivity(intent);
	}

	/**
	 * 分享的结果不需要处理
	 */
	public void dealOnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 应用的下载地址（欢迎页从服务器取得后保存）
	 */
	public static String getDownPath(Context context) {
		return SharedPreferencesHelper.getInstance(context).get("androidPath", "");
	}
}
