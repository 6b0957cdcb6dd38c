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

/**
 * Attribute lookups use raw styleable indexes, so they must match the order of entries in
 * R.styleable.FragmentTitleItem.
 */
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
		// The default text size of 14dp is converted to px and applied with COMPLEX_UNIT_PX.
		defNameSize = DeviceUtil.dip2px(context,14);
		TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.FragmentTitleItem);
		defNameSize = types.getDimensionPixelSize(0, defNameSize);
		nameNormalColor = types.getColor(1, nameNormalColor);
		namePressedColor = types.getColor(2, namePressedColor);
		// Null when the attribute is absent.
		nameValue = types.getString(3);
		iconNormalRes = types.getResourceId(5, iconNormalRes);
		iconPressedRes = types.getResourceId(6, iconPressedRes);
		isShowIcon = types.getBoolean(4, isShowIcon);
		types.recycle();
		initData();
	}

	private void initData(){
		titleName.setText(nameValue);
		titleName.setTextColor(nameNormalColor);
		titleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, defNameSize);
		imageIcon.setBackgroundResource(iconNormalRes);
		if(isShowIcon){
			imageIcon.setVisibility(View.VISIBLE);
		}else{
			imageIcon.setVisibility(View.GONE);
		}
		// Clears any background set from XML.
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
