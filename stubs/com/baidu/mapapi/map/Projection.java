/* Stand-in for Baidu map SDK's Projection (the map SDK is served by no registry): turns a LatLng into the pixel of the
 * MapView where it is drawn, with a Web-Mercator projection at the map's centre and zoom (256 px world at zoom 0). */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = scale(map.zoom);
        double x = (worldX(point.longitude) - worldX(map.center.longitude)) * scale + map.view.getWidth() / 2.0;
        double y = (worldY(point.latitude) - worldY(map.center.latitude)) * scale + map.view.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    /** Pixels of the whole world at this zoom. */
    static double scale(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /** 0..1 from west to east. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** 0..1 from north to south. */
    static double worldY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
