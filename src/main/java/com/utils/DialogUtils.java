/*
 * Static helpers that build and show dialogs with CustomAlertDialog.Builder: two-button confirm
 * dialogs, a date-time picker placed inside such a dialog, single-choice and multi-choice lists,
 * and a PopupWindow that restores the activity window's alpha when dismissed. Most helpers take
 * the caller's listeners and return the dialog or builder after showing it. Where no cancel action
 * is given, the shared cancelLis only dismisses. The multi-choice list keeps its checked values in
 * a set local to each call and hands it to ManyCheckedListener only on the positive button.
 * Helpers that wrap their work in try/catch print the error and return null or nothing.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.android.myapi.R;
import com.dialog.CustomAlertDialog;
import com.dialog.timeView.CustomDateTimePicker;
import com.dialog.timeView.CustomDateTimePicker.DateTimeOnClickListener;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*******************************************************************************
 * 描 述：dialog工具
 ******************************************************************************/
public class DialogUtils {

	public static final String dialog_title = "";

	/**
	 * Shared listener with no state, used as the negative button by several helpers below.
	 */
	public static OnClickListener cancelLis = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * The popup is focusable and closes on outside touches. It never dims the window itself; on
	 * dismiss it only sets alpha back to 1, undoing any dimming the caller applied with setAlpha.
	 */
	public static PopupWindow createPopupView(final Activity mContext,
			View view, int w, int h) {

		PopupWindow popup = new PopupWindow(mContext);
		BitmapDrawable bitmap = new BitmapDrawable();
		popup.setBackgroundDrawable(bitmap);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setHeight(h);
		popup.setWidth(w);
		if (view != null) {
			popup.setContentView(view);
		}
		popup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setAlpha(mContext, 1);
			}
		});
		return popup;

	}

	/**
	 * An alpha of 1 makes the window fully opaque and lower values make it see-through. A null
	 * activity is ignored.
	 */
	public static void setAlpha(Activity activity, float value) {
		if (activity != null) {
			android.view.WindowManager.LayoutParams lp = activity.getWindow()
					.getAttributes();
			lp.alpha = value;
			activity.getWindow().setAttributes(lp);
		}
	}

	/**
	 * 显示时间控件对话框
	 */
	public static void showDataTimeDialog(final Activity activity,
			final DateTimeOnClickListener dateTimeOnClickListener) {
		// Uses the current time and passes the type string unchanged to the picker.
		showDataTimeDialog(activity, dateTimeOnClickListener, new Date(),
				"YMDSFM");
	}

	public static void showDataTimeDialog(final Activity activity,
			final DateTimeOnClickListener dateTimeOnClickListener,
			Date defaultDate, String type) {
		try {
			if (defaultDate == null) {
				defaultDate = new Date();
			}
			final CustomDateTimePicker timePicker = new CustomDateTimePicker(
					activity);
			// The picker's view becomes the dialog content and cancelLis is the negative button.
			// The caller's listener receives the picker's time only when the positive button is
			// pressed.
			DialogUtils.showDialog(activity, "设置日期时间",
					timePicker.showDialog(defaultDate, type), "设置", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dateTimeOnClickListener.onClick(timePicker
									.getTime());
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static CustomAlertDialog showDialog(Context context, String title,
			String message, String okStr, String noStr,
			android.content.DialogInterface.OnClickListener okListen,
			android.content.DialogInterface.OnClickListener noListen) {
		// Same dialog with cancelling allowed.
		return showDialog(context, title, message, okStr, noStr, okListen,
				noListen, true);
	}

	public static CustomAlertDialog showDialog(Context context, String title,
			String message, String okStr, String noStr,
			android.content.DialogInterface.OnClickListener okListen,
			android.content.DialogInterface.OnClickListener noListen,
			boolean iscance) {
		// Stays null if building or showing throws, so callers must handle a null result.
		CustomAlertDialog dialog = null;
		try {
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
					context);
			builder.setCancelable(iscance);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(okStr, okListen);
			builder.setNegativeButton(noStr, noListen);

			dialog = builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}

	public static CustomAlertDialog showDialog(final Activity activity,
			View view) {
		// Empty title and button texts with no confirm listener; the negative button still
		// dismisses through cancelLis.
		return showDialog(activity, "", view, "", "", null);
	}

	public static CustomAlertDialog showDialog(final Activity activity,
			String title, View view, String confirm, String cancle,
			OnClickListener confirmLs) {
		final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				activity);
		CustomAlertDialog dialog = builder.setTitle(title)
				.setPositiveButton(confirm, confirmLs)
				.setNegativeButton(cancle, cancelLis).setView(view).show();
		return dialog;
	}

	public static void showSingleDialog(Context context, final List<String> data,
			String title, int defaultIndex, final SingleClickListener listener) {
		// A null or empty list shows nothing. The listener acts only as the item click listener;
		// useOperation is not called here.
		int size = data == null ? 0 : data.size();
		if(data != null && size > 0){
			showSingleChoiceDialog(context, title, data, defaultIndex, listener);
		}
	}
	
	
	
	/**
	 * Both buttons share onBottomLis, so the caller tells them apart by the which argument.
	 */
	public static CustomAlertDialog.Builder showSingleChoiceDialog(Context activity,
			String title, List<String> data, int defaultIndex,
			OnClickListener onItemLis, OnClickListener onBottomLis) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				activity);
		builder.setTitle(title);
		// data must not be null here. defaultIndex chooses the item shown checked at first.
		builder.setSingleChoiceItems(data.toArray(new String[data.size()]),
				defaultIndex, onItemLis);
		builder.setPositiveButton("确定", onBottomLis);
		builder.setNegativeButton("取消", onBottomLis);
		builder.show();
		return builder;
	}

	public static CustomAlertDialog.Builder showSingleChoiceDialog(Context activity,
			String title, List<String> data, int defaultIndex,
			OnClickListener onItemLis) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				activity);
		builder.setTitle(title);
		builder.setSingleChoiceItems(data.toArray(new String[data.size()]),
				defaultIndex, onItemLis);
		// Only a cancel button; a choice is reported solely through onItemLis.
		builder.setNegativeButton("取消", cancelLis);
		builder.show();
		return builder;
	}

	public static CustomAlertDialog.Builder showSingleChoiceDialogOk(Context activity,
			String title, List<String> data, int defaultIndex,
			OnClickListener onItemLis, OnClickListener okLis) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				activity);
		builder.setTitle(title);
		builder.setSingleChoiceItems(data.toArray(new String[data.size()]),
				defaultIndex, onItemLis);
		// Only an OK button, so leaving the dialog depends on its cancelable setting.
		builder.setPositiveButton("确定", okLis);
		builder.show();
		return builder;
	}

	public static CustomAlertDialog.Builder showManyChoiceDialog(Context activity,
			String title, List<String> data, String okStr, String noStr,
			final ManyCheckedListener onItemLis) {
		// Holds the checked strings for this one dialog. Duplicate strings in data share one
		// entry, so checking one duplicate marks every copy as checked when rows are redrawn.
		final Set<String> result = new HashSet<String>();
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				activity);

		ListView mListView = new ListView(activity);

		// The ListView tracks no checks itself; the check state lives in result.
		mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(activity,
				R.layout.dialog_custom_list_item_check, data) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Recycled rows get their check mark back from result instead of from the reused
				// view.
				if (view instanceof CheckedTextView) {
					((CheckedTextView) view).setChecked(result.contains(getItem(position)));
				}
				return view;
			}
		};

		mListView.setAdapter(mAdapter);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (view instanceof CheckedTextView) {
							CheckedTextView check = (CheckedTextView) view;
							// Flips the row's mark, then adds or removes its value to match.
							if (check.isChecked()) {
								check.setChecked(false);
							} else {
								check.setChecked(true);
							}
							Object ob = parent.getItemAtPosition(position);
							if (ob instanceof String) {
								String value = (String) ob;
								if (check.isChecked()) {
									result.add(value);
								} else {
									result.remove(value);
								}
							}
						}
					}
				});
		// Both buttons dismiss first. Only the positive button passes the live result set to the
		// callback.
		OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int action) {
				dialog.dismiss();
				if (action == DialogInterface.BUTTON_POSITIVE) {
					onItemLis.callBack(result);
				}
			}
		};

		builder.setTitle(title);
		builder.setView(mListView);
		builder.setPositiveButton(okStr, listener);
		builder.setNegativeButton(noStr, listener);
		builder.show();
		return builder;
	}

	/**
	 * Receives the set of checked strings from showManyChoiceDialog.
	 */
	public static interface ManyCheckedListener {
		public void callBack(Set<String> checkedItems);
	}

	/**
	 * A click listener with an extra useOperation callback for a chosen item's text.
	 */
	public interface SingleClickListener extends
			DialogInterface.OnClickListener {
		public void useOperation(String item);
	}

}
