package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

/** AMap search SDK stand-in: a keyword searched within a city. */
public class InputtipsQuery {
    final String keyword;
    final String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    public void setLocation(LatLonPoint point) { }
    public void setCityLimit(boolean limit) { }
}
