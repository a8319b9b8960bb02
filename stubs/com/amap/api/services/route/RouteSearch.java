package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

/**
 * AMap route search stand-in (maps are an outside service): one path along the straight line
 * between the points, timed at 40 km/h by car and 20 km/h by public transport, handed to the
 * listener on the main thread with code 1000.
 */
public class RouteSearch {
    private static final float DRIVE_SPEED = 40000f / 3600;
    private static final float BUS_SPEED = 20000f / 3600;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);
        void onDriveRouteSearched(DriveRouteResult result, int errorCode);
        void onWalkRouteSearched(WalkRouteResult result, int errorCode);
        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        float distance() {
            float[] result = new float[1];
            Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), result);
            return result[0];
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
                List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class BusRouteQuery {
        final FromAndTo fromAndTo;

        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) { }

    public void setRouteSearchListener(OnRouteSearchListener listener) { this.listener = listener; }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        float d = query.fromAndTo.distance();
        final DriveRouteResult result = new DriveRouteResult(
                Collections.singletonList(new DrivePath(d, (long) (d / DRIVE_SPEED))));
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDriveRouteSearched(result, 1000);
            }
        });
    }

    public void calculateBusRouteAsyn(BusRouteQuery query) {
        float d = query.fromAndTo.distance();
        final BusRouteResult result = new BusRouteResult(
                Collections.singletonList(new BusPath(d, (long) (d / BUS_SPEED))));
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onBusRouteSearched(result, 1000);
            }
        });
    }
}
