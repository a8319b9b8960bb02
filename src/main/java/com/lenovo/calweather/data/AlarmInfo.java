package com.lenovo.calweather.data;

import org.json.JSONObject;

/**
 * One weather alarm of the {"w":[...]} JSON kept in CurrentConditions, kept as the server sent it.
 */
public class AlarmInfo {
    private final JSONObject json;

    public AlarmInfo(JSONObject json) {
        this.json = json;
    }
}
