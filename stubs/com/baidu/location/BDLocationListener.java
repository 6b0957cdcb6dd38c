/* Stand-in for Baidu location SDK's BDLocationListener (the location SDK is served by no registry). */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
