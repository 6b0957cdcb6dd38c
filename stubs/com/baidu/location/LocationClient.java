/* Stand-in for Baidu location SDK's LocationClient (the location SDK is served by no registry; the positioning
 * device is not rebuilt). start() delivers ONE fix, asynchronously on the main thread, to the listeners registered
 * at that moment; stop() before then cancels it. The fix comes from settings, the system properties
 * ch.location.latitude and ch.location.longitude (decimal degrees), ch.location.city and ch.location.address
 * (given only when the option asks for an address). When latitude or longitude is not set (or not a number) the
 * device has no fix and nothing is delivered. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = readFix();
            if (fix == null) {
                return;
            }
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(fix);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation readFix() {
        Double lat = number(System.getProperty("ch.location.latitude"));
        Double lng = number(System.getProperty("ch.location.longitude"));
        if (lat == null || lng == null) {
            return null;
        }
        BDLocation fix = new BDLocation();
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        if (option.wantsAddress()) {
            fix.setCity(System.getProperty("ch.location.city"));
            fix.setAddrStr(System.getProperty("ch.location.address"));
        }
        return fix;
    }

    private static Double number(String s) {
        if (s == null || s.trim().length() == 0) {
            return null;
        }
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
