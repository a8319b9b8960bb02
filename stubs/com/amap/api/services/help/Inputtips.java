package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * AMap search SDK stand-in: looks "city keyword" up with the platform geocoder and hands the
 * places found to the listener on the main thread, with code 1000 (success) or 1804 (failure).
 */
public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) { this.listener = listener; }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<Tip>();
        int code = 1000;
        try {
            List<Address> found = new Geocoder(context).getFromLocationName(query.city + " " + query.keyword, 5);
            for (int i = 0; found != null && i < found.size(); i++) {
                tips.add(new Tip(new LatLonPoint(found.get(i).getLatitude(), found.get(i).getLongitude())));
            }
        } catch (Exception e) {
            code = 1804;
        }
        final int rCode = code;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetInputtips(tips, rCode);
            }
        });
    }
}
