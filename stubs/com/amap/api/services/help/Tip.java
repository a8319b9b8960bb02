package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

/** AMap search SDK stand-in: one place found for a keyword. */
public class Tip {
    private final LatLonPoint point;

    public Tip(LatLonPoint point) { this.point = point; }

    public LatLonPoint getPoint() { return point; }
}
