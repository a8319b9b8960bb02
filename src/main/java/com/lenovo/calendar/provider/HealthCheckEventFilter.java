/*
 * Turns a health-check record whose JSON sits in the data2 value into reminder columns, and finds
 * an existing reminder row it duplicates. fillFromJson unwraps the nested JSON, copies the agent
 * and address, parses the start time through SmsDateParser, settles a missing year, and fixes type
 * 10 with a one-hour alarm. findMatchingEvent then searches the reminder table by the StartDate
 * and from_location that fillFromJson wrote.
 */
package com.lenovo.calendar.provider;

import android.content.ContentValues;
import com.lenovo.smsparser.utils.SmsDateParser;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.analytical.events.HealthCheckEvent;
import com.lenovo.calendar.reminder.AlertPreferenceHelp;
import com.lenovo.calendar.util.Logger;

/**
 * <p>体检事件过滤器</p>
 */
public class HealthCheckEventFilter extends EventFilter {
    private Context context;
    private static final String TAG = "HealthCheckFilter";
    private static final String PARAM_DATA = "data";

    public HealthCheckEventFilter(Context context) {
        this.context = context;
    }

    @Override
    public boolean fillFromJson(ContentValues values) {
        if (!values.containsKey("data2")) {
            return false;
        }
        final String dataJson = values.getAsString("data2");
        try {
            JSONObject jObj = new JSONObject(dataJson);
            // data2 holds an object whose "data" field is itself a JSON string, hence the second
            // parse.
            jObj = new JSONObject(jObj.getString(PARAM_DATA));

            final String agent = jObj.optString("hc_agent");
            values.put("from_location",
                    TextUtils.isEmpty(agent) ? "" : agent);
            // save address
            final String location = jObj.optString("hc_address");
            values.put("to_location",
                    TextUtils.isEmpty(location) ? "" : location);

            String startTime = jObj.optString("hc_start_date_time");

            if (TextUtils.isEmpty(startTime)) {
                Logger.debug(TAG, "yykkmm no startTime");
                return false;
            }

            // parseDateTime signals failure with -1, which is mapped to null and rejected below.
            long parsed = SmsDateParser.parseDateTime(startTime, 0);
            Date date = parsed == -1 ? null : new Date(parsed);
            if (date == null) {
                Logger.debug(TAG, "yykkmm time parse failed, startTime:"
                        + startTime);
                return false;
            }

            values.put("StartDate", toAlarmMillis(date));
            // Type 10 is one of the one-off types that CalendarProvider's markAlarmEvents marks
            // only on the start day.
            values.put("type", 10);
            values.put("HasAlarm", 1);
            values.put("alarm_time", AlertPreferenceHelp.ONE_HOUR);
            values.put("card_reminders", 3);
            values.put("alarm_type", 0);
            final String title = TextUtils.isEmpty(agent) ? "" : agent;
            values.put("Title", title);
            return true;
        } catch (JSONException e) {
            Logger.debug(TAG, "yykkmm json failed:" + dataJson);
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    /**
     * Only a year of 1970 or earlier is replaced. A date at most 60 days ahead keeps the current
     * year, and one further ahead moves back a year. A date that has already passed moves to next
     * year only if that is at most 60 days away. For example, on 20 Dec a date of 5 Jan becomes
     * next year's 5 Jan, while on 1 Jun a date of 1 Dec becomes last year's. Seconds and
     * milliseconds are always zeroed.
     */
    private static long toAlarmMillis(Date date) {
        long dateTime = date.getTime();
        Calendar calendar = Calendar.getInstance();
        long curTime = calendar.getTimeInMillis();

        int curYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(dateTime);

        // if year field is missing or unknown, pick a year near the current one
        if (calendar.get(Calendar.YEAR) <= 1970) {
            calendar.set(Calendar.YEAR, curYear);
            if (calendar.getTimeInMillis() > curTime) {
                // if this date has not passed, check if it's more than 60 days ahead
                if (calendar.getTimeInMillis() - curTime >
                        60l * 86400l * 1000l) {
                    calendar.set(Calendar.YEAR, curYear - 1);
                } else {
                    calendar.set(Calendar.YEAR, curYear);
                }
            } else {
                calendar.set(Calendar.YEAR, curYear + 1);
                if (calendar.getTimeInMillis() - curTime >
                        60l * 86400l * 1000l) {
                    calendar.set(Calendar.YEAR, curYear);
                } else {
                    calendar.set(Calendar.YEAR, curYear + 1);
                }
            }
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        dateTime = calendar.getTimeInMillis();
        return dateTime;
    }

    @Override
    public AnalyticalEvent findMatchingEvent(SQLiteDatabase db, ContentValues values) {
        long start = values.getAsLong("StartDate");
        String agent = values.getAsString("from_location");
        String where = "StartDate=?" + " AND "
                + "from_location=?";
        String[] selectionArgs = new String[]{
                String.valueOf(start), String.valueOf(agent)
        };
        Cursor c = null;
        HealthCheckEvent event = null;
        try {
            c = db.query("reminder", null, where,
                    selectionArgs, null, null, null);
            if (c != null && c.getCount() > 0) {
                if (c.getCount() == 1) {
                    event = HealthCheckEvent.fromCursor(c);
                } else {
                    Logger.debug(TAG, "yykkmm find more than one matched train event, "
                            + "this should never happen, throw away");
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return event;
    }
}
