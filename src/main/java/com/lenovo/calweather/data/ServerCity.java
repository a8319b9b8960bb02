/*
 * Plain holder for one city's server id, name, language, time zone and descriptor, read and
 * written only through getters and setters. It has no database or parsing code. Strings start as
 * null and the time zone as 0 until the setters are called.
 */
package com.lenovo.calweather.data;

public class ServerCity {
    private String mCityServerId; // city id from server
    private String mCityName;
    private String mCityNameLanguage; // locale like: zh-cn
    private int mTimeZone;
    
    
    /**
     * Unlike the preset table classes, this holds a descriptor string. It has no Cursor or
     * ContentValues mapping here.
     */
    private String mCityDescriptor;


    public int getmTimeZone() {
        return mTimeZone;
    }


    public void setmTimeZone(int mTimeZone) {
        this.mTimeZone = mTimeZone;
    }


    public String getmCityServerId() {
        return mCityServerId;
    }


    public void setmCityServerId(String mCityServerId) {
        this.mCityServerId = mCityServerId;
    }


    public String getmCityName() {
        return mCityName;
    }


    public void setmCityName(String mCityName) {
        this.mCityName = mCityName;
    }


    public String getmCityNameLanguage() {
        return mCityNameLanguage;
    }


    public void setmCityNameLanguage(String mCityNameLanguage) {
        this.mCityNameLanguage = mCityNameLanguage;
    }


    public String getmCityDescriptor() {
        return mCityDescriptor;
    }


    public void setmCityDescriptor(String mCityDescriptor) {
        this.mCityDescriptor = mCityDescriptor;
    }
    
    
}
