/* Stand-in for Baidu map SDK's BitmapDescriptorFactory (the map SDK is served by no registry). */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    /** A marker picture from a drawable resource of the app (any drawable: bitmap or shape). */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
