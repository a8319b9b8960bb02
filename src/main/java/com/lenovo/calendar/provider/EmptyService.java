package com.lenovo.calendar.provider;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Does nothing; LeCalendarProvider keeps it started while a change broadcast is pending, so the
 * process is not taken for idle before the broadcast goes out.
 */
public class EmptyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
