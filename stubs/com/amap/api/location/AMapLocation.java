package com.amap.api.location;

/** Stand-in for the AMap location SDK (not served): one location fix with its city. */
public class AMapLocation {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;
    public static final int ERROR_CODE_FAILURE_PARSER = 4;
    private final int errorCode;
    private final String errorInfo;
    private final String city;
    private double latitude;
    private double longitude;

    AMapLocation(int errorCode, String errorInfo, String city) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.city = city;
    }

    AMapLocation(String city, double latitude, double longitude) {
        this(LOCATION_SUCCESS, "success", city);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }
}
