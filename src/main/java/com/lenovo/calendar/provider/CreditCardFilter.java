/*
 * Turns the JSON from a parsed credit-card message into reminder-row values and finds an existing
 * reminder for the same bill. fillFromJson reads the nested "data" object from data2. It requires
 * account, bank, bill_money and due_day, stopping at the first one that is empty. It stores the
 * account and bank as the to and from locations, and the due day as StartDate at the default
 * reminder time, with fixed type and alarm fields. findMatchingEvent then looks for a reminder row
 * with that StartDate and both locations.
 */
package com.lenovo.calendar.provider;

import android.content.ContentValues;
import com.lenovo.smsparser.utils.SmsDateParser;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lenovo.calendar.R;
import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.analytical.events.CreditCardEvent;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.util.Logger;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardFilter extends EventFilter {
    private Context context;

    public CreditCardFilter(Context context) {
        this.context = context;
    }

    /**
     * On any failure this returns false, but values already put stay in cvs; a missing bank, for
     * example, still leaves to_location set.
     */
    @Override
    public boolean fillFromJson(ContentValues cvs) {
        boolean success = true;
        if (!cvs.containsKey("data2")) {
            success = false;
        } else {
            String json = cvs.getAsString("data2");
            try {
                JSONObject jobj = new JSONObject(json);
                String data = jobj.getString("data");
                JSONObject jobjData = new JSONObject(data);
                String account = jobjData.optString("account");
                if (TextUtils.isEmpty(account)) {
                    Logger.error("CreditCardFilter", "yykkmm no account");
                    success = false;
                } else {
                    cvs.put("to_location", account);
                    String bank = jobjData.optString("bank");
                    if (TextUtils.isEmpty(bank)) {
                        Logger.error("CreditCardFilter", "yykkmm no bank");
                        success = false;
                    } else {
                        cvs.put("from_location", bank);
                        // bill_money is only checked for presence and is not copied into the
                        // values.
                        String billMoney = jobjData.optString("bill_money");
                        if (TextUtils.isEmpty(billMoney)) {
                            Logger.error("CreditCardFilter", "yykkmm no billMoney");
                            success = false;
                        } else {
                            String dueDay = jobjData.optString("due_day");
                            if (TextUtils.isEmpty(dueDay)) {
                                Logger.error("CreditCardFilter", "yykkmm no dueDay");
                                success = false;
                            } else {
                                // A result of -1 marks a due day the parser could not read.
                                long parsed = SmsDateParser.parseDateTime(dueDay, 0);
                                Date date = parsed == -1 ? null : new Date(parsed);
                                if (date == null) {
                                    Logger.error("CreditCardFilter", "yykkmm time parse failed, due day:" + dueDay);
                                    success = false;
                                } else {
                                    cvs.put("StartDate", getReminderTime(date));
                                    cvs.put("type", 8);
                                    cvs.put("HasAlarm", 1);
                                    cvs.put("alarm_time", 0);
                                    cvs.put("card_reminders", 5);
                                    cvs.put("alarm_type", 0);
                                    cvs.put("Title", bank + " " + context.getString(R.string.analytical_account) + "：" + account);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.error("CreditCardFilter", "yykkmm json failed:" + json);
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    // A date without a real year (1970 or earlier) is moved to the year that
    // puts it closest to now; the time of day is set to the default reminder time
    private long getReminderTime(Date date) {
        long oldTime = date.getTime();
        Calendar cal = Calendar.getInstance();
        long startMillis = cal.getTimeInMillis();
        int currentYear = cal.get(Calendar.YEAR);
        cal.setTimeInMillis(oldTime);
        int parsedYear = cal.get(Calendar.YEAR);
        if (parsedYear <= 1970) {
            cal.set(Calendar.YEAR, currentYear);
            if (cal.getTimeInMillis() > startMillis) {
                if (cal.getTimeInMillis() - startMillis > DateUtils.DAY_IN_MILLIS * 30L) {
                    cal.set(Calendar.YEAR, currentYear - 1);
                } else {
                    cal.set(Calendar.YEAR, currentYear);
                }
            } else {
                cal.set(Calendar.YEAR, currentYear + 1);
                if (cal.getTimeInMillis() - startMillis > DateUtils.DAY_IN_MILLIS * 30L) {
                    cal.set(Calendar.YEAR, currentYear);
                } else {
                    cal.set(Calendar.YEAR, currentYear + 1);
                }
            }
        }
        // The reminder hour and minute come from the birthday reminder preferences, 10:00 when
        // unset. They replace the time of day for dates with a real year too.
        int defaultRemindHour = PreferenceUtils.getInt(
                context, "default_birthday_remind_hour",10);
        int defaultRemindMin = PreferenceUtils.getInt(
                context, "default_birthday_remind_min",0);
        cal.set(Calendar.HOUR_OF_DAY, defaultRemindHour);
        cal.set(Calendar.MINUTE, defaultRemindMin);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Returns null when nothing matches, when more than one row matches, or when the query throws.
     */
    @Override
    public AnalyticalEvent findMatchingEvent(SQLiteDatabase db, ContentValues cvs) {
        // StartDate must already be in cvs, as fillFromJson puts it, because the value is unboxed
        // to a long here.
        long startDate = cvs.getAsLong("StartDate");
        String[] selectionArgs = {String.valueOf(startDate), String.valueOf(cvs.getAsString
                ("to_location")), cvs.getAsString("from_location")};

        String selection = "StartDate=? AND to_location=? AND from_location=?";
        Cursor cursor = null;
        CreditCardEvent event = null;
        try {
            cursor = db.query("reminder", null, selection,
                    selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.getCount() == 1) {
                    event = CreditCardEvent.fromCursor(
                            cursor);
                } else {
                    Logger.error("CreditCardFilter", "yykkmm find more than one matched credit card event, " +
                            "this should never happen, throw away");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // The cursor is closed in every case, including after an exception.
                cursor.close();
            }
        }
        return event;
    }

    /**
     * This defers unchanged to the base merge of the data objects.
     */
    @Override
    public String mergeJson(String oldJson, String newJson) {
        return super.mergeJson(oldJson, newJson);
    }

}
