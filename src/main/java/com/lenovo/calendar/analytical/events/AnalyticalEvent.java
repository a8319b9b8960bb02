package com.lenovo.calendar.analytical.events;

import android.database.Cursor;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for parsed events, holding the record, SMS link and loose extras. A smsId of 0 or less
 * means no linked SMS.
 */
public class AnalyticalEvent {

    private long recordId;
    private String dataSource;
    private long dataCreateTime;
    private Map<String, String> extras;
    private String json;

    private long smsId;
    private boolean mistake;

    private int hasAlarm;

    /** Columns of the reminder row: StartDate, alarm_time (ahead-time index), SkipCount (travel type), card_reminders. */
    protected long startDate;
    protected int aheadTimeIndex;
    protected int travelType;
    protected int reminders;

    /**
     * Fills the event from the cursor's current row (the first row when the cursor is not on one):
     * the columns, and the extras from data2's "data", which is JSON text or a nested object.
     */
    protected void readRow(Cursor c) {
        if (c.isBeforeFirst()) {
            c.moveToFirst();
        }
        recordId = c.getLong(c.getColumnIndex("_id"));
        smsId = c.getLong(c.getColumnIndex("sms_id"));
        hasAlarm = c.getInt(c.getColumnIndex("HasAlarm"));
        mistake = "is_mistake".equals(c.getString(c.getColumnIndex("data1")));
        startDate = c.getLong(c.getColumnIndex("StartDate"));
        aheadTimeIndex = c.getInt(c.getColumnIndex("alarm_time"));
        travelType = c.getInt(c.getColumnIndex("SkipCount"));
        reminders = c.getInt(c.getColumnIndex("card_reminders"));
        json = c.getString(c.getColumnIndex("data2"));
        try {
            JSONObject data = new JSONObject(json).optJSONObject("data");
            extras = toMap(data != null ? data : new JSONObject(new JSONObject(json).getString("data")));
        } catch (JSONException | NullPointerException e) {
            extras = null;
        }
    }

    public long getId() {
        return recordId;
    }

    /** For trips: the departure, the row's StartDate. */
    public long getDepartureTime() {
        return startDate;
    }

    public int getAheadTimeIndex() {
        return aheadTimeIndex;
    }

    public int getTravelType() {
        return travelType;
    }

    /** For trips: the route search's mode for the travel type, 1 driving, 2 public transport. */
    public int getRouteParam() {
        return travelType + 1;
    }

    /**
     * Returns null for a null object. Insertion order is kept, and every value is stored as its
     * optString form.
     */
    public static Map<String, String> toMap(JSONObject object) {
        if (object == null)
            return null;
        Map<String, String> extras = new LinkedHashMap<String, String>();
        Iterator iterator = object.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            extras.put(key, object.optString(key));
        }
        return extras;
    }

    public int getHasAlarm() {
        return hasAlarm;
    }

    public void setHasAlarm(int hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setDataCreateTime(long dataCreateTime) {
        this.dataCreateTime = dataCreateTime;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> data) {
        this.extras = data;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getSmsId() {
        return smsId;
    }

    public void setSmsId(long smsId) {
        this.smsId = smsId;
    }

    public boolean isMistake() {
        return mistake;
    }

    public void setMistake(boolean mistake) {
        this.mistake = mistake;
    }


    /**
     * Returns null both when there is no map and when the key is absent.
     */
    public String getExtra(String key) {
        return getExtras() != null && getExtras().containsKey(key) ? getExtras().get(key) : null;
    }

}
