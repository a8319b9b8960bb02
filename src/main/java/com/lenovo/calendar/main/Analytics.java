package com.lenovo.calendar.main;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The screens' front for the Umeng statistics: page resumes and events with their sub-events. */
public class Analytics {
    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    /** Reports eventId once per sub-event, the sub-event as the value of the eventId key. */
    public static void onEvent(Context context, String eventId, List<String> subEvents) {
        if (subEvents == null || subEvents.isEmpty()) {
            MobclickAgent.onEvent(context, eventId);
            return;
        }
        for (String subEvent : subEvents) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(eventId, subEvent);
            MobclickAgent.onEvent(context, eventId, map);
        }
    }
}
