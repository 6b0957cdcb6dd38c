/* Stand-in for Baidu location SDK's LocationClientOption (the location SDK is served by no registry): how a
 * LocationClient locates. Only the address choice changes the stand-in's fix (city and address are filled in
 * when setIsNeedAddress(true) or setAddrType("all")); the coordinates are returned as configured whatever the
 * coordinate type, and one fix is delivered whatever the scan span. */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    boolean openGps;
    String coorType;
    int scanSpan;
    String addrType;
    boolean needAddress;
    LocationMode locationMode = LocationMode.Hight_Accuracy;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    boolean wantsAddress() {
        return needAddress || "all".equals(addrType);
    }
}
