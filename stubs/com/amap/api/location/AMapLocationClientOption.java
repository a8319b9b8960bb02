package com.amap.api.location;

/** Stand-in for the AMap location SDK (not served): the location request options. */
public class AMapLocationClientOption {
    boolean onceLocation;

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }
}
