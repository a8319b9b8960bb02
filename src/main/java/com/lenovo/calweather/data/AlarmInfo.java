package com.lenovo.calweather.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One weather alarm of the {"w":[...]} JSON kept in CurrentConditions: w5 type, w7 level, w9 text.
 */
public class AlarmInfo {
    private String type;
    private String level;
    private String content;

    public AlarmInfo(JSONObject json) throws JSONException {
        type = json.getString("w5");
        level = json.optString("w7");
        content = json.optString("w9");
    }
}
