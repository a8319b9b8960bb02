package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * Stand-in for the Lenovo Reaper analytics SDK (not served by any registry): it keeps the
 * initialised/reporting state and the user id locally and sends nothing.
 */
public class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private boolean initialized;
    private boolean reportEnabled = true;
    private String userId;

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        initialized = true;
    }

    public void smartInitialize(Context context) {
        initialized = true;
    }

    public boolean isTrackerInitialized() {
        return initialized;
    }

    public String getApplicationToken() {
        return "";
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserId(String userId, String userIdType) {
        this.userId = userId;
    }

    public void trackEvent(String category, String action, String label, int value, ParamMap params) {
    }

    public void trackPause(Context context) {
    }

    public void trackResume(Context context) {
    }

    public void trackPagePause(String pageName) {
    }

    public void trackPageResume(String pageName) {
    }

    public void trackUserAction(String userActionName, String pageName) {
    }

    public void enableReport() {
        reportEnabled = true;
    }

    public void disableReport() {
        reportEnabled = false;
    }
}
