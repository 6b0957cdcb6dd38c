/* Stand-in for Baidu map SDK's BitmapDescriptor (the map SDK is served by no registry): the picture of a marker,
 * kept as the app's drawable resource and drawn by the MapView that shows the marker. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
