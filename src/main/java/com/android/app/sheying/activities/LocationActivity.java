/*
 * Shows a Baidu map in one of two modes, chosen by whether the intent carries a "location"
 * message. In view mode it centres on that message's coordinates and drops a marker. In pick mode
 * it starts a LocationClient that reports fixes to dbListen. Each fix rebuilds mMsg. The right
 * title text "确定" then hands mMsg to the location callback held by DemoContext. The map view's
 * resume, pause and destroy calls are forwarded from the activity lifecycle.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.app.ch.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.widget.TitleBar;

import io.rong.app.DemoContext;
import io.rong.message.LocationMessage;

public class LocationActivity extends BaseActivity {
	// 定义地图控件
	private MapView mMapView;
	// 定义地图对象
	private BaiduMap mBaiduMap;
	// 定位相关类
	public BDLocationListener dbListen;
	/**
	 * Created only in pick mode and left null in view mode, which is why onDestroy checks it
	 * before stopping.
	 */
	private LocationClient mLocClient;
	/**
	 * Counts the fixes that have moved the camera so far, so only the first three recentre the
	 * map.
	 */
	private int locationNum = 0;
	// 需要发送的位置消息
	LocationMessage mMsg;

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_location);
		mMapView = (MapView) findViewById(R.id.bmapView);
		// 获取地图控件引用
		mBaiduMap = mMapView.getMap();
		// 获取传递过来的地址信息
		if (this.getIntent().hasExtra("location"))
			mMsg = this.getIntent().getParcelableExtra(
					"location");
		// mMsg is set here only from the intent extra, so a non-null value means another user's
		// location is being viewed.
		if (mMsg != null) // 说明是查看别人的位置信息，屏蔽标题右侧的内容。
		{
			titleBar.setRightText("");
			// 定义Maker坐标点
			LatLng point = new LatLng(mMsg.getLat(), mMsg.getLng());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
			// Both updates are animated: first the zoom to two levels below the maximum, then the
			// pan to the point.
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap
					.getMaxZoomLevel() - 2f));
			mBaiduMap.animateMapStatus(u);
			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.locationbg);
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().position(point).icon(
					bitmap);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(option);
		} else {
			titleBar.setRightText("确定");
			titleBar.setOnItemclickListner(TitleBar.ClickType_RIGHT_TEXT, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// mMsg stays null until the first fix arrives. Tapping before then reports
					// failure and keeps the activity open. After a success the callback is cleared
					// so it cannot fire twice.
					if (mMsg != null) {
						DemoContext.getInstance().getLastLocationCallback()
								.onSuccess(mMsg);
						DemoContext.getInstance().setLastLocationCallback(null);
						finish();

					} else {
						DemoContext.getInstance().getLastLocationCallback()
								.onFailure("定位失败");
					}
				}
			});
			// 开启定位图层
			mBaiduMap.setMyLocationEnabled(true);
			// 定位初始化
			mLocClient = new LocationClient(this);
			// dbListen is assigned in the constructor, which runs before onMyCreate, so a non-null
			// listener is registered here.
			mLocClient.registerLocationListener(dbListen);
			LocationClientOption option = new LocationClientOption();
			/***************** 设置定位参数 ***********************/

			option.setOpenGps(true);// 是否打开GPS
			option.setCoorType("bd09ll");
			// 设置返回值的坐标类型。
			option.setScanSpan(1000); // 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
			option.setAddrType("all");
			// 返回的定位结果包含地址信息
			option.setIsNeedAddress(true);
			// 返回的定位结果包含地址信息

			mLocClient.setLocOption(option);
			// With a scan span of 1000 ms, fixes keep arriving until onDestroy stops the client.
			mLocClient.start();
		}
	}

	public LocationActivity() {
		dbListen = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				try {
					// Fixes that arrive after the map view is gone, or null fixes, are dropped.
					if (location == null || mMapView == null) {

						return;
					}
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(location.getRadius())
							// 此处设置开发者获取到的方向信息，顺时针0-360
							.direction(100)
							.latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();
					mBaiduMap.setMyLocationData(locData);

					// Every fix overwrites mMsg, so confirming sends the most recent position
					// along with its address string and static-map URL.
					mMsg = LocationMessage.obtain(location.getLatitude(),
							location.getLongitude(), location.getAddrStr(),
							Uri.parse(getLocationUrl(location
									.getLongitude() + "", location
									.getLatitude() + "")));
					// 前三次定位时把地图移到当前位置
					if (locationNum < 3) {
						// After three fixes the camera is left where it is, and later fixes only
						// move the location dot.
						locationNum++;
						LatLng ll = new LatLng(location.getLatitude(),
								location.getLongitude());
						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLng(ll);
						mBaiduMap
								.animateMapStatus(MapStatusUpdateFactory
										.zoomTo(mBaiduMap.getMaxZoomLevel() - 3f));
						mBaiduMap.animateMapStatus(u);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * 拼接静态地图的路径
	 * 
	 * @param longitude
	 *            经度
	 * @param latude
	 *            纬度
	 * @return
	 */
	public static String getLocationUrl(String longitude, String latude) {
		// Longitude is placed before latitude. For example, ("116.4", "39.9") gives
		// markers=116.4,39.9.
		String value = "http://api.map.baidu.com/staticimage?zoom=17&markers=%s,%s";
		return String.format(value, longitude, latude);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// mMapView is used without a null check, so onMyCreate must have run.
		mMapView.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

}
