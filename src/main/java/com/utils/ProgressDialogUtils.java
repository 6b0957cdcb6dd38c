/*
 * Shows one shared, non-cancelable loading dialog and counts the callers that asked for it. Each
 * showProgressDialog while the dialog is visible adds one to count. Each dismissProgressDialog
 * removes one and closes the dialog at zero, while dismissProgressDialogNow closes it at once
 * whatever the count.
 */
package com.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicInteger;

public class ProgressDialogUtils {

	private static ProgressDialog mProgressDialog;
	
	private static AtomicInteger count = new AtomicInteger(0);
	
	public static final boolean isCancelable = false;

	/**
	 * 显示加载框，已显示时只增加计数
	 * @param activity
	 * @param message
	 */
	public static void showProgressDialog(final Activity activity,
			CharSequence message) {
		if (activity == null) {
			return;
		}
		try {
			// A null or blank message falls back to the default loading text.
			if (message == null || message.toString().trim().equals("")) {
				message = "正在加载...";
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				count.incrementAndGet();
			} else {
				// A fresh dialog restarts the count at 1, so two shows followed by two dismisses
				// close it on the second dismiss.
				count.set(1);
				mProgressDialog = ProgressDialog.show(activity, "", message,
						true, false, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								try {
									// Cancelling clears the shared state, so the next show creates
									// a new dialog.
									mProgressDialog = null;
									count.set(0);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				mProgressDialog.setCancelable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 使用默认的加载文字
	 * @param activity
	 */
	public static void showProgressDialog(final Activity activity) {
		if (activity == null) {
			return;
		}
		try {
			showProgressDialog(activity, "正在加载...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dismissProgressDialog() {
		try {
			if (mProgressDialog != null) {
				count.decrementAndGet();
				// The check is <= rather than ==, so a count already at or below zero still closes
				// the dialog.
				if (count.intValue() <= 0) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void dismissProgressDialogNow() {
		try {
			if (mProgressDialog != null) {
				count.set(0);
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
