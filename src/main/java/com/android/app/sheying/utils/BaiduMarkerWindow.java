/*
 * Shows a shop info popup over a Baidu map through one shared instance whose view and PopupWindow
 * are static. getBaiduMarkerWindow must run before showInfoWindowList, isShow or any other use of
 * the popup. Each show fills the shop texts, wires the detail and navigation taps, measures the
 * view to size the popup, then shows it offset upward from the center of the parent's window.
 */
package com.android.app.sheying.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.app.ch.R;
import com.android.app.sheying.activities.ShopDetailActivity;
import com.android.app.sheying.bean.ShopInfo;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.utils.DeviceUtil;

public class BaiduMarkerWindow {

	private final String TAG = BaiduMarkerWindow.class.getSimpleName();
	private static BaiduMarkerWindow baiduMarkerWindow;
	private static View view;
	private static Activity activity;
	private static PopupWindow popupWindow;

	public static BaiduMarkerWindow getBaiduMarkerWindow(Activity context) {
		// The layout is inflated only once, with the first activity passed in. Later calls only
		// replace the activity used for resources and for starting the detail screen.
		if (baiduMarkerWindow == null) {
			view = View.inflate(context, R.layout.custom_baidu_info, null);
			popupWindow = new PopupWindow(view);
			popupWindow.setOutsideTouchable(true);
			baiduMarkerWindow = new BaiduMarkerWindow();
		}
		activity = context;
		return baiduMarkerWindow;
	}

	/**
	 * 在地图上方弹出店铺信息窗口
	 */
	public void showInfoWindowList(View fatherView, BaiduMap mBaiduMap,
			MapView mMapView, LatLng marker, View.OnClickListener navListener,
			ShopInfo shopInfo) {
		TextView shopName = (TextView) view.findViewById(R.id.shopName);
		shopName.setText(shopInfo.getSname());
		TextView shopAddress = (TextView) view.findViewById(R.id.shopAddress);
		shopAddress.setText(shopInfo.getSaddress());
		final String rid = shopInfo.getSid();
		 LinearLayout shopInfoRange = (LinearLayout) view.findViewById(R.id.shopInfoRange);	 
		 shopInfoRange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The shop's sid is passed under the extra key "rid".
				i.putExtra("rid", rid);
				i.setClass(activity, ShopDetailActivity.class);
				activity.startActivity(i);
			}
		});
		 LinearLayout shopNavRange = (LinearLayout) view.findViewById(R.id.shopNavRange);
		 shopNavRange.setOnClickListener(navListener);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A freshly inflated view with no parent has no layout params, so the default is full
		// width and wrap-content height.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lp);
		}
		int childMeasureWidth = 0;
		int childMeasureHeight = 0;
		// A parent spec of 0 means UNSPECIFIED with size 0. With MATCH_PARENT this gives an
		// unbounded width, so the view is measured at its natural content width.
		childMeasureWidth = ViewGroup.getChildMeasureSpec(0x00000000,
				0, lp.width);
		// A fixed positive height is measured exactly. Otherwise the height is unbounded, so the
		// popup matches the content height.
		if (lp.height > 0) {
			childMeasureHeight = View.MeasureSpec.makeMeasureSpec(lp.height,
					View.MeasureSpec.EXACTLY);
		} else {
			childMeasureHeight = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		view.measure(childMeasureWidth, childMeasureHeight);
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
		// The empty background, together with focusability and outside touch, lets touches outside
		// the popup and the back key close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);

		Point point = mBaiduMap.getProjection().toScreenLocation(marker);
		int x = point.x - 20;
		int y = point.y - height;
		int your_marker_height = 20;
		your_marker_height = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.position).getHeight();
		// 设置popuWindow显示位置
		if (DeviceUtil.getWindowWidth(activity) >= 1070) {
			your_marker_height = DeviceUtil.dip2px(activity, your_marker_height) - 50;
		} else {
			your_marker_height = DeviceUtil.dip2px(activity, your_marker_height) - 10;
		}
		// This assignment alone decides the offset passed below, whatever the bitmap and
		// screen-width branches set. If dip2px returns 140 for 70, the popup moves 130 px up.
		your_marker_height = DeviceUtil.dip2px(activity, 70) - 10;
		// With CENTER gravity, the negative y moves the popup up from the center of the window
		// holding fatherView. It is not placed at the marker's screen point.
		popupWindow.showAtLocation(fatherView, Gravity.CENTER, 0,
				-your_marker_height);// 需要指定Gravity，默认情况是center.
		popupWindow.update();
	}

	/**
	 * Throws NullPointerException if getBaiduMarkerWindow has never been called, because
	 * popupWindow is still null.
	 */
	public boolean isShow() {
		return popupWindow.isShowing();
	}
	
	public void dismiss(){
		if (popupWindow!=null&&popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
