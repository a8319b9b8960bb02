/*
 * Writes one subscription reminder into the calendar provider. When otherDisc is given, rows whose
 * OtherDescription equals it are deleted first, so the same item is not stored twice. A new row is
 * then built from the arguments, where -1 asks for a default, and inserted through the alarm URI.
 * Provider errors are swallowed and nothing is returned.
 */
package com.lenovo.calendar.subscription.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;

import com.lenovo.calendar.provider.CalendarProviderContract;

/**
 * Event Inserter for subscription events.
 */
public class SubscribeEventInserter {
	/**
	 * Insert an event to event DB, replacing any event with the same other description.
	 */
	public static void insertSubscribeEvent(Context context, int editType,
			String title, String description, long startDate, int hasAlarm,
			int alarmTime, int alarmType, long id, int skipCount,
			String otherDisc) {

		if (!TextUtils.isEmpty(otherDisc)) {
			// Parsing makes the selection compare against a number, e.g. "OtherDescription=42"; a
			// non-numeric string throws NumberFormatException here, outside the try, so it reaches
			// the caller.
			long mOtherDisc = Long.valueOf(otherDisc);

			Cursor cursor = null;
			String[] proj = { "_id" };
			String selection = "OtherDescription=" + mOtherDisc;
			
			try {
				cursor = context.getContentResolver().query(
						CalendarProviderContract.CalendarUris.CONTENT_URI, proj, selection,
						null, null);

				if (cursor != null) {
					// The delete runs only when the query finds at least one match, and it uses
					// the same selection as the query.
					if (cursor.moveToFirst()) {
						context.getContentResolver().delete(
								CalendarProviderContract.CalendarUris.CONTENT_URI,
								selection,
								null);
					}
					cursor.close();
				}
			} catch (Exception e) {

			}
			finally
            {
                if (cursor!= null)
                    cursor.close();
            }
		}

		ContentValues values = new ContentValues();
		values.put("sms_id", -1);
        // The raw string is stored even when it is null or empty, though the delete step above is
        // skipped for those values.
        values.put("OtherDescription", otherDisc);
		if (null != title) {
			values.put("Title", title);
		}
		if (null != description) {
			values.put("Description", description);
		}
		// -1 means "now": the current wall-clock time in milliseconds becomes the start date.
		if (startDate == -1) {
	        Time time = new Time();
	        time.setToNow();
			values.put("StartDate", time.toMillis(false));
		} else {
			values.put("StartDate", startDate);
		}
		// For the alarm fields, -1 selects defaults: HasAlarm 1, alarm_time 0 and alarm_type 5;
		// any other value is stored as given.
		if (hasAlarm == -1) {
			values.put("HasAlarm", 1);
		} else {
			values.put("HasAlarm", hasAlarm);
		}
		if (alarmTime == -1) {
			values.put("alarm_time", 0);
		} else {
			values.put("alarm_time", alarmTime);
		}
		if (alarmType == -1) {
			values.put("alarm_type", 5);
		} else {
			values.put("alarm_type", alarmType);
		}
		values.put("type", 1);

		// Insert failures are dropped, and the caller gets no result. A type-1 row goes in through
		// the custom reminders' URI, which sets its alarms.
		try {
			context.getContentResolver().insert(
					CalendarProviderContract.CalendarUris.ALARM_URI, values);
		} catch (Exception e) {
		}
	}
}
