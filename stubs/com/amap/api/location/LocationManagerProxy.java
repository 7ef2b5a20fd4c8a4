// Stand-in for AMap's LocationManagerProxy: there is no positioning device, so it delivers only the fixes handed to setFix().
package com.amap.api.location;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
    private static LocationManagerProxy instance;
    private static AMapLocation fix;

    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private boolean gpsEnabled = true;

    private LocationManagerProxy() {
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) instance = new LocationManagerProxy();
        return instance;
    }

    /**
     * The device's current fix (null: no fix). It goes at once to every listener registered with requestLocationData,
     * and to listeners registered later, when they register.
     */
    public static void setFix(AMapLocation location) {
        List<AMapLocationListener> targets;
        synchronized (LocationManagerProxy.class) {
            fix = location;
            if (location == null || instance == null) return;
            synchronized (instance) {
                targets = new ArrayList<>(instance.listeners);
            }
        }
        for (AMapLocationListener l : targets) l.onLocationChanged(location);
    }

    /** The current fix, or null. */
    public static synchronized AMapLocation getFix() {
        return fix;
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        if (listener == null) return;
        AMapLocation current;
        synchronized (this) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }
        current = getFix();
        Log.i("LocationManagerProxy", "request " + provider + " every " + minTime + " ms / " + minDistance + " m, fix " + (current != null));
        if (current != null) listener.onLocationChanged(current);
    }

    public synchronized void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public synchronized void setGpsEnable(boolean enable) {
        gpsEnabled = enable;
    }

    public synchronized boolean isGpsEnabled() {
        return gpsEnabled;
    }

    /** Drops every listener; the next getInstance makes a new proxy. */
    public void destory() {
        synchronized (LocationManagerProxy.class) {
            synchronized (this) {
                listeners.clear();
            }
            if (instance == this) instance = null;
        }
    }
}
