package com.amap.api.services.route;

import java.util.List;

/** AMap search SDK stand-in: the public-transport paths found. */
public class BusRouteResult {
    private final List<BusPath> paths;

    BusRouteResult(List<BusPath> paths) { this.paths = paths; }

    public List<BusPath> getPaths() { return paths; }
}
