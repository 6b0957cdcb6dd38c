/*
 * Compound title bar that inflates a layout with left, center and right slots, each holding a text
 * view and an image view. The XML attributes or the public setters make a slot's views visible.
 * Click listeners are attached only to slots that are already visible. So text or images must be
 * set before listeners are registered, or the registration is silently dropped. Left and right
 * clicks go to the surrounding containers; center clicks go to the center views themselves.
 */
package com.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.myapi.R;

public class TitleBar extends LinearLayout {
	private static final String TAG = "CNavigationBar";

	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	public static final int IMAGE = 3;
	public static final int TEXT = 4;

	public static final int ClickType_LEFT_TEXT = 1;
	public static final int ClickType_LEFT_IMAGE = 2;
	public static final int ClickType_CENTER_TEXT = 3;
	public static final int ClickType_CENTER_IMAGE = 4;
	public static final int ClickType_RIGHT_TEXT = 5;
	public static final int ClickType_RIGHT_IMAGE = 6;

	private TextView tvLeft;
	private TextView btnCenter;
	private TextView tvRight;

	private ImageView ivLeft;
	private ImageButton ibCenter;
	private ImageView ivRight;

	private LinearLayout llLeft, llRight;

	/**
	 * Ignores defStyle and reads no XML attributes, so every slot keeps whatever visibility the
	 * inflated layout gives it.
	 */
	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.custom_titlebar, this);
		tvLeft = (TextView) findViewById(R.id.tv_titlebar_left);
		btnCenter = (TextView) findViewById(R.id.btn_titlebar_center);
		tvRight = (TextView) findViewById(R.id.tv_titlebar_right);
		ivLeft = (ImageView) findViewById(R.id.iv_titlebar_left);
		ibCenter = (ImageButton) findViewById(R.id.ib_titlebar_center);
		ivRight = (ImageView) findViewById(R.id.iv_titlebar_right);
		llLeft = (LinearLayout) findViewById(R.id.ll_left);
		llRight = (LinearLayout) findViewById(R.id.ll_right);
	}

	/**
	 * A missing image attribute yields 0, which hides the left and right images. A missing text
	 * attribute yields null, which leaves that text view untouched. Any exception is printed and
	 * swallowed, so a failure partway skips the remaining setters.
	 */
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		try {
			TypedArray attributes = context.obtainStyledAttributes(attrs,
					R.styleable.TitleBar);
			String leftText = attributes.getString(R.styleable.TitleBar_leftText);
			int leftImage = attributes.getResourceId(R.styleable.TitleBar_leftImage, 0);
			String centerText = attributes.getString(R.styleable.TitleBar_centerText);
			int centerImage = attributes.getResourceId(R.styleable.TitleBar_centerImage, 0);
			String rightText = attributes.getString(R.styleable.TitleBar_rightText);
			int rightImage = attributes.getResourceId(R.styleable.TitleBar_rightImage, 0);
			// The values are already held in locals, so the array can be recycled before the
			// setters run.
			attributes.recycle();

			this.setLeftText(leftText);
			this.setRightText(rightText);
			this.setCenterText(centerText);
			this.setLeftImage(leftImage);
			this.setRightImage(rightImage);
			this.setCenterImage(centerImage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param is_Text
	 *            类型 文本OR图片
	 * @param aligh
	 *            位置
	 * @param oc
	 *            监听器
	 */
	@Deprecated
	public void setOnItemclickListner(int is_Text, int aligh,
			OnClickListener oc) {
		// Maps the old text-or-image plus alignment pair onto the click-type constants, for
		// example TEXT with RIGHT becomes ClickType_RIGHT_TEXT (5). A null listener or an
		// unmatched value does nothing here, unlike the two-argument form.
		if (oc != null) {
			if (TEXT == is_Text) {
				switch (aligh) {
				case LEFT:
					setOnItemclickListner(ClickType_LEFT_TEXT, oc);
					break;
				case CENTER:
					setOnItemclickListner(ClickType_CENTER_TEXT, oc);
					break;
				case RIGHT:
					setOnItemclickListner(ClickType_RIGHT_TEXT, oc);
					break;
				default:
					break;
				}
			} else if (IMAGE == is_Text) {
				switch (aligh) {
				case LEFT:
					setOnItemclickListner(ClickType_LEFT_IMAGE, oc);
					break;
				case CENTER:
					setOnItemclickListner(ClickType_CENTER_IMAGE, oc);
					break;
				case RIGHT:
					setOnItemclickListner(ClickType_RIGHT_IMAGE, oc);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * @category 点击事件
	 * @param clickType
	 *            点击填写类型
	 * @param oc
	 */
	public void setOnItemclickListner(int clickType, OnClickListener oc) {
		try {
			// The visibility check makes this depend on call order: registering before the
			// matching setText or setImage leaves no listener. Unknown types fall through to
			// default and are ignored.
			switch (clickType) {
			case ClickType_LEFT_TEXT:
				if (tvLeft.getVisibility() == View.VISIBLE)
					llLeft.setOnClickListener(oc);
				break;
			case ClickType_LEFT_IMAGE:
				if (ivLeft.getVisibility() == View.VISIBLE)
					llLeft.setOnClickListener(oc);
				break;
			case ClickType_CENTER_TEXT:
				if (btnCenter.getVisibility() == View.VISIBLE)
					btnCenter.setOnClickListener(oc);
				break;

			case ClickType_CENTER_IMAGE:

				if (ibCenter.getVisibility() == View.VISIBLE)
					ibCenter.setOnClickListener(oc);
				break;
			case ClickType_RIGHT_TEXT:

				// This is the only case that clears an existing listener, by setting null on the
				// right container when the right text is not visible.
				if (tvRight.getVisibility() == View.VISIBLE) {
					llRight.setOnClickListener(oc);
				} else {
					llRight.setOnClickListener(null);
				}

				break;
			case ClickType_RIGHT_IMAGE:

				if (ivRight.getVisibility() == View.VISIBLE)
					llRight.setOnClickListener(oc);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setLeftImage(int ResImageId) {
		// Resource id 0 means no image, so the view is removed from layout rather than left empty.
		if (ResImageId == 0)
			ivLeft.setVisibility(View.GONE);
		else {
			ivLeft.setVisibility(View.VISIBLE);
			ivLeft.setImageResource(ResImageId);
		}
	}

	/**
	 * @category controller the visibility of rightIimage
	 * @param ResImageId
	 */
	public void setRightImage(int ResImageId) {
		if (ResImageId == 0)
			ivRight.setVisibility(View.GONE);
		else {
			ivRight.setVisibility(View.VISIBLE);
			ivRight.setImageResource(ResImageId);
		}
	}

	/**
	 * @category 设置中间图片
	 * @param ResImageId
	 */
	private void setCenterImage(int ResImageId) {
		// Unlike the side images, 0 leaves the current visibility unchanged. The drawable is set
		// as the background, not the image source.
		if (ResImageId != 0) {
			ibCenter.setVisibility(View.VISIBLE);
			ibCenter.setBackgroundResource(ResImageId);
		}
	}

	/**
	 * @category 设置左边文字
	 * @param string
	 */
	public void setLeftText(String string) {

		// Null keeps the current text and visibility. An empty string still makes the view
		// visible.
		if (string != null) {
			tvLeft.setVisibility(View.VISIBLE);
			Log.i(TAG, "leftText--->" + string);
			tvLeft.setText(string);
		}
	}

	/**
	 * @category 设置右边文字
	 * @param string
	 */
	public void setRightText(String string) {
		if (string != null) {
			tvRight.setVisibility(View.VISIBLE);
			// Only the right text also reveals its container, which is where the right click
			// listener is attached.
			llRight.setVisibility(View.VISIBLE);
			tvRight.setText(string);
		}
	}

	/**
	 * @category 设置中间文字
	 * @param string
	 */
	public void setCenterText(String string) {
		if (string != null) {
			btnCenter.setVisibility(View.VISIBLE);
			Log.i(TAG, "centerText--->" + string);
			btnCenter.setText(string);
		}
	}

	public void setRightStatus(boolean isable) {
		// A disabled llRight no longer performs clicks, so the right listener stops firing until
		// this is called with true.
		tvRight.setEnabled(isable);
		ivRight.setEnabled(isable);
		llRight.setEnabled(isable);
	}

	/**
	 * Gives callers the right container itself, bypassing the visibility checks of
	 * setOnItemclickListner.
	 */
	public LinearLayout getLlRight() {
		return llRight;
	}

}
