package com.amap.api.services.route;

/** AMap search SDK stand-in: a driving path, its length in metres and time in seconds. */
public class DrivePath extends BusPath {
    DrivePath(float distance, long duration) {
        super(distance, duration);
    }
}
