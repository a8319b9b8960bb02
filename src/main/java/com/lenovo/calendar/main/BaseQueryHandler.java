package com.lenovo.calendar.main;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

/** AsyncQueryHandler whose insert and delete may start after a delay in milliseconds. */
public class BaseQueryHandler extends AsyncQueryHandler {
    private final Handler handler = new Handler();

    public BaseQueryHandler(Context context) {
        super(context.getContentResolver());
    }

    public void startInsert(final int token, final Object cookie, final Uri uri, final ContentValues values, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startInsert(token, cookie, uri, values);
            }
        }, delay);
    }

    public void startDelete(final int token, final Object cookie, final Uri uri, final String where,
            final String[] args, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDelete(token, cookie, uri, where, args);
            }
        }, delay);
    }
}
