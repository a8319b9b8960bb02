package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * AMap location SDK stand-in: hands the platform's last known fix, with its city from the
 * platform geocoder, to the listener on the main thread; error 12 when there is no fix.
 */
public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }
    public void setLocationOption(AMapLocationClientOption option) { }

    public void startLocation() {
        AMapLocation result;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location fix = null;
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (fix == null || l.getTime() > fix.getTime())) fix = l;
            }
            if (fix == null) {
                result = new AMapLocation(12, "no location", 0, 0, null);
            } else {
                List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                String city = addresses == null || addresses.isEmpty() ? "" : addresses.get(0).getLocality();
                result = new AMapLocation(0, "", fix.getLatitude(), fix.getLongitude(), city == null ? "" : city);
            }
        } catch (Exception e) {
            result = new AMapLocation(12, e.toString(), 0, 0, null);
        }
        final AMapLocation location = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLocationChanged(location);
            }
        });
    }

    public void onDestroy() { listener = null; }
}
