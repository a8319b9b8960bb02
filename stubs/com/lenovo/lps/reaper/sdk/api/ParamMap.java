package com.lenovo.lps.reaper.sdk.api;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Reaper SDK's event parameters: numbered slots plus extra key/values. */
public class ParamMap {
    private final Map<Integer, String[]> params = new HashMap<Integer, String[]>();
    private final Map<String, String> extraParams = new HashMap<String, String>();

    public void put(int index, String key, String value) {
        params.put(index, new String[]{key, value});
    }

    public void putExtra(String key, String value) {
        extraParams.put(key, value);
    }

    public void putExtras(Map<String, String> extras) {
        if (extras != null) {
            extraParams.putAll(extras);
        }
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }
}
