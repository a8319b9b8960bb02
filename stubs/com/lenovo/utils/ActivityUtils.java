/*
 * Stand-in for the device UI library's ActivityUtils: init(Activity) prepares an activity's window
 * for that system's own UI; this host has none, so there is nothing to prepare.
 */
package com.lenovo.utils;

import android.app.Activity;

public class ActivityUtils {
    public static void init(Activity activity) {
    }
}
