package com.amap.api.location;

/** AMap location SDK stand-in: receives the fix. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
