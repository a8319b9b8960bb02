package com.amap.api.services.route;

/** AMap search SDK stand-in: walking routes, which the stand-in never searches. */
public class WalkRouteResult {
}
