/* Stand-in for Baidu map SDK's MapStatus (the map SDK is served by no registry): the centre and zoom level the map
 * shows. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
