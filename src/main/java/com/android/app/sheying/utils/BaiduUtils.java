/*
 * Static helpers for a Baidu map. One fits the view to the bounding box of a set of points after a
 * short delay, one adds an icon marker and returns it, and two overloads re-center the map from a
 * LatLng or from latitude and longitude strings.
 */
package com.android.app.sheying.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

public class BaiduUtils {

	/**
	 * 根据标注点调整百度地图的显示范围
	 * */
	public static void changeZoom(final MapView mMapView,
			List<LatLng> mLatLngs) {
		if (mLatLngs != null && mLatLngs.size() > 0) {
			// The extremes are seeded so the first point sets all four values. A single point
			// gives a zero-size box.
			double maxLo = -Double.MAX_VALUE;
			double maxLa = -Double.MAX_VALUE;
			double minLo = Double.MAX_VALUE;
			double minLa = Double.MAX_VALUE;
			for (LatLng latlng : mLatLngs) {
				double lo = latlng.longitude;
				double la = latlng.latitude;
				if (maxLo < lo)
					maxLo = lo;
				if (maxLa < la)
					maxLa = la;
				if (minLo > lo)
					minLo = lo;
				if (minLa > la)
					minLa = la;
			}
			try {
				// 设置地图比例尺
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				// The box is built from its south-west and north-east corners. For example, points
				// (30, 121.5) and (31, 120) give corners (30, 120) and (31, 121.5).
				builder.include(new LatLng(minLa, minLo));
				builder.include(new LatLng(maxLa, maxLo));
				final LatLngBounds bounds = builder.build();
				// The bounds are applied 500 ms later on the view's message queue. A failure there
				// is caught and printed inside the runnable.
				mMapView.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							mMapView.getMap().setMapStatus(
									MapStatusUpdateFactory
											.newLatLngBounds(bounds));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static Marker addMarkerOptions(BaiduMap mBaiduMap,LatLng latlng,int draw) {
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(draw);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions  marker = new MarkerOptions().position(latlng).icon(bitmap);
		// Each added marker's latitude and longitude are printed to standard output.
		System.out.println(latlng.latitude + ":" + latlng.longitude);
		// 在地图上添加Marker，并显示
		return (Marker) mBaiduMap.addOverlay(marker);
	}

	
	/**设置百度地图中心点**/
	public static void setBaiduCenter(BaiduMap mBaiduMap,LatLng mLatLng){
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mLatLng));
	}
	
	/**设置百度地图中心点**/
	public static void setBaiduCenter(BaiduMap mBaiduMap,String latStr,String lonStr){
		// Both strings must be non-null and non-empty. Any other non-numeric text makes
		// parseDouble throw NumberFormatException, which is not caught here.
		if (latStr!=null&&lonStr!=null&&!"".equals(latStr)&&!"".equals(lonStr)) {
			double lat = Double.parseDouble(latStr);
			double lon = Double.parseDouble(lonStr);
			LatLng mLatLng = new LatLng(lat, lon);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mLatLng));
		}
	}
}
