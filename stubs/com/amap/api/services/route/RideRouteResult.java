package com.amap.api.services.route;

/** AMap search SDK stand-in: cycling routes, which the stand-in never searches. */
public class RideRouteResult {
}
