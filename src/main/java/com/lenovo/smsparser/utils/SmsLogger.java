package com.lenovo.smsparser.utils;

import android.util.Log;

/**
 * Log front end of the SDK; every line goes to logcat under the caller's tag.
 */
public class SmsLogger
{
    public static void debug(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg)
    {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg)
    {
        Log.e(tag, msg);
    }
}
