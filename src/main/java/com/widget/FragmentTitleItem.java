/*
 * A LinearLayout that inflates a title item layout holding a name text, an icon and a second icon
 * that getRedImageView returns, and centers it. Text size, normal and pressed colors, text, normal
 * and pressed icon resources and icon visibility come from the FragmentTitleItem styleable
 * attributes, each falling back to its field default. The constructor applies the normal look;
 * setPressedStatus then switches the text color and icon background between the normal and pressed
 * pairs.
 */
package com.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.myapi.R;
import com.utils.DeviceUtil;

public class FragmentTitleItem extends LinearLayout {

	private TextView titleName = null;
	private ImageView imageIcon = null,redIcon = null;
	private int defNameSize = 0;
	private int nameNormalColor = Color.BLACK,namePressedColor = Color.BLACK;
	private String nameValue = "";
	private int iconNormalRes = R.drawable.app_launcher,iconPressedRes= R.drawable.app_launcher;
	private boolean isShowIcon = true;

	public FragmentTitleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = View.inflate(context,R.layout.custom_fragment_viewpager_title_item, null);
		addView(view);
		setGravity(Gravity.CENTER);
		titleName = (TextView) view.findViewById(R.id.title_item_name);
		imageIcon = (ImageView) view.findViewById(R.id.title_item_icon);
		redIcon = (ImageView) view.findViewById(R.id.title_item_red_icon);
		// The default is 14 dp in pixels, used only when the nameSize attribute is absent.
		defNameSize = DeviceUtil.dip2px(context,14);
		TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.FragmentTitleItem);
		defNameSize = types.getDimensionPixelSize(R.styleable.FragmentTitleItem_nameSize, defNameSize);
		nameNormalColor = types.getColor(R.styleable.FragmentTitleItem_nameNormalColor, nameNormalColor);
		namePressedColor = types.getColor(R.styleable.FragmentTitleItem_namePressedColor, namePressedColor);
		// When the attribute is absent this is null, and setText then shows empty text.
		nameValue = types.getString(R.styleable.FragmentTitleItem_nameValue);
		iconNormalRes = types.getResourceId(R.styleable.FragmentTitleItem_iconNormalBg, iconNormalRes);
		iconPressedRes = types.getResourceId(R.styleable.FragmentTitleItem_iconPressedBg, iconPressedRes);
		isShowIcon = types.getBoolean(R.styleable.FragmentTitleItem_isShowIcon, isShowIcon);
		// Recycling comes after every read, since the TypedArray must not be used once recycled.
		types.recycle();
		initData();
	}

	private void initData(){
		titleName.setText(nameValue);
		titleName.setTextColor(nameNormalColor);
		// The size is already in pixels, so COMPLEX_UNIT_PX stops it being scaled again.
		titleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, defNameSize);
		// The icon is set as a background, not as the image source.
		imageIcon.setBackgroundResource(iconNormalRes);
		if(isShowIcon){
			imageIcon.setVisibility(View.VISIBLE);
		}else{
			imageIcon.setVisibility(View.GONE);
		}
		setBackgroundDrawable(null);
	}
	
	public void setPressedStatus(boolean isPressed){
		if(isPressed){
			titleName.setTextColor(namePressedColor);
			imageIcon.setBackgroundResource(iconPressedRes);
		}else{
			titleName.setTextColor(nameNormalColor);
			imageIcon.setBackgroundResource(iconNormalRes);
		}
	}

	public ImageView getRedImageView(){
		return redIcon;
	}
	
}
