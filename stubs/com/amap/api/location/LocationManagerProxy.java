// Stand-in for AMap's LocationManagerProxy: there is no positioning device here, so no fix ever comes to a listener.
package com.amap.api.location;

import android.content.Context;
import android.util.Log;

public class LocationManagerProxy {
    private static LocationManagerProxy instance;

    private LocationManagerProxy() {
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) instance = new LocationManagerProxy();
        return instance;
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        Log.i("LocationManagerProxy", "request " + provider + " every " + minTime + " ms / " + minDistance + " m: no device");
    }

    public void removeUpdates(AMapLocationListener listener) {
    }

    public void setGpsEnable(boolean enable) {
    }

    /** The next getInstance makes a new proxy. */
    public void destory() {
        synchronized (LocationManagerProxy.class) {
            if (instance == this) instance = null;
        }
    }
}
