/*
 * Static helpers for reminder records: they build readable recurrence and alert-summary text,
 * compute the next birthday or monthly occurrence and a birthday age, and read and write reminder,
 * alarm and advertisement rows through the content resolver. Solar dates go through
 * java.util.Calendar and android.text.format.Time; lunar dates go through LunarCalendarUtil's
 * solarToLunar and lunarToSolar. The class keeps no state beyond its log tag. Alarm and
 * advertisement date strings use the "yyyy-MM-dd_HH:mm" pattern, and their fields are placed into
 * a calendar in the time zone given by PreferenceUtils. Advertisements are stored one row per
 * Julian day, and replaceAdvertisements deletes a message's rows before saving them again.
 */
package com.lenovo.calendar.reminder;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.calendar.R;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.provider.CalendarProviderContract.AdUris;
import com.lenovo.calendar.provider.CalendarProviderContract.CalendarUris;
import com.lenovo.calendar.provider.CalendarProviderContract.TodoUris;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;
import com.lenovo.calendar.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class ReminderUtils {
    private static final String TAG = "ReminderUtils";

    /**
     * Builds the label for a recurrence code, and each branch ends with the start's time of day.
     * Code 0 gives the full date with year and no prefix. Code 1 uses the daily string and code 2
     * the weekday string. Code 3 fills weekly_on_day with the weekday name, code 4 fills
     * monthly_on_day_count1 with an ordinal and a weekday, and code 5 fills monthly_on_day1 with
     * the day number. Any other value fills yearly1 with the month and day.
     */
    public static String getAlarmDescription(Context context, int alarmType,
            long startDate) {

        // Ordered Sunday to Saturday so that Time.weekDay, where 0 is Sunday, indexes it directly.
        String[] DAYS = {DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_MEDIUM),
                DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_MEDIUM),
                DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_MEDIUM),
                DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_MEDIUM),
                DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_MEDIUM),
                DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_MEDIUM),
                DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_MEDIUM),};
        String alarmDecr;

        int flags = DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_ABBREV_MONTH;

        // The 24-hour flag is added only when the device setting asks for 24-hour time; otherwise
        // the system's 12-hour style is used.
        if (DateFormat.is24HourFormat(context)) {
            flags = DateUtils.FORMAT_SHOW_TIME
                    | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_24HOUR;
        }

        if (alarmType == 0) {
            alarmDecr = DateUtils.formatDateTime(context,
                    startDate, flags | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_SHOW_YEAR);
        } else if (alarmType == 1) {
            alarmDecr = context.getString(R.string.daily)
                    + DateUtils.formatDateTime(context, startDate, flags);

        } else if (alarmType == 2) {
            alarmDecr = context.getString(R.string.weekday)
                    + DateUtils.formatDateTime(context, startDate, flags);

        } else if (alarmType == 3) {
            String daysOfWeek = context.getString(R.string.weekly_on_day);
            // Time's "%A" gives the full weekday name of the start date, which goes into the
            // pattern.
            Time parsedTime = new Time();
            parsedTime.set(startDate);
            alarmDecr = String.format(daysOfWeek,
                    parsedTime.format("%A"))
                    + DateUtils.formatDateTime(context, startDate, flags);

        } else if (alarmType == 4) {
            String[] ORDINALS = context.getResources().getStringArray(
                    R.array.ordinal_labels);
            String monthlyWeek = context
                    .getString(R.string.monthly_on_day_count1);
            Time parsedTime = new Time();
            parsedTime.set(startDate);
            int dayOfMonth = parsedTime.monthDay;
            // Finds which occurrence of its weekday the start day is in its month. Days 1–7 give
            // 0, days 8–14 give 1, and day 15 gives (15-1)/7 = 2, the third. Days 29–31 give 4, so
            // ordinal_labels needs at least five entries.
            int count = (dayOfMonth - 1) / 7;
            alarmDecr = String.format(monthlyWeek, ORDINALS[count],
                    DAYS[parsedTime.weekDay])
                    + DateUtils.formatDateTime(context, startDate, flags);

        } else if (alarmType == 5) {
            String dayOfMonth = context.getString(R.string.monthly_on_day1);
            Time parsedTime = new Time();
            parsedTime.set(startDate);
            // The numeric day of month, for example 17, is formatted into the monthly pattern.
            alarmDecr = String.format(dayOfMonth, parsedTime.monthDay)
                    + DateUtils.formatDateTime(context, startDate, flags);

        } else {
            String yearlyByDate = context.getString(R.string.yearly1);
            // The yearly text uses month and day without the year, followed by a space and the
            // time.
            alarmDecr = String.format(yearlyByDate,
                    DateUtils.formatDateTime(context, startDate,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR))
                    + " "
                    + DateUtils.formatDateTime(context, startDate, flags);
        }

        return alarmDecr;
    }

    /**
     * Returns epoch millis of the next birthday at hour:min, counted from now. month is 1-based.
     * isLunar 0 means month and day are solar; any other value means they are lunar. year is the
     * birth year, and 0 turns off the February 29 handling.
     */
    public static long getNextBirthdayMillis(Context context, int year, int month, int day, int isLunar, int hour, int min) {

        long nextBirthday;
        Calendar calendar = Calendar.getInstance();
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);
        if (isLunar == 0) {
            boolean isMonth29 = false;
            // Only a February 29 in a leap birth year gets the four-year step; with year 0 the
            // date is treated like any other.
            if (year != 0 && isLeapYear(year)) {
                if (month == 2 && day == 29) {
                    isMonth29 = true;
                }
            }

            long currentTime = calendar.getTimeInMillis();
            // Calendar months count from 0, so month 3 (March) becomes 2. The year stays the
            // current one.
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);

            if (isMonth29) {
                // it is February 29
                nextBirthday = calendar.getTimeInMillis();

                // A passed February 29 moves ahead by 4 - (currentYear - birthYear) % 4 years. For
                // example, someone born in 2000 and checked after February 29, 2024 gets
                // (2024-2000) % 4 = 0, so 4 years are added and the result is 2028.
                if (nextBirthday <= currentTime) {
                    calendar.add(Calendar.YEAR, 4
                            - (calendar.get(Calendar.YEAR) - year) % 4);
                }
            } else {
                nextBirthday = calendar.getTimeInMillis();
                // A date at or before the current instant, seconds included, moves to the same
                // date next year.
                if (nextBirthday <= currentTime) {
                    calendar.add(Calendar.YEAR, 1);
                }

            }
        } else {

            LunarCalendarUtil util = LunarCalendarUtil.getInstance(context);
            // Today's date is converted to lunar, so the comparison below is made within the
            // current lunar year.
            LunarDate lunarDate = util.solarToLunar(calendar);
            Log.i(TAG, "lunar getNextBirthday year " + lunarDate.lunarYear + "month " + lunarDate.lunarMonth + " day" + lunarDate.lunarDay);
            int birthdayLunarYear = lunarDate.lunarYear;
            // The next birthday falls in the next lunar year when its month is earlier, its day is
            // earlier in the same month, or it is today but hour:min is before the current hour
            // and minute. A birthday at the current minute still counts as this year.
            if (month < lunarDate.lunarMonth || (lunarDate.lunarMonth == month && day < lunarDate.lunarDay) || (lunarDate.lunarMonth == month && day == lunarDate.lunarDay && (hour < nowHour || hour == nowHour && min < nowMinute))) {

                birthdayLunarYear++;
            }

            LunarDate birthDate = new LunarDate(birthdayLunarYear, month, day);
            // solar[1] goes straight into Calendar's month field, which counts from 0.
            int[] solar = util.lunarToSolar(birthDate);
            calendar.set(solar[0], solar[1], solar[2]);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);

        }
        return calendar.getTimeInMillis();
    }

    // Next occurrence of the given day of month, at the start time's hour and minute.
    public static long getNextMonthlyMillis(long startMillis, int day) {

        // Only the hour and minute of startMillis are used; its date is ignored.
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(startMillis);
        int hour = calendarStart.get(Calendar.HOUR_OF_DAY);
        int minute = calendarStart.get(Calendar.MINUTE);
        // Starts from now, so seconds and milliseconds keep their current values.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentMonthDay = calendar.getActualMaximum(Calendar.DATE);

        // The day stays in this month when it is today or later and exists in this month;
        // otherwise it moves to next month. Today always qualifies, even if hour:minute has
        // passed. Example: on April 20 with day 31, April has 30 days, so the month is advanced to
        // May 20 and then set to May 31.
        if (currentDay <= day && day <= currentMonthDay) {
            calendar.set(Calendar.DAY_OF_MONTH, day);
        } else {
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Compares only month and day with today, either solar or converted to lunar by isLunar; the
     * birth year plays no part.
     */
    public static boolean isBirthdayToday(Context context, int year, int month, int day, int isLunar) {
        boolean isToday = false;
        Calendar calendar = Calendar.getInstance();
        // Midnight is used so that the lunar conversion sees today's date regardless of the
        // current time.
        calendar = clearTimeOfDay(calendar);
        if (isLunar == 0) {
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            if (month == currentMonth && currentDay == day) {
                isToday = true;
            }
        } else {
            LunarCalendarUtil util = LunarCalendarUtil.getInstance(context);
            LunarDate lunarDate = util.solarToLunar(calendar);
            if (lunarDate.lunarMonth == month && day == lunarDate.lunarDay) {
                isToday = true;
            }
        }
        return isToday;
    }

    /**
     * Changes the given instance in place and returns the same object, so callers may either
     * reassign it or ignore the result.
     */
    public static Calendar clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Gregorian rule: 2024 and 2000 are leap years, 1900 and 2023 are not.
     */
    private static boolean isLeapYear(int iYear) {
        if (iYear % 4 == 0 && iYear % 100 != 0 || iYear % 400 == 0)
            return true;

        return false;
    }

    /**
     * Returns the age reached at the next birthday. If this year's birthday has already passed,
     * that is next year's age. A birthday today counts as not yet passed. Example: born 1990 with
     * a March 1 birthday, on June 1, 2024 this gives 2024-1990+1 = 35; on March 1, 2024 it gives
     * 34.
     */
    public static int getBirthdayAge(Context context, int year, int month, int day, int isLunar) {

        Calendar calendar = Calendar.getInstance();
        calendar = clearTimeOfDay(calendar);
        int age;

        if (isLunar == 0) {
            long currentTime = calendar.getTimeInMillis();
            int currentYear = calendar.get(Calendar.YEAR);

            // Hour, minute, second and millisecond are still cleared, so a birthday today equals
            // currentTime and is not counted as passed.
            calendar.set(currentYear, month - 1, day);
            long nextBirthday = calendar.getTimeInMillis();
            if (nextBirthday < currentTime) {
                age = currentYear - year + 1;
            } else {
                age = currentYear - year;
            }
        } else {
            LunarCalendarUtil util = LunarCalendarUtil.getInstance(context);
            LunarDate lunarDate = util.solarToLunar(calendar);
            Log.i(TAG, "getNextBirthdayAge year " + lunarDate.lunarYear + "month " + lunarDate.lunarMonth + " day" + lunarDate.lunarDay);
            // Same rule in lunar terms: only a lunar month and day strictly before today add one
            // year.
            if (month < lunarDate.lunarMonth || (lunarDate.lunarMonth == month && day < lunarDate.lunarDay)) {
                age = lunarDate.lunarYear - year + 1;
            } else {
                age = lunarDate.lunarYear - year;
            }
        }
        return age;
    }


    /**
     * Each delete helper appends the id to its content URI, removing at most that one row; the
     * deleted-row count is discarded.
     */
    public static void deleteAlarmById(Context context, long id) {
        Uri uri = Uri.parse(CalendarUris.ALARM_URI + "/" + id);
        context.getContentResolver().delete(uri, null, null);
    }

    public static void deleteMemoById(Context context, long id) {
        Uri uri = Uri.parse(CalendarUris.MEMO_CONTENT_URI + "/" + id);
        context.getContentResolver().delete(uri, null, null);
    }

    public static void deleteTaskById(Context context, long id) {
        Uri uri = Uri.parse(TodoUris.CONTENT_URI + "/" + id);
        context.getContentResolver().delete(uri, null, null);
    }

    public static void deleteEventById(Context context, long id) {
        Uri uri = Uri.parse(CalendarUris.CONTENT_URI + "/" + id);
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Inserts a card reminder row, or updates row id when id is not -1 and mEditorType is not 0.
     * An id paired with editor type 0 inserts a new row instead. Passing -1 for hasAlarm or
     * dayOfMonth selects a default.
     */
    public static void saveReminder(Context context, int mEditorType, String title, String description,
                                    long startDate, int hasAlarm, int reminders, int dayOfMonth, long smsid, int org, final long id, int skipCount,
                                    String otherDescription) {
        // A new reminder tied to an SMS is skipped when exactly one row already has that sms_id.
        // With none, or with several, every row with that sms_id is deleted and one fresh row is
        // inserted.
        if (smsid != -1 && id == -1) {
            Cursor cursor = context
                    .getContentResolver()
                    .query(CalendarUris.REMINDER_CONTENT_URI,
                            new String[]{"_id"}, "sms_id=" + smsid, null,
                            null);
            if (cursor != null) {
                if (cursor.getCount() == 1) {
                    cursor.close();
                    return;
                }
                cursor.close();

            }
            context.getContentResolver().delete(CalendarUris.REMINDER_CONTENT_URI,
                    "sms_id=" + smsid, null);
        }

        ContentValues values = new ContentValues();

        if (title != null) {
            values.put("Title", title);
        }

        if (description != null) {
            values.put("Description", description);
        }
        // Round-tripping through Time drops the seconds; for example, 08:30:45 is stored as
        // 08:30:00.
        Time now = new Time();
        now.set(startDate);
        now.second = 0;
        startDate = now.toMillis(false);
        values.put("StartDate", startDate);

        // -1 means today's day of month.
        if (dayOfMonth == -1) {
            Time time = new Time();
            time.setToNow();
            dayOfMonth = time.monthDay;

            values.put("DayOfMonth", dayOfMonth);

        } else {
            values.put("DayOfMonth", dayOfMonth);
        }

        if (hasAlarm == -1) {
            values.put("HasAlarm", 1);
        } else {
            values.put("HasAlarm", hasAlarm);
        }

        // SMS-linked reminders get alarm_type 0; all others get 5.
        if (smsid != -1) {
            values.put("alarm_type", 0);
        } else {
            values.put("alarm_type", 5);
        }

        values.put("card_reminders", reminders);
        values.put("type", 0);
        values.put("sms_id", smsid);
        values.put("org", org);

        values.put("OtherDescription", otherDescription);
        // Provider failures are only printed; the caller gets no signal that nothing was saved.
        try {
            if (id != -1 && mEditorType != 0) {
                Uri uri = Uri.parse(CalendarUris.REMINDER_CONTENT_URI + "/" + id);
                context.getContentResolver().update(uri, values,
                        null, null);
            } else {
                context.getContentResolver().insert(CalendarUris.REMINDER_CONTENT_URI,
                        values);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void deleteReminderById(Context context, long id) {
        Uri uri = Uri.parse(CalendarUris.REMINDER_CONTENT_URI + "/" + id);
        context.getContentResolver().delete(uri, null, null);

        // The pending alarms are cancelled after the row is deleted, so nothing is left scheduled
        // for an id that no longer exists.
        cancelCreditCardAlarms(context, id);
    }

    private static void cancelCreditCardAlarms(Context context, long recordId) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The id must fit in an int; a larger value makes parseInt throw NumberFormatException.
        int id = Integer.parseInt(Long.toString(recordId));
        Uri uri = Uri.parse(CalendarUris.REMINDER_CONTENT_URI + "/" + recordId);
        // Rebuilds the six broadcasts with the same action, data URI and request code id*4403 +
        // index. PendingIntent matching compares the action and data but not the extras. For id 3,
        // the request codes run from 13209 to 13214.
        for (int reminderIndex = 0; reminderIndex < 6; reminderIndex++) {
            Intent intent = new Intent("com.lenovo.Calendar.ACTION_CREDITCARD_ALARM", uri);
            intent.putExtra("id", id);
            intent.putExtra("reminderType", "reminderType" + reminderIndex);
            PendingIntent sender = PendingIntent.getBroadcast(context, id * 4403 + reminderIndex, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Log.i(TAG, "yykkmm " + TAG + " cancelCreditCardAlarmById id:" + id + "; Intent:" + intent);
            manager.cancel(sender);
        }
    }

    /**
     * Inserts one alarm row built from a "yyyy-MM-dd_HH:mm" start string such as
     * "2024-05-01_08:30". Arguments passed as -1 are replaced with defaults.
     */
    public static void insertReminderRecord(Context mContext, String title,
                                            String startDate, int hasAlarm, String description, int type,
                                            int alaramTime, int alaramType, int state, int alertType, String tag) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm");
        Date mDate = null;

        try {
            mDate = sdf.parse(startDate);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }

        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone(PreferenceUtils.getTimeZone(mContext, null)));
        // Date's getters count years from 1900 and months from 0. The fields are copied so that
        // the wall-clock time is kept in the preference time zone. Seconds and milliseconds keep
        // the current time's values.
        mCalendar.set(mDate.getYear() + 1900, mDate.getMonth(),
                mDate.getDate(), mDate.getHours(), mDate.getMinutes());
        long start = mCalendar.getTimeInMillis();
        ContentValues values = new ContentValues();
        values.put("OtherDescription", "");

        if (title != null) {
            values.put("Title", title);
        }

        if (description != null) {
            values.put("Description", description);
        }

        if (start == -1) {
            Time time = new Time();
            time.setToNow();
            long dateTime = time.toMillis(false);
            values.put("StartDate", dateTime);
        } else {
            values.put("StartDate", start);
        }

        if (hasAlarm == -1) {
            values.put("HasAlarm", 1);
        } else {
            values.put("HasAlarm", hasAlarm);
        }

        // -1 alarm time becomes 0, and -1 alarm type becomes 5, the same non-SMS type that
        // saveReminder uses.
        if (alaramTime == -1) {
            values.put("alarm_time", 0);
        } else {
            values.put("alarm_time", alaramTime);
        }

        if (alaramType == -1) {
            values.put("alarm_type", 5);
        } else {
            values.put("alarm_type", alaramType);
        }

        // These rows use type 1, while saveReminder writes type 0.
        values.put("type", 1);
        values.put("tag", tag);

        values.put("state", state);

        values.put("alert_type", alertType);
        Uri uri = mContext.getContentResolver().insert(
                CalendarUris.ALARM_URI, values);
        // The new row's id is read from the returned URI, but it is only logged.
        long id = ContentUris.parseId(uri);
        Logger.debug("id = " + id);
    }

    /**
     * On KitKat or later, setExact is used so the alarm fires at the exact time; older releases
     * use set. The lint warning is silenced because the call is guarded at runtime.
     */
    @SuppressLint("NewApi")
    public static void setAlarm(AlarmManager mAlarmManager, int type, long triggerAtMillis, PendingIntent operation) {

        if (PreferenceUtils.isKitKatOrHigher()) {
            mAlarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            mAlarmManager.set(type, triggerAtMillis, operation);
        }
    }

    /**
     * Turns a bit mask of alert offsets into one line of labels. Bits are read in the order 1, 2,
     * 0x40, 4, 8, 0x10, 0x20, so 0x40 is listed between bits 2 and 4. Bits outside these seven are
     * ignored.
     */
    public static String getReminderSummary(Context context, int reminders) {

        StringBuffer sbtemp = new StringBuffer();
        StringBuffer sbFinaltemp = new StringBuffer();
        if ((reminders & 1) != 0) {
            sbtemp.append(context
                    .getString(R.string.str_current_day));
            // Chinese locales use a full-width comma and others an ASCII comma; both are one
            // character, so the trailing one can be cut with length-1.
            sbtemp.append(DialogHelper.isChineseLocale() ? "，"
                    : ",");
        }
        if ((reminders & 2) != 0) {
            sbtemp.append(context
                    .getString(R.string.str_1_day_ahead));
            sbtemp.append(DialogHelper.isChineseLocale() ? "，"
                    : ",");
        }
        if ((reminders & 0x40) != 0) {
            sbtemp.append(context
                    .getString(R.string.str_2_day_ahead));
            sbtemp.append(DialogHelper.isChineseLocale() ? "，"
                    : ",");
        }

        if ((reminders & 4) != 0) {
            sbtemp.append(context
                    .getString(R.string.str_3_days_ahead));
            sbtemp.append(DialogHelper.isChineseLocale() ? "，"
                    : ",");
        }
        if ((reminders & 8) != 0) {
            sbtemp.append(context
                    .getString(R.string.str_1_week_ahead));
            sbtemp.append(DialogHelper.isChineseLocale() ? "，"
                    : ",");
        }
        if ((reminders & 0x10) != 0) {

            sbtemp.append(context
                    .getString(R.string.str_15_days_ahead));
            sbtemp.append(DialogHelper.isChineseLocale() ? "，"
                    : ",");
        }

        if ((reminders & 0x20) != 0) {

            sbtemp.append(context
                    .getString(R.string.str_1_month_ahead));
            sbtemp.append(DialogHelper.isChineseLocale() ? "，"
                    : ",");
        }

        // A mask with none of the seven bits set yields the no_alert text.
        if (sbtemp.length() == 0) {
            return context
                    .getString(R.string.no_alert);
        } else {
            // Example: reminders = 3 gives the current-day label, a comma, the 1-day label and a
            // trailing space.
            sbFinaltemp
                    .append(sbtemp.substring(0, sbtemp.length() - 1));

            sbFinaltemp.append(" ");

            return sbFinaltemp.toString();
        }

    }

    /**
     * Writes one advertisement row for each Julian day from today through the end date, then
     * deletes rows for past days. Start and end strings use "yyyy-MM-dd_HH:mm". Each alarm entry
     * in alarmTime_ad marks the day it falls on.
     */
    public static void saveAdvertisements(Context mContext, String mTitle_ad, String startDate_ad, String endDate_ad, int hasAlarm_ad, String link_ad, String pic_ad, JSONArray alarmTime_ad, int allowDelete, String mark, int msgID) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm");
        Date mStartDate = null;
        Date mEndDate = null;
        try {
            mStartDate = sdf.parse(startDate_ad);
            mEndDate = sdf.parse(endDate_ad);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // If either date fails to parse, nothing is written and nothing is deleted.
        if (mStartDate == null || mEndDate == null) {
            return;
        }
        final Calendar mCalendarNow = Calendar.getInstance(TimeZone.getTimeZone(PreferenceUtils.getTimeZone(mContext, null)));
        // Today's Julian day, in the preference time zone, is the first day written and the
        // pruning cutoff.
        int nowJulianDay = JulianCalendar.toJulianDay(mCalendarNow);
        JulianCalendar.julianDayOf(mStartDate.getYear() + 1900, mStartDate.getMonth() + 1,
                mStartDate.getDate());
        int endJulianDay = JulianCalendar.julianDayOf(mEndDate.getYear() + 1900, mEndDate.getMonth() + 1,
                mEndDate.getDate());

        final Calendar mStartCalendar = Calendar.getInstance(TimeZone.getTimeZone(PreferenceUtils.getTimeZone(mContext, null)));
        mStartCalendar.set(mStartDate.getYear() + 1900, mStartDate.getMonth(), mStartDate.getDate(),
                mStartDate.getHours(), mStartDate.getMinutes());
        long mStartInMillis = mStartCalendar.getTimeInMillis();
        final Calendar mEndCalendar = Calendar.getInstance(TimeZone.getTimeZone(PreferenceUtils.getTimeZone(mContext, null)));
        mEndCalendar.set(mEndDate.getYear() + 1900, mEndDate.getMonth(), mEndDate.getDate(),
                mEndDate.getHours(), mEndDate.getMinutes());
        long mEndInMillis = mEndCalendar.getTimeInMillis();
        // An end before the start leaves the table untouched.
        if (mEndInMillis < mStartInMillis) {
            Log.e(TAG, "push mEndInMillis<mStartInMillis");
            return;
        }
        Log.e(TAG, "mStartCalendar:" + mStartCalendar.getTimeInMillis() + " " + mStartCalendar.toString() + " mEndCalendar:" + mEndCalendar.getTimeInMillis() + " " + mEndCalendar.toString());
        // Both arrays hold one entry per valid alarmTime_ad entry. Keys are 0..n-1 in order, so the
        // position from indexOfValue is also the key into alarmMillisArray. Only the first alarm
        // on a given day is used.
        SparseIntArray alarmJulianArray = new SparseIntArray();
        SparseArray<Long> alarmMillisArray = new SparseArray<Long>();
        // Alarm times are collected only when hasAlarm_ad is 1; any other value gives every row
        // has_alarm 0.
        if (hasAlarm_ad == 1) {
            Date mAlarmDate = null;
            long mAlarmInMillis;
            for (int i = 0; i < alarmTime_ad.length(); i++) {
                try {
                    // Entries that are missing or unparsable are skipped and take no key, which
                    // keeps keys consecutive for the entries that remain.
                    mAlarmDate = sdf.parse(alarmTime_ad.getString(i));
                } catch (JSONException e) {
                    Log.e(TAG, "invalid alarm time entry at " + i);
                    continue;
                } catch (ParseException e) {
                    Log.e(TAG, "unparsable alarm time entry at " + i);
                    continue;
                }
                int alarmJulianDay = JulianCalendar.julianDayOf(mAlarmDate.getYear() + 1900, mAlarmDate.getMonth() + 1,
                        mAlarmDate.getDate());
                // Using the current size as the key appends, giving keys 0, 1, 2, … in entry
                // order.
                alarmJulianArray.put(alarmJulianArray.size(), alarmJulianDay);
                final Calendar mAlarmCalendar = Calendar.getInstance(TimeZone.getTimeZone(PreferenceUtils.getTimeZone(mContext, null)));
                mAlarmCalendar.set(mAlarmDate.getYear() + 1900, mAlarmDate.getMonth(), mAlarmDate.getDate(),
                        mAlarmDate.getHours(), mAlarmDate.getMinutes());
                mAlarmInMillis = mAlarmCalendar.getTimeInMillis();
                alarmMillisArray.put(alarmMillisArray.size(), mAlarmInMillis);
            }

            if (alarmJulianArray.size() != alarmMillisArray.size()) {
                Log.e(TAG, "alarmJulianArray size:" + alarmJulianArray.size() + "!=alarmMillisArray size:" + alarmMillisArray.size());
            }
        }
        try {
            // Days run from today rather than from the start date. When the start is in the
            // future, earlier days also get rows; the start only limits which alarms are kept.
            for (int i = nowJulianDay; i <= endJulianDay; i++) {
                long mAlarmTime = -1;
                if (hasAlarm_ad == 1) {
                    int indexOfValue = alarmJulianArray.indexOfValue(i);
                    if (indexOfValue != -1) {
                        mAlarmTime = alarmMillisArray.get(indexOfValue);
                    }
                }
                ContentValues cv = new ContentValues();
                cv.put("title", mTitle_ad);
                cv.put("julian_day", i);
                cv.put("link_url", link_ad);
                cv.put("pic_url", pic_ad);
                cv.put("julian_day", i);
                // An alarm is stored only if it falls in [start, end). Example: with start 09:00
                // and end 18:00, an alarm at 18:00 is dropped and the row gets has_alarm 0.
                if (mAlarmTime != -1 && (mAlarmTime >= mStartInMillis && mAlarmTime < mEndInMillis)) {
                    cv.put("has_alarm", hasAlarm_ad);
                    cv.put("alarm_time", mAlarmTime);
                } else {
                    cv.put("has_alarm", 0);
                }
                if (mark != null) {
                    cv.put("data1", mark);
                }
                // Any allowDelete other than 0 or 1 is stored as "1".
                if (allowDelete != 0 && allowDelete != 1) {
                    cv.put("data2", String.valueOf(1));
                } else {
                    cv.put("data2", String.valueOf(allowDelete));
                }

                //存入actual start和actual end
                cv.put("data3", String.valueOf(mStartInMillis));
                cv.put("data4", String.valueOf(mEndInMillis));

                // The message id in extra is what deleteAdvertisementsByMsgId later matches.
                cv.put("extra", String.valueOf(msgID));
                mContext.getContentResolver().insert(AdUris.CONTENT_URI, cv);
            }
            // Pruning removes rows for every message dated before today, not only this message's
            // rows.
            mContext.getContentResolver().delete(AdUris.CONTENT_URI,
                    "julian_day" + "<" + nowJulianDay, null);
        } catch (Exception e) {
            Log.e(TAG, "something wrong during inserting advertisements database ");
        }
    }

    public static void deleteAdvertisementsByMsgId(Context mContext, int msgID) {
        try {
            // Removes every row whose extra equals msgID, across all days.
            mContext.getContentResolver().delete(AdUris.CONTENT_URI,
                    "extra" + "=" + String.valueOf(msgID), null);
        } catch (Exception e) {
            Log.e(TAG, "something wrong during delete advertisements database msgId " + msgID);
        }
    }

    public static void replaceAdvertisements(Context mContext, String mTitle_ad, String startDate_ad, String endDate_ad, int hasAlarm_ad, String link_ad, String pic_ad, JSONArray alarmTime_ad, int allowDelete, String mark, int msgID) {

        // The old rows are deleted first. If the save then returns early on bad dates, this
        // message is left with no rows.
        deleteAdvertisementsByMsgId(mContext, msgID);

        saveAdvertisements(mContext, mTitle_ad, startDate_ad, endDate_ad, hasAlarm_ad, link_ad, pic_ad, alarmTime_ad, allowDelete, mark, msgID);

    }
}
