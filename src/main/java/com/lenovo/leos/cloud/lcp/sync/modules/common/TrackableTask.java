/*
 * Base for tasks that report a finish event to the track service, carrying the task's result, time
 * cost and change count. start resolves the track type first, taking it from the problem resolver
 * or building a default; a subclass later calls notifyFinish to send the event. Tracking stays off
 * unless a subclass overrides isTrackEvent to return true.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.ProblemResolver;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.TrackUtil;

public abstract class TrackableTask implements Task {

    /**
     * Stays null when isTrackEvent is false, which makes notifyFinish skip tracking.
     */
    protected String trackType;

    protected ProgressListener progressListener;

    protected ProblemResolver problemResolver;

    public static final String TAG = "TrackableTask";

    @Override
    public void start() {
        resolveTrackType();
    }

    protected void resolveTrackType() {
        if (isTrackEvent()) {
            // 获取外界配置的type
            if (problemResolver != null) {
                // A non-null answer must be a String or the cast throws ClassCastException.
                Object configuredType = problemResolver.resolve(PROBLEM_RESOVLER_TRACK_TYPE, null);
                if (configuredType != null) {
                    trackType = (String) configuredType;
                }
            }
            // 外界未配置或配置为null，则采用默认type
            if (TextUtils.isEmpty(trackType)) {
                trackType = buildDefaultTrackType();
            }
        }
    }

    private String buildDefaultTrackType() {
        return TrackUtil.buildDefaultTrackType(getDefaultTrackType());
    }

    /**
     * Sends only after start has resolved a type; calling this before start leaves trackType null
     * and nothing is sent.
     */
    protected void notifyFinish() {
        if (!TextUtils.isEmpty(getTrackType())) {
            if (isTrackEvent()) {
                trackEvent();
            }
        }
    }

    public void trackEvent() {
        LcpConfigHub.init().getTrackService()
                .trackTaskEvent(trackType, getResult(), (int) getTimeCost(), getChangeNumber());
        LogUtil.devDebug(TAG, "track task finish:" + trackType + ",result:" + getResult() + ",timeCost:"
                + getTimeCost() + ",changeNumber:" + getChangeNumber());
    }

    protected String getTrackType() {
        return trackType;
    }

    /**
     * Default false keeps every subclass that does not override it untracked.
     */
    protected boolean isTrackEvent() {
        return false;
    }

    protected String getDefaultTrackType() {
        return "";
    }

    protected int getChangeNumber() {
        return 0;
    }

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void setProblemResolver(ProblemResolver problemResolver) {
        this.problemResolver = problemResolver;
    }

    public static final String PROBLEM_RESOVLER_TRACK_TYPE = "PROBLEM_RESOVLER_TRACK_TYPE";
}
