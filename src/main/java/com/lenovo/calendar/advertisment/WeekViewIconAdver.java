/*
 * Holds one week-view icon advert: a start time, an end time and an icon name, stored as strings.
 * Gson converts the object to and from JSON, using the field names start_time, end_time and
 * adverIconName as keys. The time strings follow the pattern yyyy-MM-dd_HH:mm and are turned into
 * epoch milliseconds or a Julian day. Their wall-clock fields are read in the time zone from
 * PreferenceUtils.getTimeZone, and a string that fails to parse yields -1.
 */
package com.lenovo.calendar.advertisment;

import android.content.Context;

import com.google.gson.Gson;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.util.JulianCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class WeekViewIconAdver
{

    /**
     * Gson can build the object without a no-arg constructor, and fields missing from the JSON
     * stay null. A null jsonStr returns null.
     */
    public static WeekViewIconAdver getInstanceFromJson(String jsonStr)
    {

        Gson mGson = new Gson();
        return mGson.fromJson(jsonStr, WeekViewIconAdver.class);

    }

    /**
     * With Gson's default settings, null fields are left out of the output.
     */
    public String getJosonFromInstance()
    {
        Gson mGson = new Gson();
        return mGson.toJson(this, WeekViewIconAdver.class);
    }

    public WeekViewIconAdver(String start_time, String end_time, String adverIconName)
    {
        this.start_time = start_time;
        this.end_time = end_time;
        this.adverIconName = adverIconName;
    }

    private String start_time;
    private String end_time;
    private String adverIconName;

    public String getStart_time()
    {
        return start_time;
    }

    /**
     * Returns -1 when start_time cannot be parsed, so callers must check for it before comparing
     * times.
     */
    public long getStartTimeInMilli(Context mContext)
    {
        return parserTimeStrToMilli(mContext, getStart_time());
    }

    public long getEndTimeInMilli(Context mContext)
    {
        return parserTimeStrToMilli(mContext, getEnd_time());
    }

    public long getStartTimeInJulianDay(Context mContext)
    {
        return parserTimeStrToJulianDay(mContext, getStart_time());
    }

    public long getEndTimeInJulianDay(Context mContext)
    {
        return parserTimeStrToJulianDay(mContext, getEnd_time());
    }

    /**
     * The string is parsed in the device's default zone. Its year, month, day, hour and minute are
     * then copied into a Calendar for the preference zone, so "_09:30" means 09:30 in that zone
     * whatever the device's zone is.
     */
    private long parserTimeStrToMilli(Context mContext, String timeInString)
    {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm");
        Date mStartDate = null;
        // Parsing is lenient by default, so an out-of-range field such as minute 75 rolls over
        // into the next hour instead of failing.
        try {
            mStartDate = mSimpleDateFormat.parse(timeInString);
        } catch (ParseException mE) {
            mE.printStackTrace();
        }

        if (mStartDate == null)
            return -1;
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
        String tzID = PreferenceUtils.getTimeZone(mContext, null);
        TimeZone currentTz = TimeZone.getTimeZone(tzID);
        Calendar mStartCalendar = Calendar.getInstance(currentTz);
        // clear() zeroes seconds and milliseconds, which set(...) would otherwise leave at the
        // current moment's values.
        mStartCalendar.clear();
        // Date.getYear() counts from 1900, so 1900 is added back. Months are zero-based in both
        // Date and Calendar and pass through unchanged.
        mStartCalendar.set(mStartDate.getYear() + 1900, mStartDate.getMonth(), mStartDate.getDate(), mStartDate.getHours(), mStartDate.getMinutes());
        return mStartCalendar.getTimeInMillis();
    }

    private long parserTimeStrToJulianDay(Context mContext, String timeInString)
    {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm");
        Date mDate = null;
        try {
            mDate = mSimpleDateFormat.parse(timeInString);
        } catch (ParseException mE) {
            mE.printStackTrace();
        }

        if (mDate == null)
            return -1;
        String tzID = PreferenceUtils.getTimeZone(mContext, null);
        TimeZone currentTz = TimeZone.getTimeZone(tzID);
        Calendar mCalendar = Calendar.getInstance(currentTz);
        // The Calendar is not cleared first, so seconds and milliseconds keep the values of the
        // moment of the call.
        mCalendar.set(mDate.getYear() + 1900, mDate.getMonth(), mDate.getDate(), mDate.getHours(), mDate.getMinutes());
        // Returns -1 when parsing failed; otherwise the day number comes from
        // JulianCalendar.toJulianDay.
        return JulianCalendar.toJulianDay(mCalendar);
    }

    public void setStart_time(String start_time)
    {
        this.start_time = start_time;
    }

    public String getEnd_time()
    {
        return end_time;
    }


    public String getAdverIconName()
    {
        return adverIconName;
    }

    public void setAdverIconName(String adverIconName)
    {
        this.adverIconName = adverIconName;
    }

    public void setEnd_time(String end_time)
    {
        this.end_time = end_time;
    }

    @Override
    public String toString()
    {
        // Puts each of the three fields on its own line.
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append("start_time:" + this.start_time).
                append("\n").
                append("end_time:" + this.end_time).
                append("\n").append("adverIconName:" + adverIconName);
        return mStringBuilder.toString();
    }
}
