/*
 * Static helpers around the birthday table behind BirthdayUris.CONTENT_URI and the device contacts
 * provider. Saving or importing a row ends in updateBirthdayAlarmById, which chains
 * getNextAlarmTime, calcBirthdayAlarmTimes and getNextAlertTime down to getSolarAlertTime or
 * getLunarAlertTime, stores the result in next_alarm_time and cancels the row's pending broadcast
 * when nothing is due within a day. Contact data comes from getRawContactIdsToImport and
 * getContactBirthdayInfo and is written by insertBirthdayInfo or updateBirthdayInfo, which also
 * copy the contact photo to a file. Other helpers compute ages, zodiac and constellation lookups,
 * launch dial and SMS screens, show preference dialogs and refresh BirthdayAdvItem entries on a
 * worker thread.
 */
package com.lenovo.calendar.birthday;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.calendar.R;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.HttpUtils2;
import com.lenovo.calendar.util.ImageFileUtil;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.util.PrefUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class BirthdayUtils {
    /**
     * Twelve icons read by getAnimalIcon at index (year - 1900) mod 12, so 1900 picks the first
     * entry, 1911 the twelfth and 1912 the first again.
     */
    private static final int[] animalIconIds = { 
            R.drawable.mouse, R.drawable.cattle,
            R.drawable.tiger, R.drawable.coney,R.drawable.dragon,R.drawable.serpent,
            R.drawable.horse, R.drawable.sheep, R.drawable.monkey,
            R.drawable.chicken, R.drawable.dog, R.drawable.pig };
    /**
     * Twelve icons read by getConstellationIcon; index 0 serves both early January (day 20 or
     * before) and 22 December onwards, and any other index k covers the days after the dayArr
     * cutoff of month k up to the cutoff of month k + 1.
     */
    private static final int[] constellationIconIds = { R.drawable.mojie,
            R.drawable.shuiping, R.drawable.shuangyu, R.drawable.baiyang,
            R.drawable.jinniu, R.drawable.shuangzi, R.drawable.juxie,
            R.drawable.shizi, R.drawable.chunv, R.drawable.tianping,
            R.drawable.tianxie, R.drawable.sheshou };
    /**
     * Recomputes one birthday's next reminder from its stored fields, writes it to next_alarm_time
     * and cancels the row's pending broadcast when the result is 0 or more than a day from now. It
     * reads AlertTime, the reminder mask and the date fields, so those must be written first;
     * saveBirthday, updateBirthdayInfo and insertBirthdayInfo call it right after their write.
     */
    public static void updateBirthdayAlarmById(Context context, long id) {
       
        // Defaults used when the query finds no row: all stay zero, and the computation below
        // still runs with year, month and day 0.
        int reminders = 0;
        int birthdayYear = 0;
        int birthdayMonth = 0;
        int birthday = 0;
        long alertTime = 0;
        int isLunar = 0;
        int alertType = 0;
        logDebug("updateBirthdayAlarmById " + id);
        // The numeric id is concatenated into the selection, so no selection arguments are needed.
        Cursor cursor = context.getContentResolver().query(BirthdayUris.CONTENT_URI,
                new String[] { "HasAlarm", "birthday_reminders",
                        "year", "month",
                        "day",
                        "IsLunar","AlertTime","day","month",
                        "AlertType" },
                 "_id" + "=" + id, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int hasAlarm = cursor
                            .getInt(cursor.getColumnIndex("HasAlarm"));
                    // A disabled row returns before next_alarm_time is touched, so that column
                    // keeps whatever value it had; the finally block still closes the cursor on
                    // this return.
                    if(hasAlarm == 0){
                        return;
                    }
                    reminders = cursor.getInt(cursor
                            .getColumnIndex("birthday_reminders"));
                    birthdayYear = cursor.getInt(cursor
                            .getColumnIndex("year"));
                    birthdayMonth = cursor.getInt(cursor
                            .getColumnIndex("month"));
                    birthday = cursor.getInt(cursor
                            .getColumnIndex("day"));
                    alertTime = cursor.getLong(cursor
                            .getColumnIndex("AlertTime"));
                    isLunar = cursor.getInt(cursor.getColumnIndex("IsLunar"));
                    alertType = cursor.getInt(cursor.getColumnIndex("AlertType"));
                    logDebug("updateBirthdayAlarmById " + birthdayYear + " birthdayMonth "
                            + birthdayMonth + " birthday " + birthday + " islunar " + isLunar);

                }
            } finally {
                cursor.close();
            }

            // Earliest enabled reminder that is still in the future, or 0 when the mask is empty
            // or every enabled reminder has already passed.
            long time = getNextAlarmTime(context, birthdayYear, birthdayMonth, birthday,
                    alertTime, reminders, isLunar, alertType);
            // Row URI is the table URI plus /id, the same shape saveBirthday, updateBirthdayInfo
            // and deleteBirthdayById build.
            Uri uri = Uri.parse(BirthdayUris.CONTENT_URI + "/" + id);
            ContentValues cv = new ContentValues();
            cv.put("next_alarm_time",
                    Long.valueOf(time));
            context.getContentResolver().update(uri, cv, null, null);
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // The row URI is the intent's data, so this intent only matches a PendingIntent built
            // for the same row; the id extra takes no part in that match, since intent matching
            // ignores extras.
            Intent intent = new Intent("com.lenovo.Calendar.ACTION_BIRTHDAY_ALERT",
                    uri);
            intent.putExtra("id", id);
            // Request code is id * 4386 truncated to int; id 3 gives 13158. With action and data
            // it identifies the PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of an
            // existing one instead of creating a second.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, (int) (id * 4386), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // A 0 here comes from getNextAlarmTime when no reminder slot is left, and leads to the
            // cancel in the else branch.
            if (time != 0) {
                // Any time more than 24 hours away from now, in either direction,
                // only cancels the pending alarm and leaves early.
                if (Math.abs(time - System.currentTimeMillis()) > DateUtils.DAY_IN_MILLIS){
                    am.cancel(pendingIntent);
                    return;
                }    
                logDebug("updateBirthdayAlarmById setAlarmManager "
                        + DateFormat.format("MM/dd/yy h:mmaa", time) + "Intent:" + intent);
                logDebug("done set:" + time + " now:"
                          + Calendar.getInstance().getTimeInMillis());
            } else {
                am.cancel(pendingIntent);
            }
        }
    }
    
    /**
     * Upserts a birthday keyed on Name, year, month, day and IsLunar: the lowest matching _id is
     * updated, otherwise a new row is inserted, and either way its reminder is recomputed. Any
     * exception, including a failed insert or id parse, is printed and swallowed, so the caller
     * gets no result to check.
     */
    public static void saveBirthday(Context context, BirthdayModel birthdayModel) {
        Cursor c = null;
        ContentResolver cr = context.getContentResolver();
        try{
            // String.valueOf turns a null name into the text null, so a model without a name only
            // matches rows whose Name is literally that text.
            c = cr.query(BirthdayUris.CONTENT_URI,
                    new String[] { "_id" },
                    "Name=? AND " + "year"
                    + "=? AND " + "month" 
                    + "=? AND " + "day" 
                    + "=? AND " + "IsLunar" 
                    + " =?",
                    new String[] { String.valueOf(birthdayModel.getName()),
                            String.valueOf(birthdayModel.getYear()),
                            String.valueOf(birthdayModel.getMonth()),
                            String.valueOf(birthdayModel.getDay()),
                            String.valueOf(birthdayModel.getIsLunar()) },
                    "_id" + " ASC");
            if (c != null) {
                // Columns written on both paths; the key columns Name, year, month and day are
                // added only for an insert, since an updated row already holds the values it was
                // matched on.
                ContentValues cv = new ContentValues();
                cv.put("sex", birthdayModel.getSex());
                cv.put("photo_uri", birthdayModel.getPhotoUri());
                cv.put("note", birthdayModel.getNote());
                cv.put("birthday_reminders",
                        birthdayModel.getBirthdayReminders());
                cv.put("PhoneNum", birthdayModel.getPhoneNum());
                cv.put("IsLunar", birthdayModel.getIsLunar());
                cv.put("ignoreYear", birthdayModel.getIgnoreYear());
                cv.put("photo", birthdayModel.getPhotoBytes());
                cv.put("HasAlarm", birthdayModel.getHasAlarm());
                cv.put("AlertType", birthdayModel.getAlertType());
                cv.put("is_leap_month", birthdayModel.getIsLeapMonth());
                // is_deleted is reset to 0, so saving over a soft-deleted imported row makes it
                // visible again.
                cv.put("is_deleted", 0);
                cv.put("is_system_headicon", birthdayModel.getHeadIconType());
        
                // The ASC order makes moveToFirst pick the lowest _id, so duplicate rows with
                // higher ids are left untouched.
                if (c.moveToFirst()) {
                    long id = c.getLong(c.getColumnIndex("_id"));
                    Uri uri = Uri.parse(BirthdayUris.CONTENT_URI + "/" + id);
                    cr.update(uri, cv, null, null);
                    updateBirthdayAlarmById(context, id);
                    
                } else {
                    cv.put("Name", birthdayModel.getName());
                    cv.put("year", birthdayModel.getYear());
                    cv.put("month", birthdayModel.getMonth());
                    cv.put("day", birthdayModel.getDay());
                    Uri insertedUri  = cr.insert(BirthdayUris.CONTENT_URI, cv);
                    long birthdayId = Integer.parseInt(insertedUri.getPathSegments().get(1));
                    updateBirthdayAlarmById(context,birthdayId);
                }
           
            }
        }catch(Exception e){
            ThrowableExtension.printStackTrace(e);
        }finally{
            if(c != null){
                c.close();
            }
        }
    }

    /**
     * Builds six reminder slots from one due moment: the next birthday occurrence at the clock
     * time taken from alertTime. Slot lead times are 0 on the day, 1 one day before, 2 three days,
     * 3 one week, 4 fifteen days and 5 one calendar month. A slot is non-zero only when its bit is
     * set in reminders and its moment is after now, which getNextAlarmTime relies on.
     */
    private static long[] calcBirthdayAlarmTimes(Context context, long alertTime,
            int birthdayYear, int birthdayMonth, int birthday, int reminders, int isLunar,
            int alertType) {
        long[] alarmtime = { 0L, 0L, 0L, 0L, 0L, 0L};
        Calendar cal = Calendar.getInstance();
        // Now is captured before cal is reused, and is the cutoff that turns past slots into 0.
        long date = cal.getTimeInMillis();
        // Only the hour and minute of alertTime are read, so the date part stored in AlertTime has
        // no effect on the result.
        cal.setTimeInMillis(alertTime);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        logDebug("calcBirthdayAlarmTime hour " + hour + " minute " + minute);
        long birthdayAlarmTime = getNextAlertTime(context, birthdayYear, birthdayMonth, birthday,
                isLunar, hour, minute, alertType);
        // Resetting to midnight and then setting hour and minute drops the seconds and
        // milliseconds that getSolarAlertTime and getLunarAlertTime carry over from the current
        // clock, so due lands on a whole minute.
        cal.setTimeInMillis(birthdayAlarmTime);
        cal = resetToMidnight(cal);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        logDebug("calcBirthdayAlarmTime year " + cal.get(Calendar.YEAR) + " MONTH "
                + cal.get(Calendar.MONTH) + " day " + cal.get(Calendar.DAY_OF_MONTH) + " hour "
                + cal.get(Calendar.HOUR_OF_DAY) + " minute " + cal.get(Calendar.MINUTE));
        long due = cal.getTimeInMillis();
        Calendar temp = Calendar.getInstance();

        // Example with reminders 0x0A and due on 10 May at 10:00 while now is 5 May: bit 0x01 is
        // clear so slot 0 is 0, slot 1 becomes 9 May 10:00, and slot 3 would be 3 May, which has
        // passed, so it is 0.
        if ((reminders & 0x01) != 0) {
            alarmtime[0] = due > date ? due : 0L;
        } else {
            alarmtime[0] = 0;
        }
        // temp only feeds the debug log; a 0 slot shows up there as the epoch date.
        temp.setTimeInMillis(alarmtime[0]);
        logDebug("alarm 0 " + temp.get(Calendar.YEAR) + " " + temp.get(Calendar.MONTH) + " "
                + temp.get(Calendar.DAY_OF_MONTH));

        if ((reminders & 0x02) != 0) {
            alarmtime[1] = (due - DateUtils.DAY_IN_MILLIS) > date ? (due - DateUtils.DAY_IN_MILLIS) : 0L;
        } else {
            alarmtime[1] = 0;
        }
        temp.setTimeInMillis(alarmtime[1]);
        logDebug("alarm 1 " + temp.get(Calendar.YEAR) + " " + temp.get(Calendar.MONTH) + " "
                + temp.get(Calendar.DAY_OF_MONTH));

        if ((reminders & 0x04) != 0) {
            alarmtime[2] = (due - DateUtils.DAY_IN_MILLIS * 3) > date ? (due - DateUtils.DAY_IN_MILLIS * 3)
                    : 0L;
        } else {
            alarmtime[2] = 0;
        }
        temp.setTimeInMillis(alarmtime[2]);
        logDebug("alarm 2 " + temp.get(Calendar.YEAR) + " " + temp.get(Calendar.MONTH) + " "
                + temp.get(Calendar.DAY_OF_MONTH));

        if ((reminders & 0x08) != 0) {
            alarmtime[3] = (due - DateUtils.WEEK_IN_MILLIS) > date ? (due - DateUtils.WEEK_IN_MILLIS)
                    : 0L;
        } else {
            alarmtime[3] = 0;
        }
        temp.setTimeInMillis(alarmtime[3]);
        logDebug("alarm 3 " + temp.get(Calendar.YEAR) + " " + temp.get(Calendar.MONTH) + " "
                + temp.get(Calendar.DAY_OF_MONTH));

        if ((reminders & 0x10) != 0) {
            alarmtime[4] = (due - DateUtils.DAY_IN_MILLIS * 15) > date ? (due - DateUtils.DAY_IN_MILLIS * 15)
                    : 0L;
        } else {
            alarmtime[4] = 0;
        }
        temp.setTimeInMillis(alarmtime[4]);
        logDebug("alarm 4 " + temp.get(Calendar.YEAR) + " " + temp.get(Calendar.MONTH) + " "
                + temp.get(Calendar.DAY_OF_MONTH));
         
        if ((reminders & 0x20) != 0) {
            // Steps back one calendar month with android.text.format.Time; normalize(true) carries
            // month -1 into December of the previous year and rolls day overflow forward, so a due
            // date of 31 March gives 31 February, normalised to 3 March in a non-leap year.
            Time monthBefore = new Time();
            monthBefore.set(due);
            monthBefore.month = monthBefore.month-1;
            monthBefore.normalize(true);
            logDebug("yykkmm asddddtime:" + DateFormat.format("MM/dd/yy h:mmaa", monthBefore.normalize(true)));
            // normalize returns the millis of the adjusted moment, which is compared with now
            // exactly like the other slots.
            alarmtime[5] = monthBefore.normalize(true) > date ? monthBefore.normalize(true) :  0L;
        }else{
            alarmtime[5] = 0;
        }
        temp.setTimeInMillis(alarmtime[5]);
        logDebug("alarm 5 " + temp.get(Calendar.YEAR) + " " + temp.get(Calendar.MONTH) + " "
                + temp.get(Calendar.DAY_OF_MONTH));
        logDebug("alarmtime[0] "+alarmtime[0]+"alarmtime[1] "+alarmtime[1]+"alarmtime[2] "+alarmtime[2]
                +"alarmtime[3] "+alarmtime[3]+"alarmtime[4] "+alarmtime[4]+"alarmtime[5] "+alarmtime[5]);
        return alarmtime;
    }
    
    /**
     * Loads every column of one row into a new BirthdayModel. Returns null when the cursor is null
     * or no row has that _id; if a column read throws, the catch only logs and the model is
     * returned with the fields set up to that point.
     */
    public static BirthdayModel getBirthdayById(Context context,
            long id) {
        BirthdayModel resItem = null;
        Cursor cursor = context.getContentResolver().query(BirthdayUris.CONTENT_URI, null,
                "_id=" + id, null, "_id ASC");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    try{
                        resItem = new BirthdayModel();
                        resItem.setContactId(cursor.getLong(cursor
                                        .getColumnIndex("RawContactId")));
                        resItem.setPhoneNum(cursor.getString(
                                cursor.getColumnIndex("PhoneNum")));
                        resItem.setSex(cursor.getInt(cursor
                                .getColumnIndex("sex")));
                        resItem.setPhotoType(cursor.getInt(cursor.
                                getColumnIndex("is_system_headicon")));
                        resItem.setYear(cursor.getInt(cursor
                                .getColumnIndex("year")));
                        resItem.setMonth(cursor.getInt(cursor
                                .getColumnIndex("month")));
                        resItem.setDay(cursor.getInt(cursor
                                .getColumnIndex("day")));
                        resItem.setIsLunar(cursor.getInt(cursor
                                .getColumnIndex("IsLunar")));
                        resItem.setIgnoreYear(cursor.getInt(cursor
                                .getColumnIndex("ignoreYear")));
                        resItem.setAlertType(cursor.getInt(cursor
                                .getColumnIndex("AlertType")));
                        resItem.setAlertTime(cursor.getLong(cursor.
                                getColumnIndex("AlertTime")));
                        resItem.setIsLeapMonth(cursor.getInt(cursor.
                                getColumnIndex("is_leap_month")));
                        resItem.setNote(cursor.getString(cursor
                                .getColumnIndex("note")));
                        resItem.setHasAlarm(cursor.getInt(cursor
                                .getColumnIndex("HasAlarm")));
                        resItem.setPhotoUri(cursor.getString(
                                cursor.getColumnIndex("photo_uri")));
                        resItem.setBirthdayReminders(cursor.getInt(cursor
                                .getColumnIndex("birthday_reminders")));
                        resItem.setName(cursor.getString(cursor
                                .getColumnIndex("Name")));
                        
                    }catch(Exception e){
                        logDebug("BirthdayUtils getBirthdayInfoById error!");
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return resItem;
    }

    /**
     * Rows with is_imported 1, which insertBirthdayInfo sets, are only flagged is_deleted 1, so
     * getCalendarBirthdays still returns them with that flag; every other row is removed. A
     * missing row reads as not imported, and the delete then matches nothing.
     */
    public static void deleteBirthdayById(Context context, int id) {
        int isImported = 0;
   
        Cursor cursor = context.getContentResolver().query(BirthdayUris.CONTENT_URI,
                new String[] { "is_imported","photo_uri"}, "_id" + "=" + id,
                null, "_id" + " ASC");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    isImported = cursor.getInt(cursor.getColumnIndex("is_imported"));
                }
            } finally {
                cursor.close();
            }
        }
        
        Uri uri = Uri.parse(BirthdayUris.CONTENT_URI + "/" + id);
        if (isImported == 1) {      
            ContentValues values = new ContentValues();
            values.put("is_deleted", 1);
            context.getContentResolver().update(uri, values, null, null);
        } else {
            context.getContentResolver().delete(uri, null, null);
        }
    }
    /**
     * True when a non-deleted row with the same Name and IsLunar exists and either the model's
     * birthday value is -1, in which case any such row counts, or the row's year, month and day
     * all equal the model's. No rows, a null cursor or an exception give false.
     */
    private static boolean hasSameBirthday(Context context, BirthdayModel birthdayModel){
        Cursor cursor = context.getContentResolver().query(BirthdayUris.CONTENT_URI,
                new String[] { "year",
                        "month",
                        "day" },
                "Name" + "=? AND "
                        + "is_deleted" + " = 0 AND " +"IsLunar" 
                        + " =?",
                new String[] { String.valueOf(birthdayModel.getName()),
                        String.valueOf(birthdayModel.getIsLunar()) },
                "_id" + " ASC");
        if (cursor != null) {
            try {
                if(!cursor.moveToFirst())  return false;
                
                do{
                    int birthdayYear = cursor.getInt(cursor.getColumnIndex("year"));
                    int birthdayMonth = cursor.getInt(cursor.getColumnIndex("month"));
                    int birthdayDay = cursor.getInt(cursor.getColumnIndex("day"));
                    // This test does not depend on the row just read, so with -1 the first
                    // matching row already decides.
                    if(-1 == birthdayModel.getBirthday()){
                        return true;
                    }
                    if ((birthdayModel.getYear() == birthdayYear)
                            && (birthdayModel.getMonth() == birthdayMonth)
                            && (birthdayModel.getDay() == birthdayDay)) {
                        return true;
                    }
                }while(cursor.moveToNext());
            
                
            }catch(Exception e){
                ThrowableExtension.printStackTrace(e);
            }finally {
                cursor.close();
            }
        }
        return false;
    }
    /**
     * A row is inserted only when hasSameBirthday reports no match. Nothing is written otherwise.
     */
    public static void importBirthday(Context context,BirthdayModel birthdayModel) {

        if(!hasSameBirthday(context,birthdayModel)){
        	 // Month and day are recomputed from the model's birthday millis; Calendar.MONTH is
        	 // zero-based, so a timestamp on 5 March gives month 3 and day 5. The later puts of
        	 // month and day replace those taken from the model getters, since ContentValues keeps
        	 // the last value per key.
        	 Calendar mTmpCalendar = Calendar.getInstance();
             mTmpCalendar.setTimeInMillis(birthdayModel.getBirthday());
             int birthdayMonth = mTmpCalendar.get(Calendar.MONTH) + 1;
             int birthday = mTmpCalendar.get(Calendar.DATE);
             logDebug("imported birthday month "+birthdayMonth+"day "+birthday+"name "+ birthdayModel.getName());
            ContentValues values = new ContentValues();
            logDebug("import birthday, new" + birthdayModel.getId());
            values.put("year", birthdayModel.getYear());
            values.put("month", birthdayModel.getMonth());
            values.put("day", birthdayModel.getDay());
            values.put("sex", birthdayModel.getSex());
            values.put("photo_uri", birthdayModel.getPhotoUri());
            values.put("Name", birthdayModel.getName());
            values.put("note", birthdayModel.getNote());
            values.put("birthday_reminders", birthdayModel.getBirthdayReminders());
            values.put("PhoneNum", birthdayModel.getPhoneNum());
            // RawContactId is taken from checkRawContactMatch rather than straight from the model,
            // and the model is updated with it too, so the caller sees the stored value.
            birthdayModel.setContactId(checkRawContactMatch(context, birthdayModel.getContactId(),
                    birthdayModel.getName(), birthdayModel.getBirthday()));
            values.put("RawContactId", birthdayModel.getContactId());
            values.put("month", birthdayMonth);
            values.put("day", birthday);
            values.put("IsLunar", birthdayModel.getIsLunar());
            values.put("ignoreYear", birthdayModel.getIgnoreYear());
            values.put("photo", birthdayModel.getPhotoBytes());
            values.put("HasAlarm", birthdayModel.getHasAlarm());
            context.getContentResolver().insert(BirthdayUris.CONTENT_URI, values);   
        }
    }
    /**
     * The method is used to get the contact information which is is_imported = 1
     */
    public static ArrayList<BirthdayRecord> getCalendarBirthdays(Context mContext){
        ArrayList<BirthdayRecord> calendarBirthdayArray = new ArrayList<BirthdayRecord>();
        // Only imported rows, soft-deleted ones included, ordered by RawContactId so rows of the
        // same raw contact come out next to each other.
        Cursor cursor = mContext.getContentResolver().query(BirthdayUris.CONTENT_URI,
                new String[] {
                        "_id",
                        "RawContactId", 
                        "Name",
                        "PhoneNum", 
                        "is_deleted",
                        "year", 
                        "month", 
                        "day",
                        "IsLunar" }, 
                 "is_imported"+"=1",
                 null, "RawContactId" + " ASC");
        if (cursor != null) {
            calendarBirthdayArray.clear();
            try {
                // moveToNext starts before the first row, so the loop covers every row; an
                // exception stops it, and the rows read so far are still returned.
                while (cursor.moveToNext()) {
                    long birthdayId = cursor.getLong(cursor.getColumnIndex("_id"));
                    long rawContactIdOfCalendar = cursor.getLong(cursor.getColumnIndex("RawContactId"));
                    int birthdayYear = cursor.getInt(cursor.getColumnIndex("year"));
                    int birthdayMonth = cursor.getInt(cursor.getColumnIndex("month"));
                    int birthdayDay = cursor.getInt(cursor.getColumnIndex("day"));
                    String nameOfCalendar = cursor.getString(cursor.getColumnIndex("Name"));
                    String phoneOfBirthday = cursor.getString(cursor.getColumnIndex("PhoneNum"));
                    int isDeleted = cursor.getInt(cursor.getColumnIndex("is_deleted"));
                    int isLunar = cursor.getInt(cursor.getColumnIndex("IsLunar"));
                    // Each record carries the row _id and the constant account tag, and its
                    // eventId is the raw contact id, the value insertBirthdayInfo and
                    // updateBirthdayInfo write back as RawContactId.
                    BirthdayRecord birthdayInfo = new BirthdayRecord(nameOfCalendar, 
                            phoneOfBirthday, birthdayYear, birthdayMonth, birthdayDay, 
                            rawContactIdOfCalendar, isDeleted, birthdayId,
                            "account");
                    birthdayInfo.setIsLunar(isLunar);
                    birthdayInfo.setEventId(rawContactIdOfCalendar);
                    calendarBirthdayArray.add(birthdayInfo);
                }
            } catch (Exception e) {
                logDebug("get birthday from contacts exception");
            } finally {
                cursor.close();
            }
        }
        return calendarBirthdayArray;
    }
    

    /**
     * Rewrites the row given by getBirthdayId from contact data: name, phone, date, reminder mask,
     * photo file and default alert time. Returns false without writing when the birthday lies
     * after today in the record's own calendar; otherwise writes, recomputes the reminder unless
     * year is 3333, saves the contact version and returns true.
     */
    public static boolean updateBirthdayInfo(Context context, 
            BirthdayRecord birthdayInfo, int reminderMask, boolean isAutoImport) {       
        ContentValues values = new ContentValues();
        // An empty name is replaced by the localized unknown text before being written; the name
        // must not be null here.
        if (birthdayInfo.getName().isEmpty()) {
            birthdayInfo.setName(context.getString(R.string.str_unknown));
        }
        
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH) + 1;
        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        // For lunar records today is converted to the lunar calendar so the comparison below is
        // lunar against lunar; solarToLunar takes a zero-based month, hence currentMonth - 1.
        if (birthdayInfo.getIsLunar() == 1) {
            LunarCalendarUtil caldendarUtil = LunarCalendarUtil.getInstance(context);
            LunarDate currentLunarDate = caldendarUtil.solarToLunar(currentYear, currentMonth - 1,
                    currentDay);
            currentYear = currentLunarDate.lunarYear;
            currentMonth = currentLunarDate.lunarMonth;
            currentDay = currentLunarDate.lunarDay;

        }
        // isAutoImport only affects the year test: with it any later year rejects, without it a
        // later year passes and only a later month or day within the current year rejects. Example
        // for today 10 June 2024 solar: 1 July 2024 gives false either way, 1 January 2025 gives
        // false only when isAutoImport is true.
        if (((isAutoImport) && (birthdayInfo.getYear() > currentYear))
                || (birthdayInfo.getYear() == currentYear && birthdayInfo.getMonth() > currentMonth)
                || (birthdayInfo.getYear() == currentYear && birthdayInfo.getMonth() == currentMonth
                        && birthdayInfo.getDay() > currentDay)) {

            return false;
        }
        
        //headicon storing
        boolean isCopyOk=false;
        // A fresh file name is made on each call, and savePhotoFile writes a PNG there plus a
        // 100x100 copy at the same path with .Thumbs appended.
        String headIconFilePath= ImageFileUtil.getPhotoFilePath(context,ImageFileUtil.newPhotoFileName());
        isCopyOk = savePhotoFile(context, birthdayInfo.getContactId(), headIconFilePath);
        // On success only the text after the last slash goes into photo_uri and is_system_headicon
        // 0 marks a copied photo; a failed copy stores 11 and leaves photo_uri as it was.
        // loadBirthdayPhoto later resolves that bare file name under its own directories.
        if (isCopyOk){
            if (headIconFilePath!=null){
                int lastIndex=headIconFilePath.lastIndexOf("/");
                String headFileName=headIconFilePath.substring(lastIndex+1);
                values.put("photo_uri", headFileName);
                values.put("is_system_headicon",0);
                
            }
            
        }else{
            values.put("is_system_headicon",11);
        }
        
        values.put("Name", birthdayInfo.getName());
        values.put("PhoneNum", birthdayInfo.getPhoneNum());
        values.put("year", birthdayInfo.getYear());
        values.put("month", birthdayInfo.getMonth());
        values.put("day", birthdayInfo.getDay());
        values.put("RawContactId", birthdayInfo.getEventId());
        values.put("birthday_reminders", reminderMask);
        values.put("is_leap_month", 1);
        if (reminderMask != 0) {
            values.put("HasAlarm", 1);
        } else {
            values.put("HasAlarm", 0);
        }
        values.put("is_deleted", 0);
        // Year 0 marks the birthday as yearless; any other year leaves the row's ignoreYear value
        // as it was.
        if (birthdayInfo.getYear() == 0) {
            values.put("ignoreYear", 1);
        }
        // Default alert time
        int remindHour = PreferenceUtils.getInt(context, "default_birthday_remind_hour", 10);
        int remindMin = PreferenceUtils.getInt(context, "default_birthday_remind_min", 0);
        // AlertTime is today's date at the preferred hour and minute, 10:00 when unset;
        // calcBirthdayAlarmTimes later reads only its clock time.
        Calendar alertTimeIns = Calendar.getInstance();
        alertTimeIns.set(Calendar.HOUR_OF_DAY, remindHour);
        alertTimeIns.set(Calendar.MINUTE, remindMin);
        alertTimeIns.set(Calendar.SECOND, 0);
        alertTimeIns.set(Calendar.MILLISECOND, 0);
        values.put("AlertTime", alertTimeIns.getTimeInMillis());
        // The row comes from the record's birthday id; if no row has it, the update changes
        // nothing but the reminder step below still runs for that id.
        Uri uri = Uri.parse(BirthdayUris.CONTENT_URI + "/" + birthdayInfo.getBirthdayId());
        context.getContentResolver().update(uri, values, null, null);
        // Rows with year 3333 are written but get no reminder recomputation.
        if(birthdayInfo.getYear()!=3333){
            updateBirthdayAlarmById(context, birthdayInfo.getBirthdayId());
        }
        // The contact version is saved under the raw contact id (eventId) as a string, after the
        // row has been written.
        BirthdayNotifier.saveContactVersion(context, String.valueOf(birthdayInfo.getEventId()),
                birthdayInfo.getContactDbVersion());
        return true;

    }
    
    /**
     * Inserts a new imported row from contact data and computes its reminder. Returns false for a
     * null record or a birthday after today in its own calendar, otherwise true, including when
     * the insert or the reminder step throws, since that exception is only printed. isAutoImport
     * is not read, so any later year rejects.
     */
    public static boolean insertBirthdayInfo(Context context, BirthdayRecord birthdayInfo,
            int reminderMask, boolean isAutoImport) {
        
        if (birthdayInfo == null)  {
            return false;
        } 
        
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        int currentMonth = c.get(Calendar.MONTH) + 1;
        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        
        if (birthdayInfo.getIsLunar() == 1) {
            LunarCalendarUtil caldendarUtil = LunarCalendarUtil.getInstance(context);
            LunarDate currentLunarDate = caldendarUtil.solarToLunar(currentYear, currentMonth - 1,
                    currentDay);
            currentYear = currentLunarDate.lunarYear;
            currentMonth = currentLunarDate.lunarMonth;
            currentDay = currentLunarDate.lunarDay;
        }    
        if ((birthdayInfo.getYear() > currentYear)
                || (birthdayInfo.getYear() == currentYear && birthdayInfo.getMonth() > currentMonth)
                || (birthdayInfo.getYear() == currentYear && birthdayInfo.getMonth() == currentMonth
                        && birthdayInfo.getDay() > currentDay)) {
            return false;
        }
        ContentValues values = new ContentValues();
        if (birthdayInfo.getName().isEmpty()) {
            birthdayInfo.setName(context.getString(R.string.str_unknown));
        }
        values.put("Name", birthdayInfo.getName());
        values.put("PhoneNum", birthdayInfo.getPhoneNum());
        values.put("RawContactId", birthdayInfo.getEventId());
        // sex -1 and is_imported 1 mark the row as created from contacts; deleteBirthdayById then
        // only soft-deletes it.
        values.put("sex", -1);
        values.put("is_imported", 1);
        values.put("birthday_reminders", reminderMask);
        if (reminderMask != 0) {
            values.put("HasAlarm", 1);
        } else {
            values.put("HasAlarm", 0);
        }      
        values.put("month", birthdayInfo.getMonth());
        values.put("day", birthdayInfo.getDay());
        values.put("year", birthdayInfo.getYear());
        // ignoreYear comes from the record's unknown-year flag here, while updateBirthdayInfo sets
        // it from a year of 0.
        values.put("ignoreYear", birthdayInfo.getUnknownYear());  
        values.put("IsLunar", birthdayInfo.getIsLunar());
        values.put("is_leap_month", 1);
        
        //headicon storing
        boolean isCopyOk=false;
        String headIconFilePath= ImageFileUtil.getPhotoFilePath(context,ImageFileUtil.newPhotoFileName());
        isCopyOk = savePhotoFile(context, birthdayInfo.getContactId(), headIconFilePath);
        if (isCopyOk){
            if (headIconFilePath!=null){
                int lastIndex=headIconFilePath.lastIndexOf("/");
                String headFileName=headIconFilePath.substring(lastIndex+1);
                values.put("photo_uri", headFileName);
                values.put("is_system_headicon",0);
            }
        }else{
            values.put("is_system_headicon",11);
        }
        
        //add default alarm time
        int remindHour = PreferenceUtils.getInt(context, "default_birthday_remind_hour", 10);
        int remindMin = PreferenceUtils.getInt(context, "default_birthday_remind_min", 0);
        Calendar alertTimeIns = Calendar.getInstance();
        alertTimeIns.set(Calendar.HOUR_OF_DAY, remindHour);
        alertTimeIns.set(Calendar.MINUTE, remindMin);
        alertTimeIns.set(Calendar.SECOND, 0);
        alertTimeIns.set(Calendar.MILLISECOND, 0);
        values.put("AlertTime", alertTimeIns.getTimeInMillis());
        values.put("AlertType",birthdayInfo.getAlertType());
        try{
            Uri insertedUri  = context.getContentResolver().insert(BirthdayUris.CONTENT_URI, values);
            // Same id extraction as saveBirthday: the second path segment of the returned URI,
            // parsed as int, so a null URI throws into the catch below.
            int birthdayIdNew = Integer.parseInt(insertedUri.getPathSegments().get(1));
            
            if(birthdayInfo.getYear()!=3333){
                updateBirthdayAlarmById(context,birthdayIdNew);
            }
            BirthdayNotifier.saveContactVersion(context, String.valueOf(birthdayInfo.getEventId()),
                    birthdayInfo.getContactDbVersion());
        }catch(Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        return true;
    }
    
    /*photo_file_id of the contact*/
    private static long getPhotoFileId(Context cr, long rawContactId) {
        // Returns photo_file_id from the last row of the entity directory, or -1 when the cursor
        // is null or empty or a read throws. The id is appended to Contacts.CONTENT_URI, so the
        // provider reads it as a contact id.
        Uri contactUri = Uri.withAppendedPath(
                ContentUris.withAppendedId(Contacts.CONTENT_URI, rawContactId),
                Contacts.Entity.CONTENT_DIRECTORY);

        Cursor contactCursor = cr.getContentResolver().query(contactUri,
                new String[] { "photo_file_id" }, null, null, null);
        long photoFileId = -1;
        if (contactCursor != null) {
            try {
                while (contactCursor.moveToNext()) {
                    photoFileId = contactCursor.getLong(0);
                }
            } catch (Exception e) {
            } finally {
                contactCursor.close();
            }
        }
        return photoFileId;
    }

    /**
     * Copies a contact's display photo into fileName as PNG and a 100x100 thumbnail into fileName
     * plus .Thumbs. Returns true only after both files are written; a missing photo, an unreadable
     * URI or a write error is printed and gives false, and a failure after the first write leaves
     * that first file in place.
     */
    private static boolean savePhotoFile(Context context, long contactId,
            String fileName) {
        boolean isPhotoSave = false;
        long photoId = getPhotoFileId(context, contactId);
        // DisplayPhoto URI for the photo file id; with -1 the bitmap load below fails and ends in
        // the catch.
        Uri uri = ContentUris.withAppendedId(
                ContactsContract.DisplayPhoto.CONTENT_URI, photoId);
        if (uri != null) {
            try {
                Bitmap photo = MediaStore.Images.Media.getBitmap(
                        context.getContentResolver(), uri);
                // A null bitmap gives a null buffer, which skips both writes and returns false.
                byte[] photoBuffer = compressBitmapToPng(photo);
                if (photoBuffer != null) {
                    FileOutputStream fos = new FileOutputStream(
                            fileName);
                    try {
                        fos.write(photoBuffer);
                    } finally {
                        fos.close();
                    }
                    
                    // thumnails storing
                    Bitmap photoThumbnails = Bitmap.createScaledBitmap(photo, 100,
                            100, false);
                    // createScaledBitmap with filter false stretches the photo to exactly 100x100
                    // without keeping its aspect ratio.
                    byte[] photoThumbnailsBuffer = compressBitmapToPng(
                            photoThumbnails);
                    FileOutputStream thumbnailsfos = new FileOutputStream(
                            fileName + ".Thumbs");
                    try {
                        thumbnailsfos.write(photoThumbnailsBuffer);
                    } finally {
                        thumbnailsfos.close();
                    }
                    isPhotoSave = true;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            
        }
        return isPhotoSave;
    }
    
    /**
     * PNG is lossless, so compress ignores the quality value 100; a null bitmap returns null so
     * callers can skip the write.
     */
    private static byte[] compressBitmapToPng(Bitmap bitmap) throws Exception {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }
    /**
     * Lowest _id among rows with this RawContactId and IsLunar, or -1 when none matches or the
     * cursor is null; both values are numbers, so they are concatenated into the selection.
     */
    public static int getBirthdayIdByRawId(Context context, long rawId, int isLunar) {
        int id = -1;
        Cursor cursor = context.getContentResolver().query(BirthdayUris.CONTENT_URI,
                new String[] { "_id" },
                "RawContactId" + "=" + rawId + " And " + "IsLunar"
                        + "=" + isLunar,
                null, "_id" + " ASC");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                }
            } finally {
                cursor.close();
            }
        }
        return id;
    }
    /**
     * calculate the age of one birthday
     * @param context action context
     * @param birthdayModel tha birthday date
     * @return the birthday is user's age
     */
    public static int getBirthdayAge(Context context, BirthdayModel birthdayModel){
        // A null model gives -1 instead of an age.
        if (null == birthdayModel){
            return -1;
        }
        return calcBirthdayAge(context, birthdayModel.getYear(), birthdayModel.getMonth(), 
                birthdayModel.getDay(), birthdayModel.getIsLunar(), birthdayModel.getAlertType());
        
    }
    /**
     * calculate the age by the year, month, day
     * @param context action context
     * @param birthdayYear the year of birthday
     * @param birthdayMonth the month of birthday
     * @param birthday the day of birthday
     * @param isLunar this day is calendar type
     * @param alertType the calendar type of remind (1 lunar, 2 solar)
     * @return the age for user
     */
    public static int calcBirthdayAge(Context context, int birthdayYear, int birthdayMonth,
            int birthday, int isLunar, int alertType) {
        // Any alertType other than 1 or 2 becomes 2, so exactly one of the bits 1 and 2 is set
        // below.
        if (alertType != 2
                && alertType != 1) {
            // default solar
            alertType = 2;
        }
        // Today at midnight is the reference, and a birthday before it counts as already passed
        // this year.
        Calendar temp = Calendar.getInstance();

        temp = BirthdayUtils.resetToMidnight(temp);
        long date = temp.getTimeInMillis();
        int currentYear, currentMonth, currentDay;
        currentMonth = temp.get(Calendar.MONTH) + 1;
        currentDay = temp.get(Calendar.DAY_OF_MONTH);
        currentYear = temp.get(Calendar.YEAR);
        // Today's lunar date is computed once and shared by every lunar branch below.
        LunarCalendarUtil calendarUtil = LunarCalendarUtil.getInstance(context);
        LunarDate currentLunarDate = calendarUtil
                .solarToLunar(currentYear, currentMonth - 1, currentDay);
        // Solar birth date. The result is the age reached on today's or the coming birthday: born
        // 5 March 1990 gives 34 on 5 March 2024 and on 10 January 2024, and 35 on 10 June 2024
        // because that year's birthday has passed.
        if (isLunar == 0) {
            if ((alertType & 2) != 0) {
                if (currentMonth == birthdayMonth && currentDay == birthday) {

                    return currentYear - birthdayYear;
                } else {
                    // temp is reused, and setting year, month and day keeps its midnight time, so
                    // birthdayTemp is this year's birthday at 00:00.
                    temp.set(currentYear, birthdayMonth - 1, birthday);
                    long birthdayTemp = temp.getTimeInMillis();
                    if (birthdayTemp < date) {
                        return (currentYear - birthdayYear) + 1;
                    } else {
                        return currentYear - birthdayYear;
                    }
                }
            } else if ((alertType & 1) != 0) {
                // Solar birth with lunar alerts: the birth date is converted to lunar and its
                // lunar month and day are compared with today's, and the age is counted in lunar
                // years on both sides.
                LunarCalendarUtil birthdayLunarUtil = LunarCalendarUtil.getInstance(context);
                LunarDate lunarbirthday = birthdayLunarUtil.solarToLunar(birthdayYear,
                        birthdayMonth - 1, birthday);
                if ((lunarbirthday.lunarMonth < currentLunarDate.lunarMonth)
                        || (currentLunarDate.lunarMonth == lunarbirthday.lunarMonth 
                        && (lunarbirthday.lunarDay < currentLunarDate.lunarDay))) {
                    return (currentLunarDate.lunarYear - lunarbirthday.lunarYear) + 1;
                } else {

                    return currentLunarDate.lunarYear - lunarbirthday.lunarYear;
                }
            }
        } else if ((alertType & 1) != 0) {
            // Lunar birth date with lunar alerts: the stored month and day are lunar and are
            // compared directly with today's lunar date.
            if ((currentLunarDate.lunarMonth == birthdayMonth)
                    && (currentLunarDate.lunarDay == birthday)) {
                return currentYear - birthdayYear;
            } else if ((birthdayMonth < currentLunarDate.lunarMonth)
                    || (currentLunarDate.lunarMonth == birthdayMonth
                            && birthday < currentLunarDate.lunarDay)) {
                return (currentLunarDate.lunarYear - birthdayYear) + 1;
            } else {
                return currentLunarDate.lunarYear - birthdayYear;
            }
        } else if ((alertType & 2) != 0) {
            // Lunar birth date with solar alerts: the birth date is converted to solar once, with
            // a zero-based month in solarTime[1] hence the +1, and that solar day in the current
            // year decides whether the birthday has passed.
            LunarDate lunarbirthday = new LunarDate(birthdayYear, birthdayMonth, birthday);
            LunarCalendarUtil birthdayLunarUtil = LunarCalendarUtil.getInstance(context);
            int[] solarTime = birthdayLunarUtil.lunarToSolar(lunarbirthday);
            if ((currentMonth == solarTime[1] + 1)
                    && (currentDay == solarTime[2])) {
                return currentLunarDate.lunarYear - birthdayYear;
            } else {
                temp.set(currentYear, solarTime[1], solarTime[2]);
                if (temp.getTimeInMillis() < date) {
                    return currentYear - solarTime[0] + 1;
                } else {
                    return currentYear - solarTime[0];
                }
            }
        }

        long alarmTime = getNextAlertTime(context, birthdayYear, birthdayMonth,
                birthday, isLunar, 0, 0, alertType);
        if (alarmTime < date) {
            return currentYear - birthdayYear + 1;
        }
        return currentYear - birthdayYear;
    }
    
    /**
     * get the next birthday remind time
     * @param context action context
     * @param birthdayYear the year of birthday
     * @param birthdayMonth the month of birthday
     * @param birthday the day of birthday
     * @param isLunar this day is lunar calendar
     * @param hour the hour which time will be remind
     * @param minute the minute which time will be remind
     * @param alertType the calendar type of remind 
     * @return the time will be remind
     */
    public static long getNextAlertTime(Context context, int birthdayYear, int birthdayMonth,
            int birthday, int isLunar, int hour, int minute, int alertType) {
        
        // years outside the supported lunar range fall back to 1980
        if (birthdayYear <= 1900
                || birthdayYear > 2036) {
            // The fallback also covers year 0, which updateBirthdayInfo uses for yearless
            // birthdays; 0 becomes 1980, and that year decides the lunar date a solar birthday
            // converts to.
            birthdayYear = 1980;
        }
        long lunaralarmTime = 0;
        long solaralarmTime = 0;
        // Solar birth: alertType defaults to 2. Bit 2 gives the next solar occurrence directly;
        // bit 1 converts the birth date to lunar, passing a zero-based month, and finds the next
        // occurrence of that lunar month and day.
        if (isLunar == 0) {
            if (alertType != 2
                    && alertType != 1) {
                // default solar Calendar type
                alertType = 2;
            }
            if ((alertType & 2) != 0) {
                solaralarmTime = getSolarAlertTime(
                        birthdayYear, birthdayMonth, birthday, hour, minute);
            }
            if ((alertType & 1) != 0) {
                LunarCalendarUtil lunarCalendarUtil = LunarCalendarUtil.getInstance(context);
                LunarDate lunarbirthday = lunarCalendarUtil.solarToLunar(birthdayYear,
                        birthdayMonth - 1, birthday);
                lunaralarmTime = getLunarAlertTime(context, lunarbirthday, hour,minute);
            }
             
        } else {
            // Lunar birth: alertType defaults to 1. Bit 1 looks for the next occurrence of the
            // lunar month and day; bit 2 converts the birth date to solar and then repeats that
            // fixed solar date yearly, with solarTime[1] zero-based hence the +1.
            if (alertType != 2
                    && alertType != 1) {
                alertType = 1;
            }
            LunarDate lunarbirthday = new LunarDate(birthdayYear, birthdayMonth, birthday);
            if ((alertType & 1) != 0) {
                lunaralarmTime = getLunarAlertTime(context, lunarbirthday,hour,  minute);

            }
            if ((alertType & 2) != 0) {
                LunarCalendarUtil lunarCalendarUtil = LunarCalendarUtil.getInstance(context);
                int[] solarTime = lunarCalendarUtil.lunarToSolar(lunarbirthday);
                solaralarmTime = getSolarAlertTime(solarTime[0],solarTime[1]+1,solarTime[2],hour, minute);
                
            }
        
        }
        /*
         * get one of the most recent time from solar time and lunar time
         */
         
        if(lunaralarmTime==0){
            // A 0 from either side means none; when both are set the earlier wins, so the result
            // is 0 only when both are 0.
            if(solaralarmTime==0)
                return 0;
        }else{       
            if(solaralarmTime==0)
                solaralarmTime=lunaralarmTime;
            else{
                
                if(lunaralarmTime<=solaralarmTime)
                    solaralarmTime=lunaralarmTime;
            }
        }
        return solaralarmTime;
    }
    
    /**
     * Takes this year's month and day at the alert hour and minute. If that moment is not after
     * now, it moves one year on. A 29 February birth in a leap year instead uses the next year, from
     * this one on, with the same remainder mod 4 as the birth year whose moment is after now.
     * Example: born 2000, now 2025 → add 4 - (25
     * % 4) = 3 → 2028. Seconds and milliseconds keep the current clock's values. Year 0 skips the
     * leap test.
     */
    private static long getSolarAlertTime (int solarBirthY, int solarBirthM, int solarBirthyD, 
            int alertHour, int alertMin){
        long nextBirth = 0;
        boolean isLeap = false;
        Calendar solarBirthCalendar = Calendar.getInstance();
        long date = solarBirthCalendar.getTimeInMillis();
        // Gregorian leap rule: 2000 and 2024 are leap years, 1900 is not; year 0 is excluded
        // because it is used for yearless birthdays.
        if (solarBirthY != 0 && ((solarBirthY % 4 == 0 && solarBirthY % 100 != 0)
                || solarBirthY % 400 == 0)) {
            if (solarBirthM == 2 && solarBirthyD == 29) {
                isLeap = true;
            }
        }
        if (isLeap) {
            int curYear = solarBirthCalendar.get(Calendar.YEAR);
            solarBirthCalendar.set(Calendar.YEAR, curYear + (4 - (curYear - solarBirthY) % 4) % 4);
        }
        // Calendar resolves set fields only when millis are next read, so setting month before day
        // does not roll an intermediate date such as 31 February when today is the 31st.
        solarBirthCalendar.set(Calendar.MONTH, solarBirthM - 1);
        solarBirthCalendar.set(Calendar.DAY_OF_MONTH, solarBirthyD);
        solarBirthCalendar.set(Calendar.HOUR_OF_DAY, alertHour);
        solarBirthCalendar.set(Calendar.MINUTE, alertMin);
        
        nextBirth = solarBirthCalendar.getTimeInMillis();
        if (nextBirth <= date) {
            if (isLeap) {
                // The year was already aligned above, so the remainder is 0 here and four years
                // are added: a 29 February 2028 that has passed moves to 2032.
                solarBirthCalendar.add(Calendar.YEAR, 
                        4 - (solarBirthCalendar.get(Calendar.YEAR) - solarBirthY) % 4);
            } else {
                solarBirthCalendar.add(Calendar.YEAR, 1);
            }
        }
        return solarBirthCalendar.getTimeInMillis(); 
        
    }
    
    /**
     * Finds the next solar moment of a lunar month and day at the alert clock time. The lunar year
     * is the current one unless that date, or today's alert time, has passed, then the next one;
     * with today lunar 8/15 at 10:30, alert 09:00 gives next year and alert 10:30 this year.
     * Returns 0 when that lunar year is outside 1901 to 2036.
     */
    private static long getLunarAlertTime (Context context, LunarDate lunarbirthday, int alertHour, int alertMin) {
        
        Calendar nowCalendar = Calendar.getInstance();
        int hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = nowCalendar.get(Calendar.MINUTE);
        int[] solarTime = new int[3];
        long lunarAlarmTime = 0;
        Calendar alarmCalendar = Calendar.getInstance();
        LunarCalendarUtil lunarCalendarUtil = LunarCalendarUtil.getInstance(context);
        LunarDate currentlunarDate = lunarCalendarUtil.solarToLunar(nowCalendar);
        logDebug("lunar getNext lunar Birthday year " + currentlunarDate.lunarYear
                + "month " + currentlunarDate.lunarMonth + " day" + currentlunarDate.lunarDay);
        int futureLunarYear = currentlunarDate.lunarYear;
        
        if ((lunarbirthday.lunarMonth < currentlunarDate.lunarMonth)
                || (currentlunarDate.lunarMonth == lunarbirthday.lunarMonth 
                && lunarbirthday.lunarDay < currentlunarDate.lunarDay)
                || (currentlunarDate.lunarMonth == lunarbirthday.lunarMonth
                && lunarbirthday.lunarDay == currentlunarDate.lunarDay
                && (alertHour < hour || (alertHour == hour && alertMin < minute)))) {
            
            futureLunarYear += 1;
        }
        
        /*
         * after getting the lunar birthday date , change the lunar to solar to get lunar alarm time
         */
        lunarbirthday = new LunarDate(futureLunarYear,
                lunarbirthday.lunarMonth, lunarbirthday.lunarDay);
        
        if(lunarbirthday.lunarYear <= 2036 
                && lunarbirthday.lunarYear > 1900){
            solarTime = lunarCalendarUtil.lunarToSolar(lunarbirthday);
            // solarTime[1] is a zero-based month, the form Calendar.set expects; seconds and
            // milliseconds keep the current clock's values.
            alarmCalendar.set(solarTime[0], solarTime[1], solarTime[2]);
            alarmCalendar.set(Calendar.HOUR_OF_DAY, alertHour);
            alarmCalendar.set(Calendar.MINUTE, alertMin);
            lunarAlarmTime = alarmCalendar.getTimeInMillis();
        }

        return lunarAlarmTime;
    }
    
    /**
     * check the remind date is today
     * @param context action context
     * @param birthdayYear the year of birthday
     * @param birthdayMonth the month of birthday
     * @param birthday the day of birthday
     * @param isLunar the birthday is lunar calendar
     * @return true if the birthday  today , otherwise return false
     */
    public static boolean isBirthdayToday(Context context, int birthdayYear,
            int birthdayMonth, int birthday, int isLunar) {
        /** get current time**/
        boolean isToday = true;
        Calendar temp = Calendar.getInstance();
        /** set current time to midnight **/
        temp = BirthdayUtils.resetToMidnight(temp);
        // Only month and day are compared and the year is ignored; solar birthdays use today's
        // calendar date, lunar ones today's lunar date, so lunar month 8 day 15 gives true on
        // whichever solar day that falls this year.
        if (isLunar == 0) {
            int currentMonth = temp.get(Calendar.MONTH) + 1;
            int currentDay = temp.get(Calendar.DAY_OF_MONTH);
            if (birthdayMonth != currentMonth || currentDay != birthday) {
                return false;
            }
        } else {
            LunarCalendarUtil lunarUtil = LunarCalendarUtil.getInstance(context);
            LunarDate currentLunarTime = lunarUtil.solarToLunar(temp);
            if ((currentLunarTime.lunarMonth != birthdayMonth)
                    || (birthday != currentLunarTime.lunarDay)) {
                return false;
            }
        }
        return isToday;
    }
    
    /**
     * Java's % keeps the sign, so years before 1900 give a negative remainder that +12 moves into
     * 0 to 11: 1899 gives -1, then 11.
     */
    public static int getAnimalIcon(int year) {
        int i = (year - 1900) % 12;
        
        if (i < 0) {
            i += 12;
        }
        
        return animalIconIds[i];
    }
    
    /**
     * Same (year - 1900) mod 12 index as getAnimalIcon, into the localized array, which must hold
     * at least twelve names.
     */
    public static String getZodiacName(Context context,int year) {
    	String animal;
    	String[] arrAnimal = context.getResources().getStringArray(R.array.shengxiao_text);
    	if (arrAnimal == null) {
    		animal = "";
    	}else {
    		int i = (year - 1900) % 12;
            
            if (i < 0) {
                i += 12;
            }

            animal = arrAnimal[i];
    	}
        return animal;
    }
    
    public static int getConstellationIcon(int month, int day) {
        int[] dayArr = {20, 19, 20, 20, 21, 21, 23, 23, 23, 23, 22, 21};
        // The cutoff is strict (>). On the dayArr day itself, the previous index is used. Example:
        // 20 March gives index 2 and 21 March gives index 3. Month must be in 1..12 or the array
        // access throws.
        int constellationIndex = month - ((day > dayArr[month - 1]) ? 0 : 1);
        // From 22 December the index wraps to 0, the same icon as early January; 21 December still
        // gives index 11.
        if (month == 12 && day >= 22){
            
            constellationIndex = 0;
        }
        return constellationIconIds[constellationIndex];
    }
    
    /**
     * Returns an empty string for an empty resource, a month outside 1 to 12 or a day outside 1 to
     * 31; otherwise splits the comma-separated resource, which must hold twelve names.
     */
    public static String getConstellationName(Context context, int month, int day) {
        String[] constellationArr;
        String constellationString;
        String constellation;
        constellationString = context.getResources().getString(R.string.str_birthday_constellation);
        logDebug("getAstro month: "+month+" day"+day);
        if ("".equals(constellationString) || month < 1 || month > 12 || day < 1 || day > 31) {
            constellation = "";
        } else {
            constellationArr = constellationString.split(",");
            int[] dayArr = {20, 19, 20, 20, 21, 21, 23, 23, 23, 23, 22, 21};
            // The cutoff here is >=, so the dayArr day already gives the next index. Example: 20
            // March gives index 3.
            int constellationIndex = month - ((day >= dayArr[month - 1]) ? 0 : 1);
            // From 21 December the index wraps to 0 instead of 12, which would be past the end of
            // the twelve names.
            if (month == 12 && day >= dayArr[month - 1]){
                
                constellationIndex = 0;
            }
            constellation = constellationArr[constellationIndex];
        }

        return constellation;
    }
    
    
    /** Get the earliest time to notify user to the next birthday
     * @param context the context action
     * @param birthdayYear the birthday year
     * @param birthdayMonth the birthday month
     * @param birthday the birthday day
     * @param alertTime the birthday alert time
     * @param reminders the early remind date  
     * @param isLunar the calendar type
     * @param alertType the alert type to remind user the birthday
     * @return the notify time
     */
    public static long getNextAlarmTime(Context context,
            int birthdayYear, int birthdayMonth, int birthday, long alertTime, int reminders,
            int isLunar, int alertType) {
        long[] alarmtime = {0L, 0L, 0L, 0L, 0L, 0L};
        alarmtime = calcBirthdayAlarmTimes(context,
                alertTime, birthdayYear, birthdayMonth, birthday, reminders, isLunar, alertType);
        long tempAlertTime = 0;
        // Slots are ordered by growing lead time, so scanning from 5 down returns the non-zero
        // slot furthest before the birthday, which is the earliest moment. Example: with only
        // slots 1 and 3 set it returns slot 3, one week before; with all zero it returns 0.
        for (int i = 5; i >= 0; i--)
        { 
            if (alarmtime[i] != 0){
                tempAlertTime = alarmtime[i];
                break;
            }
        }
        return tempAlertTime;
    }
    /**
     * query the data rows of one raw contact
     * @param context the query action
     * @param contactId the raw id of one contact
     * @return the query cursor about the contact
     */
    private static Cursor queryRawContactEntity(final Context context, long contactId) {
        // One row per data row of the raw contact's entity directory; the cursor may be null, and
        // the caller owns it and must close it.
        Uri contactUri = Uri.withAppendedPath(
                ContentUris.withAppendedId(RawContacts.CONTENT_URI, contactId),
                RawContacts.Entity.CONTENT_DIRECTORY);
        return context.getContentResolver().query(
                contactUri, new String[] {
                        Contacts.Entity.MIMETYPE,
                        Contacts.Entity.DATA_ID, 
                        Contacts.Entity.IS_PRIMARY,
                        Contacts.Entity.DATA1, 
                        Contacts.Entity.DATA2,
                        Contacts.Entity.DATA10 }, null, null, null);
    }
    
    /**
     * Tries each pattern in order and returns the first successful parse, or null when none
     * parses. Patterns without a year give dates in 1970, and SimpleDateFormat is lenient by
     * default, so 2023-02-30 parses as 2 March 2023. Example: 1990.03.05 fails the first two
     * patterns at the dot and parses with yyyy.MM.dd.
     */
    public static Date parseBirthDate(String strBirth) {
        Date birthDate = null;
        
        SimpleDateFormat[] birthdayFormats = {
                new SimpleDateFormat("yyyy-MM-dd"),
                new SimpleDateFormat("yyyyMMdd"),
                new SimpleDateFormat("yyyy.MM.dd"),
                new SimpleDateFormat("yy-MM-dd"),
                new SimpleDateFormat("yyMMdd"),
                new SimpleDateFormat("yy.MM.dd"),
                new SimpleDateFormat("yy/MM/dd"),
                new SimpleDateFormat("MM-dd"),
                new SimpleDateFormat("MMdd"),
                new SimpleDateFormat("MM/dd"),
                new SimpleDateFormat("MM.dd") };
        
        for (SimpleDateFormat f : birthdayFormats) {
            try {
                birthDate = f.parse(strBirth);
                if (null != birthDate) {
                    return birthDate;
                }
            } catch (Exception e) {
                continue;
            }
        }
        return birthDate;
    }

    /**
     * Reads the first of exactly three dash-separated parts, so 1990-03-05 gives 1990; any other
     * part count or null gives 0, and a non-numeric part throws NumberFormatException.
     */
    public static final int getYearFromDate (String dateStr) {
        int year = 0;
        if (dateStr != null) {
            String[] result = dateStr.split("-");
            if (result.length == 3) {
                year = Integer.parseInt(result[0]);
            }
        }
        return year;
    }
    
    /**
     * Three parts give the middle one; four parts, as from the yearless form --03-05, which splits
     * into empty, empty, 03 and 05, give the third. Anything else, or null, gives 1.
     */
    public static final int getMonthFromDate (String dateStr) {
        int month = 1;
        if (dateStr != null) {
            String[] result = dateStr.split("-");
            if (result.length == 3) {
                month = Integer.parseInt(result[1]);
            } else if(result.length == 4) {
                month = Integer.parseInt(result[2]);
            }
        }
        return month;
    }
    
    /**
     * Same split as getMonthFromDate but taking the last part, so --03-05 gives 5; other shapes or
     * null give 1.
     */
    public static final int getDayFromDate (String dateStr) {
        int day = 1;
        if (dateStr != null) {
            String[] result = dateStr.split("-");
            if (result.length == 3) {
                day = Integer.parseInt(result[2]);
            } else if (result.length == 4) {
                day = Integer.parseInt(result[3]);
            }
        }
        return day;
    }
    
    /**
     * Reads only the first entity row of the raw contact, taking the display name from a
     * structured-name row or the date from a birthday event row, and closes the cursor before
     * returning.
     */
    private static long checkRawContactMatch(Context context, long rawContactId,
            String nameofCalendar, long birthdayofCalendar) {
        String mimeType;
        String nameOfContact = "";
        long birthdayofContact = 0;
        boolean isExistInContact = false;
        long rawContactIdOfCalendar = 0;
        String strBirth = "";

        Cursor contactCursor = queryRawContactEntity(context, rawContactId);
        // A null or empty cursor means the raw contact no longer exists.
        if (contactCursor != null && contactCursor.getCount() > 0) {
            isExistInContact = true;
        }
        if (!isExistInContact) {
            // The contact is removed
            rawContactIdOfCalendar = 0;
        } else {
            if (contactCursor.moveToFirst()) {
                mimeType = contactCursor.getString(contactCursor
                        .getColumnIndex(Contacts.Entity.MIMETYPE));
                if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                    nameOfContact = contactCursor.getString(contactCursor
                            .getColumnIndex(Contacts.Entity.DATA1));
                    logDebug("Import Birthday name = " + nameOfContact);
                } else if (mimeType.equals(Event.CONTENT_ITEM_TYPE)
                        && contactCursor.getInt(contactCursor
                                .getColumnIndex(Contacts.Entity.DATA2)) == Event.TYPE_BIRTHDAY) {
                    strBirth = contactCursor.getString(contactCursor
                            .getColumnIndex(Contacts.Entity.DATA1));
                    // Only the first ten characters are parsed, so a value such as
                    // 1990-03-05T00:00:00 is cut down to its date.
                    if (strBirth.length() > 10) {
                        strBirth = strBirth.substring(0, 10);
                    }
                    Date birthDate = parseBirthDate(strBirth);
                    if (birthDate != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(birthDate);
                        // Midnight millis, so the value can be compared with a birthday stored as
                        // a midnight timestamp.
                        calendar = resetToMidnight(calendar);
                        birthdayofContact = calendar.getTimeInMillis();
                    } else {
                        logDebug("birthDate == null");
                    }
                } 
            }
            if (nameOfContact.equals(nameofCalendar) && birthdayofContact == birthdayofCalendar) {
                // The contact is not changed
                rawContactIdOfCalendar = 0;
            } else {
                // The contact changed
                rawContactIdOfCalendar = 0;
            }
        }    
        if (contactCursor != null) {
            contactCursor.close();
        }     
        return rawContactIdOfCalendar;
    }
    
    /**
     * Mutates and returns the same Calendar, so assigning the result gives no copy and the
     * argument itself is changed.
     */
    public static Calendar resetToMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
    
    /**
     * First raw contact of the aggregate contact, or 0 when there is none; the contact id is
     * passed as a selection argument.
     */
    public static long getRawContactIdByContactId(Context context, String contactId) {
        final ContentResolver cr = context.getContentResolver();
        Cursor rawContactsIdCur = cr.query(RawContacts.CONTENT_URI, null,
                RawContacts.CONTACT_ID + " = ?",
                new String[] { contactId }, null);
        long rawContactsId = 0;
        if(rawContactsIdCur.moveToFirst()) {
            rawContactsId = rawContactsIdCur.getLong(rawContactsIdCur.getColumnIndex(RawContacts._ID));
        }
        rawContactsIdCur.close();
        return rawContactsId;   
    }
    
    /**
     * Looks for the stored file name first under the external cache tmp directory, then under the
     * .Birthday/headicon external files directory, and shows the first file that exists; with an
     * empty name or no file the ImageView keeps its current image.
     */
    public static void loadBirthdayPhoto(Context context, ImageView photo, String photoUri, int sex, int sysPhotoType) {

        if (!TextUtils.isEmpty(photoUri)) {
            String tempFilePath = context.getExternalCacheDir() + "/tmp/" + photoUri;
            File tempPhotoFile = new File(tempFilePath);
            if (tempPhotoFile.exists()) {
                Uri uri = Uri.parse("file:///" + tempFilePath);
                photo.setImageURI(uri);
            } else {
                String photoUriPath = context.getExternalFilesDir(".Birthday")
                        + "/headicon/" + photoUri;
                File headiconFile = new File(photoUriPath);
                if (headiconFile.exists()) {
                    Uri uri = Uri.parse("file:///" + photoUriPath);
                    photo.setImageURI(uri);
                }
            }
        }
    
    }
    
    /*get all raw contact ids which have a solar or lunar birthday that is already past*/
    public static ArrayList<Long> getRawContactIdsToImport (Context context){
                
        // Matches contact data rows of the standard event type or the app's lunar birthday
        // mimetype; event rows are not filtered by birthday type here, getContactBirthdayInfo does
        // that.
        final String whereClause = "(" + Data.MIMETYPE + "='" + Event.CONTENT_ITEM_TYPE + "'" + " OR mimetype = " + "'"
                + "vnd.android.cursor.item/lenovo_contact_lunar_birthday')";
        
        ArrayList<Long> rawContactsId = new ArrayList<Long>();
        
        // Query raw_contact_id by data type.
        Cursor cRawContactId = null;
        try {
            cRawContactId = context.getContentResolver().query(Data.CONTENT_URI,
                    new String[] { Data.RAW_CONTACT_ID }, whereClause,
                    null, ContactsContract.Data.RAW_CONTACT_ID + " ASC");
            if (null == cRawContactId) {
                return rawContactsId;
            }
            
            // Rows come sorted by raw contact id, so repeats of one id are adjacent and the
            // contains check skips them; it still scans the whole list each time.
            while (cRawContactId.moveToNext()) {
                long tmpRawContactId = cRawContactId.getLong(0);
                if (rawContactsId.contains(tmpRawContactId)) {
                    continue;
                } else {
                    //check if birthday is before today
                    Calendar cal = Calendar.getInstance();
                    // now is read once; cal.set below changes only the date and keeps this time of
                    // day, so a birthday falling today compares equal to now and is not skipped.
                    long now = cal.getTimeInMillis();
                    BirthdayRecord lunarBirthdayInfo = BirthdayUtils.getContactBirthdayInfo(context,
                            tmpRawContactId, 1);
                    if (lunarBirthdayInfo != null) {
                        // Lunar birthdays with year 0 skip this test; years up to 1910 or from
                        // 2036 skip the contact, and the rest are converted to solar with a
                        // zero-based month and skip the contact when after now.
                        if (lunarBirthdayInfo.getYear()!= 0) {              
                            if((lunarBirthdayInfo.getYear()<=1910)||(lunarBirthdayInfo.getYear()>=2036)){
                                continue;
                            }
                            final LunarCalendarUtil lunarUtil = LunarCalendarUtil.getInstance(context);
                            final LunarDate lunarBirthday = new LunarDate(lunarBirthdayInfo.getYear(), 
                                    lunarBirthdayInfo.getMonth(), lunarBirthdayInfo.getDay());
                            int[] solarBirthday = lunarUtil.lunarToSolar(lunarBirthday);
                            cal.set(solarBirthday[0], solarBirthday[1], solarBirthday[2]);
                            if (cal.getTimeInMillis() > now) {
                                continue;
                            }
                        }
                    }
                  
                    final BirthdayRecord solarBirthdayInfo = BirthdayUtils.getContactBirthdayInfo(
                            context, tmpRawContactId, 0);
                    // A solar birthday after now also skips the contact, so a contact is kept only
                    // when at least one birthday was found and none with a checked date lies after
                    // now.
                    if (solarBirthdayInfo != null) {
                        cal.set(solarBirthdayInfo.getYear(), solarBirthdayInfo.getMonth() - 1,
                                solarBirthdayInfo.getDay());
                        if (cal.getTimeInMillis() > now) {
                            continue;
                        }
                    }
                    
                    
                    if((lunarBirthdayInfo==null)&&(solarBirthdayInfo==null)){
                        continue;
                    }
                    rawContactsId.add(tmpRawContactId);
                }
                
            }
            logDebug("Import Birthday rawContactId size = " + rawContactsId.size());
            
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cRawContactId != null) {
                cRawContactId.close();
            }
        }
        return rawContactsId;
    }
    
 
    
    /**
     * Builds a BirthdayRecord for one raw contact: the name from the structured-name row, the
     * phone from the last phone row seen, and the birthday text from the solar birthday event
     * (isLunar 0) or the lunar birthday mimetype (isLunar 1). Returns null when the cursor is
     * null, a read throws or no birthday text was found; eventId is set to the raw contact id.
     */
    public static BirthdayRecord getContactBirthdayInfo(Context context, long rawContactId, int isLunar) {
        logDebug("getBirthdayInfoByRawId rawContactId = " + rawContactId);
        BirthdayRecord birthdayInfo = null;
        String mimeType, name = null, number =null, strBirth = "", lunarStrBirth = "";
        long contactId = 0;
        Uri contactUri = Uri.withAppendedPath(
                ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId),
                RawContacts.Entity.CONTENT_DIRECTORY);
       
        Cursor cursor = context.getContentResolver().query(
                contactUri, new String[] {
                        Contacts.Entity.MIMETYPE,
                        Contacts.Entity.DATA_ID,
                        Contacts.Entity.IS_PRIMARY,
                        Contacts.Entity.DATA1,
                        Contacts.Entity.DATA2,
                        Contacts.Entity.DATA10,
                        Contacts.Entity.CONTACT_ID }, null, null, null);
        
    
        if (cursor == null) {
         logDebug("contact no longer exist, rawiId = " + rawContactId);
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                mimeType = cursor.getString(cursor
                        .getColumnIndex(Contacts.Entity.MIMETYPE));
                if (mimeType == null) {
                    logDebug("mimeType == null, continue");
                    continue;
                }
                if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                    name = cursor.getString(cursor.getColumnIndex(Contacts.Entity.DATA1));
                } else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                    number = cursor.getString(cursor
                            .getColumnIndex(Contacts.Entity.DATA1));
                } else if (isLunar == 0 //get solar birthday
                       && mimeType.equals(Event.CONTENT_ITEM_TYPE)) {
                    int type = cursor.getInt(cursor
                            .getColumnIndex(Contacts.Entity.DATA2));
                    // An empty birthday value stops the scan, so rows after it, such as a phone
                    // number, are not read.
                    if (type == Event.TYPE_BIRTHDAY) {
                        strBirth = cursor.getString(cursor
                                .getColumnIndex(Contacts.Entity.DATA1));
                        if (TextUtils.isEmpty(strBirth)) {
                            break;
                        } 
                    }
                } else if (isLunar == 1 //get lunar birthday
                        && mimeType.equals("vnd.android.cursor.item/lenovo_contact_lunar_birthday")) {
                    lunarStrBirth = cursor.getString(cursor
                                .getColumnIndex(Contacts.Entity.DATA1));
                    logDebug("lunar strBirth " + lunarStrBirth);
                    if (lunarStrBirth == null || lunarStrBirth.isEmpty()) {
                            logDebug("birthDate == null");
                            break;
                    } else {
                            logDebug("Import Birthday strBirth = " + lunarStrBirth);      
                    }
                    
                } 
                // Each row that reaches this line overwrites contactId, so it comes from the last
                // row read; rows with a null mimetype skip it.
                contactId = cursor.getLong(cursor
                    .getColumnIndex(Contacts.Entity.CONTACT_ID)); 
            }
        } catch (Exception e) {
            logDebug("getBirthdayInfoByRawId error, rawContactId = " + rawContactId);
            return null;
        } finally {
            cursor.close();
        }
            
        // Only one of the two strings can be filled, since isLunar decides which rows are read; if
        // both were, the lunar record would replace the solar one.
        if (strBirth != null && !strBirth.isEmpty()) {
           //create solar BirthdayRecord
           birthdayInfo = new BirthdayRecord(name, number, strBirth, contactId, "account", 0);
        }
        
        if (lunarStrBirth != null && !lunarStrBirth.isEmpty()) {
          //create lunar BirthdayRecord
            birthdayInfo = new BirthdayRecord(name, number, lunarStrBirth, contactId, "account", 1);
        }
        
        if(birthdayInfo != null){
           birthdayInfo.setEventId(rawContactId);
        }
        return birthdayInfo;
    }
    
    /**
     * new Time(zone) starts at 1 January 1970, so this returns that day's given clock time in the
     * preference time zone; only hour and minute carry meaning, matching how AlertTime is read by
     * calcBirthdayAlarmTimes.
     */
    public static long getAlarmTimeMillis(Context context, int hour, int minute) {
        Time time = new Time(PreferenceUtils.getTimeZone(context, null));
        time.hour = hour;
        time.minute = minute;
        return time.toMillis(true);
    }
    
    /**
     * The smsto URI opens the compose screen addressed to that number; a missing SMS app is
     * ignored silently.
     */
    public static void sendSms(Context context, String number) {
        Intent sendSmsIntent = null;
        sendSmsIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("smsto", number, null));
        try {
            context.startActivity(sendSmsIntent);
        } catch (ActivityNotFoundException e) {
        }
    }
    
    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the dialer; a missing dialer is
     * ignored.
     */
    public static void dialNumber(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
    
    /**
     * Opens the dialer with no number; unlike dialNumber it sets no new-task flag.
     */
    public static void openDialer(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
    
    /**
     * Views the SMS conversation list by its directory MIME type; nothing happens when no app
     * handles it.
     */
    public static void openSmsList(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setType("vnd.android-dir/mms-sms");  
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void logDebug(String msg) {
        Logger.debug("CalendarBirthday", msg);
    }
    
    /**
     * Asks about automatic birthday sync. The preference is written with the checkbox state as
     * soon as the dialog is built and then follows every toggle; Cancel restores the value read
     * before the dialog, while OK keeps the current value and runs next.
     */
    @SuppressLint("InflateParams") 
    public static void showSyncPrompt (final Context c, DialogInterface.OnClickListener next) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder dialog = new AlertDialog.Builder(c);
        View contentView = LayoutInflater.from(c).inflate(R.layout.dialog_cta_prompt, null);
        TextView proptText = (TextView) contentView.findViewById(R.id.lenovo_cta_alert);
        proptText.setText(c.getString(R.string.preferences_auto_sync_birthday_title));
        final CheckBox dont_promt_next = (CheckBox) contentView.findViewById(R.id.lenovo_about_cmcc_checkbox);
        final SharedPreferences pref = PreferenceUtils.getPreferences(c);
        final boolean initvalue = pref.getBoolean("preferences_auto_sync_birthday", false);
        pref.edit().putBoolean("preferences_auto_sync_birthday", dont_promt_next.isChecked()).apply();
        dont_promt_next.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final SharedPreferences pref = PreferenceUtils.getPreferences(c);
                pref.edit().putBoolean("preferences_auto_sync_birthday", isChecked).apply();
            }               
        });
        AlertDialog alertDialog = dialog.setTitle(R.string.lenovo_about_prompt).setView(contentView)
                .setPositiveButton(android.R.string.ok, next)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final SharedPreferences pref = PreferenceUtils.getPreferences(c);
                        pref.edit().putBoolean("preferences_auto_sync_birthday", initvalue).apply();
                        dialog.dismiss();
                    }
                }).show();
        DialogHelper.styleDialog(alertDialog);
     }
    
    /**
     * Shows a non-cancelable notice with a link; LinkMovementMethod makes the anchor tappable, and
     * OK stores the checkbox state as preferences_whitelist before dismissing.
     */
    @SuppressLint("InflateParams") 
    public static void showWhitelistPrompt(final Context c) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder dialog = new AlertDialog.Builder(c);
        View contentView = LayoutInflater.from(c).inflate(R.layout.dialog_whitelist_prompt, null);
        TextView proptText = (TextView) contentView.findViewById(R.id.lenovo_cta_alert);
        String link = "<a href='http://forum.example/calendar/t567332/#pid9786539'>"+
                c.getString(R.string.preferences_whitelist_link)+ "</a>";
        String all = c.getString(R.string.preferences_whitelist_content) + link;
        proptText.setText(Html.fromHtml(all));
        proptText.setMovementMethod(LinkMovementMethod.getInstance());
        DialogHelper.applyLinkColor(c, proptText);
        final CheckBox dont_promt_next = (CheckBox) contentView.findViewById(R.id.lenovo_about_cmcc_checkbox);
        AlertDialog alertDialog = dialog.setTitle(R.string.preferences_whitelist_tips).setView(contentView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final SharedPreferences pref = PreferenceUtils.getPreferences(c);
                        pref.edit().putBoolean("preferences_whitelist", dont_promt_next.isChecked()).apply();
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
        DialogHelper.styleDialog(alertDialog);
        
    }
    
    
    /*
     * update birthday adv item cache
     */
    public static synchronized void updateAdvFromNetwork(final Context context,  final OnAdvUpdateListener listener) {
        // synchronized only covers building and starting the thread; the network work runs later
        // on the new thread, so two calls can fetch at the same time.
        Thread thread = new Thread() {
            @Override
            public void run() {
                
                try {
                    Log.d("birthdayAdv", "====Birthday updateAdvFromNetwork begin=====");

                    // The stored uptime, 0 the first time, is sent with the request, and the value
                    // returned in data.uptime is saved for the next call, so each fetch asks only
                    // for newer entries.
                    Long uptime = PrefUtils.getLong(context, "preference_key_birthday_adv_timestamp", 0L);
                    String getUrl = "https://calendar.example/snatchserver/alm/sy?type=2&uptime=" + uptime;
                    Log.d("birthdayAdv", "====Birthday_ADV_URL=====[" + getUrl + "]");
                    String jsonString = HttpUtils2.httpGet(getUrl);

                    Log.d("birthdayAdv", "====Birthday_ADV_URL_return json=====[" + jsonString + "]");
                    List<BirthdayAdvItem> itemList = BirthdayAdvItem.parseList(context, jsonString);
                    if (itemList != null) {
                        for (BirthdayAdvItem temp : itemList) {
                            // Only items with a link, title and image and an id other than -1 are
                            // saved.
                            if (!TextUtils.isEmpty(temp.getLinkUrl()) && !TextUtils.isEmpty(temp.getTitle())
                                    && !TextUtils.isEmpty(temp.getImageUrl()) && temp.getId() != -1) {
                                Log.d("birthdayAdv", "====mBirthdayAdvDatabaseService.save item==[" + temp.toString() + "]");
                                BirthdayAdvService.getInstance(context).save(temp.getId(), temp.getTitle(),
                                        temp.getImageUrl(), temp.getStartTime(), temp.getLinkUrl(),
                                        temp.getType(), temp.getEndTime());
                            } 

                        }
                    }
                    //try get and parse the uptime
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONObject data = null;
                    // A reply without data leaves the stored uptime unchanged; a null or non-JSON
                    // reply throws into the catch, after any valid items were already saved.
                    if (jsonObject.has("data")) {
                        data = jsonObject.getJSONObject("data");
                    }
                    if (data != null) {
                        Long newUptime = data.getLong("uptime");
                        Log.d("CalendarBirthday", "===parseAdvJson uptime:[" + newUptime + "]");
                        PrefUtils.putLong(context, "preference_key_birthday_adv_timestamp", newUptime.longValue());
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    Log.d("birthdayAdv", "BirthdayActivity update from network error!");
                }
                // The listener runs after success and failure alike, on the worker thread, so UI
                // work in it has to be posted to the main thread.
                if (listener != null) {
                    listener.onUpdateFinished();
                }
            }
        };
        thread.start();
    }

    /**
     * Callback for updateAdvFromNetwork; onUpdateFinished is called on the worker thread once the
     * fetch ends.
     */
    public interface OnAdvUpdateListener {
        public void onUpdateFinished();
    }
}
