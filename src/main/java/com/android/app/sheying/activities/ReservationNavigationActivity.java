/*
 * Shows shops on a Baidu map and tracks the device position on it. initView reads the
 * "locationShops" list from the launching intent. For each entry it builds a ShopInfo and adds a
 * marker that carries the ShopInfo in its extra bundle, then fits the zoom to all the points.
 * Clicking a marker centres the map and opens an info window whose button calls showDaoh with that
 * marker's position. InitLocation starts a LocationClient that pushes fixes to the map; onStop
 * stops it and onRestart resumes it.
 */
package com.android.app.sheying.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.app.ch.R;
import com.android.app.sheying.bean.ShopInfo;
import com.android.app.sheying.utils.BaiduMarkerWindow;
import com.android.app.sheying.utils.BaiduUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

public class ReservationNavigationActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout lineView;
	private View fatherView;
	private BaiduMap baiduMap;
	private MapView mapView;
	private BaiduMarkerWindow baiduMarkerWindow;
	private LocationClient mLocationClient;
	/**
	 * Replaced by the intent extra in initView, and becomes null when the launching intent has no
	 * "locationShops" extra.
	 */
	private ArrayList<HashMap<String,Object>> locationshops=new ArrayList<HashMap<String,Object>>();

	@Override
	public void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reservation_navigation);
		initView();
	}


	private void initView() {
		try{
			lineView = (LinearLayout) this.findViewById(R.id.lineView);
			fatherView=findViewById(R.id.fatherView);
			mapView = (MapView) this.findViewById(R.id.bmapView);
			mapView.showZoomControls(false);
			baiduMap = mapView.getMap();
			// Location display must be enabled for the setMyLocationData calls in the location
			// listener to be drawn.
			baiduMap.setMyLocationEnabled(true);
			baiduMarkerWindow = BaiduMarkerWindow.getBaiduMarkerWindow(this);
			
			
			Intent i=getIntent();
			if(i!=null){
				// Unchecked cast of the serialized list; a missing extra yields null, which
				// initShopLocation skips.
				locationshops=(ArrayList<HashMap<String, Object>>) i.getSerializableExtra("locationShops");
				initShopLocation(locationshops);
			}
			
			baiduMap.setOnMarkerClickListener(new ResourceOnMarkerClickListener());
			
			

			this.findViewById(R.id.navLayout).setOnClickListener(this);
			
			// Runs last, so an exception earlier in initView (such as a bad coordinate string)
			// leaves location tracking unstarted.
			InitLocation();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Each shop becomes one marker, and every marker position goes into points so the final zoom
	 * covers all of them; a null list adds nothing.
	 */
	private void initShopLocation(ArrayList<HashMap<String, Object>> shops) {
		if(shops!=null){
			ArrayList<LatLng> points=new ArrayList<LatLng>();
			for(HashMap<String, Object> shop:shops){
					final ShopInfo info=new ShopInfo();
					info.fromHashMap(shop);
					String latStr=info.getLatitude();
					String lngStr=info.getLongitude();
					// Missing or empty coordinates default to 0, e.g. latitude "" with longitude
					// "116.4" gives LatLng(0, 116.4); a non-numeric string throws
					// NumberFormatException, which ends the loop and the rest of initView.
					double lat=0,lng=0;
					if(latStr!=null&&!"".equals(latStr)){
						lat=Double.parseDouble(latStr);
					}//if_info latStr
					if(lngStr!=null&&!"".equals(lngStr)){
						lng=Double.parseDouble(lngStr);
					}//if_info lngStr
					LatLng l=new LatLng(lat, lng);
					Marker maker=BaiduUtils.addMarkerOptions(baiduMap, l, R.drawable.position);
					Bundle bundle=new Bundle();
					// Stored under "info" so onMarkerClick can read back the shop for the clicked
					// marker.
					bundle.putSerializable("info", info);
					maker.setExtraInfo(bundle);
					points.add(l);
			}//for
			// 地图的显示范围调整到这些餐厅
			BaiduUtils.changeZoom(mapView, points);
		}//if
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.navLayout:
			this.finish();
			break;
		default:
			break;
		}
	}
	public class ResourceOnMarkerClickListener implements
	BaiduMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			Bundle bundle = marker.getExtraInfo();
			final LatLng latlng=marker.getPosition();
			if (bundle != null&&latlng!=null) {
				final ShopInfo info = (ShopInfo) bundle
						.getSerializable("info");
				if (info != null) {

					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
					baiduMap.animateMapStatus(u);

					// Any window already showing is dismissed before the new one is shown, so at
					// most one info window is visible.
					baiduMarkerWindow = BaiduMarkerWindow
							.getBaiduMarkerWindow(ReservationNavigationActivity.this);
					if (baiduMarkerWindow != null
							&& baiduMarkerWindow.isShow()) {
						baiduMarkerWindow.dismiss();
					}
					baiduMarkerWindow.showInfoWindowList(fatherView, baiduMap, mapView, latlng,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The position is captured as final so the window button
									// navigates to the clicked marker.
									showDaoh(latlng);
								}
							}, info);

				}// if_info
			}// if_bundle
			// Returns false in every case, whether or not a window was shown.
			return false;
		}
	}// ResourceMarkOnclick
	
	@Override
	protected void onStop() {
		if(mLocationClient!=null){
			mLocationClient.stop();
		}
		// Location updates stop in onStop and start again in onRestart.
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(mLocationClient!=null){
			// Resumes the updates that onStop halted; the null check covers a failure in initView
			// before InitLocation ran.
			mLocationClient.start();
		}
	}
	/**
	 * 初始化定位相关代码
	 */
	private void InitLocation() {

		// Built on the application context; the listener below writes each non-null fix to
		// baiduMap while mapView exists.
		mLocationClient = new LocationClient(this.getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if(location!=null){
					if(mapView!=null){
					MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
					baiduMap.setMyLocationData(locData);
					}//if_mapView
				}//if_location
			}
		});

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setIsNeedAddress(true);

		mLocationClient.setLocOption(option);
		// The isStarted check avoids issuing a second start on a client that is already running.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}
	/**
	 * Shows str as a long toast; any exception from the toast call is printed rather than thrown.
	 */
	public void logMsg(String str) {
		try {
			Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG)
			.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
