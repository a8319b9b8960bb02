package com.amap.api.services.route;

import java.util.List;

/** AMap search SDK stand-in: the driving paths found; the stand-in knows no taxi fares (0). */
public class DriveRouteResult {
    private final List<DrivePath> paths;

    DriveRouteResult(List<DrivePath> paths) { this.paths = paths; }

    public List<DrivePath> getPaths() { return paths; }
    public float getTaxiCost() { return 0; }
}
