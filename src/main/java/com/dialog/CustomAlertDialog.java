/*
 * Builds a dialog from one fixed layout. The Builder only stores what its setters are given, and
 * create() fills the layout in one pass, hiding every panel that has nothing to show. The middle
 * panel holds either the single-choice list or the caller's view, and the list wins when both are
 * set. setButton wires each button and reports whether it is shown; those two results decide the
 * divider and the button bar. Each create() or show() call makes a new dialog.
 */
package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.myapi.R;

/**
 * 自定义对话框：标题、内容、自定义View或单选列表、确定/取消按钮；空的标题、内容或按钮文字不显示。
 * 按钮回调which为BUTTON_POSITIVE(-1)/BUTTON_NEGATIVE(-2)，回调后关闭；单选条目回调which为位置，不关闭
 */
public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Context context) {
		super(context, R.style.CustomDialog);
	}

	public static class Builder {
		private Context context;
		private boolean cancelable = true;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private View view;
		private String[] items;
		/**
		 * -1 means no row starts checked. Any value from 0 up is passed to setItemChecked.
		 */
		private int checkedItem = -1;
		private DialogInterface.OnClickListener itemListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setSingleChoiceItems(String[] items, int checkedItem,
				DialogInterface.OnClickListener listener) {
			this.items = items;
			this.checkedItem = checkedItem;
			this.itemListener = listener;
			return this;
		}

		public CustomAlertDialog create() {
			// The dialog is created first so the item and button listeners can capture it and hand
			// it back as their DialogInterface.
			final CustomAlertDialog dialog = new CustomAlertDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_advance, null);
			if (TextUtils.isEmpty(title)) {
				layout.findViewById(R.id.title_panel).setVisibility(View.GONE);
			} else {
				((TextView) layout.findViewById(R.id.title_message)).setText(title);
			}
			if (TextUtils.isEmpty(message)) {
				layout.findViewById(R.id.contentPanel).setVisibility(View.GONE);
			} else {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			}
			FrameLayout custom = (FrameLayout) layout.findViewById(R.id.custom);
			if (items != null) {
				ListView listView = new ListView(context);
				listView.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_custom_list_item_radio, items));
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				if (checkedItem >= 0) {
					listView.setItemChecked(checkedItem, true);
				}
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						if (itemListener != null) {
							itemListener.onClick(dialog, position);
						}
					}
				});
				custom.addView(listView);
			} else if (view != null) {
				custom.addView(view);
			} else {
				layout.findViewById(R.id.customPanel).setVisibility(View.GONE);
			}
			boolean positive = setButton(dialog, (TextView) layout.findViewById(R.id.button1), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			boolean negative = setButton(dialog, (TextView) layout.findViewById(R.id.button2), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			// The divider appears only when both buttons show, and the whole bar hides when
			// neither does.
			layout.findViewById(R.id.view_divider_left).setVisibility(positive && negative ? View.VISIBLE : View.GONE);
			layout.findViewById(R.id.buttonPanel).setVisibility(positive || negative ? View.VISIBLE : View.GONE);

			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);
			// The width is 85% of the screen width using integer math: a 1080-pixel screen gives
			// 1080 * 85 / 100 = 918. The height follows the content.
			dialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 85 / 100,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			return dialog;
		}

		private boolean setButton(final CustomAlertDialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null or empty label hides the button and returns false, and no listener is
			// attached.
			if (TextUtils.isEmpty(text)) {
				button.setVisibility(View.GONE);
				return false;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is optional; the dialog is dismissed either way.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
			return true;
		}

		/**
		 * Same as create() followed by show(). The returned dialog lets the caller dismiss it
		 * later.
		 */
		public CustomAlertDialog show() {
			CustomAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
