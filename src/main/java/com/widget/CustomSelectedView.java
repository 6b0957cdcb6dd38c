/*
 * A TextView that works as a dropdown header. A click shows a PopupWindow below it holding a
 * content view the caller supplies, and the text color and right-hand arrow switch between a
 * closed look and an open look to match. The popup is built once, on the first click, from
 * whatever setPopupView stored, so the content view, height and dimming choice must be set before
 * then. While the popup shows, the host Activity's window can be dimmed through DialogUtils. Any
 * dismissal, whether from dissPop or a tap outside, runs the dismiss listener, which resets the
 * alpha to 1 and restores the closed look.
 */
package com.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.myapi.R;
import com.utils.DeviceUtil;
import com.utils.DialogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class CustomSelectedView extends TextView {

	private Context mContext;
	private CustomSelectedView topButton;
	public HashMap<String, LinkedHashMap<String, String>> data = new HashMap<String,LinkedHashMap<String,String>>();
	protected PopupWindow popup = null;
	/**
	 * A value of zero or less means the popup takes half the window height.
	 */
	private int popupH = 0;
	private int downRes_down = R.drawable.icon_right_down;
	private int downRes_up = R.drawable.icon_right_up;
	private int color_down = Color.parseColor("#5d5d5d");
	private int color_up = Color.parseColor("#ff4130");
	private View popupView;
	private Activity mActivity = null;
	/**
	 * Holds the last decoded arrow so setEnabled can put it back after disabling.
	 */
	private BitmapDrawable draw;
	public boolean isOpen = false;
	private boolean isBlack = true;

	/**
	 * 设置文字颜色
	 * 
	 * @param colorUp
	 *            下拉方块激活的颜色
	 * @param colorDown
	 *            下拉方块默认的颜色
	 */
	public void setTextColor(int colorUp, int colorDown) {
		// Only the closed color is applied here; the open color shows on the next updateDrawable
		// call made while the popup is showing.
		color_down = colorDown;
		color_up = colorUp;
		setTextColor(color_down);
	}

	/**
	 * 设置图片的资源 </br> 注意这里使用的地方 drawable-mdpi|hdpi... 请自行导入适当的图片
	 * 
	 * @param colorUp
	 *            上拉方块的图片
	 * @param colorDown
	 *            下拉方块的图片
	 */
	public void setArrowsRes(int colorUp, int colorDown) {
		// updateDrawable applies the new resources according to whether the popup is showing right
		// now.
		downRes_down = colorDown;
		downRes_up = colorUp;
		updateDrawable();
	}

	/**
	 * Runs from the constructor after topButton is assigned, because every call here goes through
	 * topButton; the padding values are raw pixels.
	 */
	private void initView(final Context c) {
		setPadding(10, 0, 15, 0);
		setTextColor(color_down);
		draw = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
				getResources(), downRes_down));
		topButton.setCompoundDrawablesWithIntrinsicBounds(null, null, draw,
				null);
		topButton.setGravity(Gravity.CENTER);
		topButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every click goes through initPopupWindow, which reuses the existing popup and
				// shows it again.
				initPopupWindow(c);
			}
		});
	}
	
	public void dissPop(String str) {
		// A null or empty string keeps the current text; the dismissal then restores the closed
		// look through the dismiss listener.
		if(!TextUtils.isEmpty(str)) setText(str);
		if(popup != null) popup.dismiss();
	}

	/**
	 * The view is used only when the popup is first created, so calling this after the first click
	 * has no effect on the existing popup.
	 */
	public void setPopupView(View view,Activity a){
		popupView = view;
		mActivity = a;
	}
	
	public void setPopupView(View view,int h,Activity a,boolean mIsBlack){
		popupView = view;
		popupH = h;
		mActivity = a;
		isBlack = mIsBlack;
	}
	
	/**
	 * Lazily builds the popup once at full window width and shows it below this view. Dimming
	 * happens before the popup is shown, and the arrow is updated after it.
	 */
	@SuppressLint("NewApi")
	public void initPopupWindow(Context c) {
		try {
			if (popup == null) {
				popup = new PopupWindow(mContext);
				popup.setWidth(DeviceUtil.getWindowWidth(mContext));
				popup.setBackgroundDrawable(new BitmapDrawable());
				popup.setFocusable(true);
				popup.setOutsideTouchable(true);
				if(popupH > 0){
					popup.setHeight(popupH);
				}else{
					// With no explicit height, a window 1920 px tall gives a popup 960 px tall.
					int h = DeviceUtil.getWindowHeight(mContext) / 2;
					popup.setHeight(h);
				}
				if(popupView != null)popup.setContentView(popupView);
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						isOpen = false;
						DialogUtils.setAlpha(mActivity, 1f);
						updateDrawable();
					}
				});
			}
			// With isBlack false nothing is dimmed, but the dismiss listener still sets the alpha
			// back to 1.
			if(isBlack)DialogUtils.setAlpha(mActivity, 0.5f);
			popup.showAsDropDown(topButton, 0, 5);
			// This must run after showAsDropDown, so that isShowing is true and the open color and
			// arrow are chosen.
			updateDrawable();
		} catch (Exception e) {
			// A failure is only printed; the popup may then stay hidden, with the arrow unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the open or closed color and arrow from popup.isShowing() and decodes a fresh bitmap
	 * on each call.
	 */
	public void updateDrawable() {
		if (popup != null && popup.isShowing()) {
			setTextColor(color_up);
			draw = new BitmapDrawable(getResources(), BitmapFactory
					.decodeResource(getResources(), downRes_up));
			topButton.setCompoundDrawablesWithIntrinsicBounds(null, null, draw,
					null);
		} else {
			setTextColor(color_down);
			draw = new BitmapDrawable(getResources(), BitmapFactory
					.decodeResource(getResources(), downRes_down));
			topButton.setCompoundDrawablesWithIntrinsicBounds(null, null, draw,
					null);
		}
	}

	/**
	 * Expects the popup to exist, which happens only after the first click.
	 */
	protected void dismiss() {
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}

	public CustomSelectedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// topButton must be set before initView, which dereferences it.
		topButton = this;
		initView(mContext);
	}

	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling removes the arrow. Enabling restores the last decoded one, which keeps the
		// bounds set earlier by setCompoundDrawablesWithIntrinsicBounds.
		if (!enabled) {
			topButton.setCompoundDrawables(null, null, null, null);
		} else {
			if (draw != null) {
				topButton.setCompoundDrawables(null, null, draw, null);
			}
		}
	}
}
