/*
 * Builds the popup shown while a voice clip records. It inflates record_voice_pop and keeps the
 * root view and three of its children in public fields, so a caller can hide the right image and
 * swap the level image. The window is full width, as tall as its content, focusable and
 * transparent.
 */
package com.utils.voice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.myapi.R;

public class RecordPopupWindow extends PopupWindow {
	public View mMenuView;
	public ImageView record_pop_rightView;
	public RelativeLayout record_pop_leftView;
	public ImageView anim;
	AnimationDrawable animDrawable;

	public RecordPopupWindow(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the window's size comes only from setWidth and setHeight
		// below.
		mMenuView = inflater.inflate(R.layout.record_voice_pop, null);
		this.record_pop_rightView = (ImageView) mMenuView.findViewById(R.id.record_pop_rightimage);
		this.record_pop_leftView = (RelativeLayout) mMenuView.findViewById(R.id.record_pop_left);
		this.anim = (ImageView) mMenuView.findViewById(R.id.voice_anim);
		// The voice_anim view's background in the layout must be an AnimationDrawable, or this
		// cast throws while the popup is being built.
		this.animDrawable=(AnimationDrawable) anim.getBackground();// 动画

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}
}
