/* Stand-in for Baidu map SDK's BaiduMap (the map SDK is served by no registry): the state of one MapView: centre and
 * zoom (starting at 39.915,116.404 zoom 12; zoom 3..19), the overlays and markers added, the my-location layer and
 * the marker click listener. A click on a marker's view in the MapView (tag = the Marker) reaches the listener. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;

    final MapView view;
    LatLng center = new LatLng(39.915, 116.404);
    float zoom = 12f;
    final List<Overlay> overlays = new ArrayList<Overlay>();
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    private OnMarkerClickListener markerClickListener;
    private final Projection projection = new Projection(this);

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay(this);
        overlays.add(overlay);
        if (overlay instanceof Marker) {
            view.addMarkerView((Marker) overlay);
        }
        return overlay;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            center = b.getCenter();
            int w = view.getWidth();
            int h = view.getHeight();
            if (w > 0 && h > 0) {
                double spanX = Projection.worldX(b.northeast.longitude) - Projection.worldX(b.southwest.longitude);
                double spanY = Projection.worldY(b.southwest.latitude) - Projection.worldY(b.northeast.latitude);
                double z = MAX_ZOOM;
                if (spanX > 0) {
                    z = Math.min(z, log2(w * 0.8 / (256 * spanX)));
                }
                if (spanY > 0) {
                    z = Math.min(z, log2(h * 0.8 / (256 * spanY)));
                }
                zoom = clampZoom((float) z);
            }
        }
        if (update.target != null) {
            center = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = clampZoom(update.zoom);
        }
        view.requestLayout();
        view.invalidate();
    }

    /** Same as setMapStatus: the stand-in does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return new MapStatus(center, zoom);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public Projection getProjection() {
        return projection;
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }
}
