package com.amap.api.location;

/** AMap location SDK stand-in: the request's options, which the stand-in's one-shot fix ignores. */
public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public void setLocationMode(AMapLocationMode mode) { }
    public void setOnceLocation(boolean once) { }
    public void setNeedAddress(boolean needAddress) { }
}
