/* Stand-in for Baidu map SDK's Overlay (the map SDK is served by no registry): something on the map, with a Bundle
 * of the app's own data. */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    final BaiduMap map;
    private Bundle extraInfo;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}
