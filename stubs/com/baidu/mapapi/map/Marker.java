/* Stand-in for Baidu map SDK's Marker (the map SDK is served by no registry): a point on the map. The MapView shows
 * each marker as a clickable child view (tag = the Marker) placed at its screen position; clicking that view is a
 * click on the marker and goes to the map's OnMarkerClickListener. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final LatLng position;
    final BitmapDescriptor icon;

    Marker(BaiduMap map, LatLng position, BitmapDescriptor icon) {
        super(map);
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }
}
