package com.amap.api.services.route;

/** AMap search SDK stand-in: a public-transport path, its length in metres and time in seconds. */
public class BusPath {
    final float distance;
    final long duration;

    BusPath(float distance, long duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public float getDistance() { return distance; }
    public long getDuration() { return duration; }
}
