/*
 * Parses an air-quality JSON string into a PM value, an AQI value and a time in seconds. The
 * fields stay 0 when the input is null, has no "p" object, or fails to parse.
 */
package com.lenovo.calweather.data;

import com.lenovo.calweather.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AirInfo {
    
    private int valuePM;
    
    private int valueAQI;
    
    private long time; // in seconds
    
    public AirInfo(){
        
    }
    
    public AirInfo(String airInfoJSON){
        try {
            if (airInfoJSON != null) {
                JSONObject airJSON = new JSONObject(airInfoJSON);
                if (airJSON.has("p")) {
                    JSONObject valuesJSON = airJSON.getJSONObject("p");
                    valuePM = valuesJSON.getInt("p1");
                    valueAQI = valuesJSON.getInt("p2");
                    // The epoch milliseconds are divided by 1000 to match the seconds unit of
                    // time, so 1,500,000,000,000 ms is stored as 1,500,000,000.
                    time = TimeUtils.parseToEpochMillis(valuesJSON.getString("p9"), "yyyyMMddHHmm") / 1000;
                }
            }
        } catch (JSONException e) {
            // The error is only printed; fields read before it keep their values, so a missing
            // "p2" leaves valuePM set and valueAQI at 0.
            e.printStackTrace();
        }
    }

    public int getValuePM() {
        return valuePM;
    }

    public void setValuePM(int valuePM) {
        this.valuePM = valuePM;
    }

    public int getValueAQI() {
        return valueAQI;
    }

    public void setValueAQI(int valueAQI) {
        this.valueAQI = valueAQI;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
    
}
