package com.lenovo.calendar.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;

import com.android.calendarcommon2.EventRecurrence;
import com.lenovo.calendar.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Deletes a system-calendar event after asking. For a repeating event the user chooses which
 * instances go: only the one that begins at begin (a cancelled exception is added), that one and
 * all after it (the rule ends before it), or the whole series. With exitWhenDone the parent
 * activity finishes once the event is deleted.
 */
public class DeleteEventHelper {
    public static final int DELETE_SELECTED = 0;
    public static final int DELETE_ALL_FOLLOWING = 1;
    public static final int DELETE_ALL = 2;

    private final Context mContext;
    private final Activity mParent;
    private final boolean mExitWhenDone;
    private long mEnd;

    public DeleteEventHelper(Context context, Activity parentActivity, boolean exitWhenDone) {
        mContext = context;
        mParent = parentActivity;
        mExitWhenDone = exitWhenDone;
    }

    /** which is one of the DELETE_ constants for a repeating event, or -1 to ask. */
    public void delete(final long begin, final long end, final long eventId, int which) {
        final ContentResolver resolver = mContext.getContentResolver();
        final Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
        Cursor c = resolver.query(uri, new String[]{Events.RRULE, Events.DTSTART, Events.CALENDAR_ID,
                Events.EVENT_TIMEZONE}, null, null, null);
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            return;
        }
        final String rrule = c.getString(0);
        final long dtstart = c.getLong(1);
        final long calendarId = c.getLong(2);
        final String timezone = c.getString(3);
        c.close();
        if (rrule == null || rrule.length() == 0) {
            new AlertDialog.Builder(mContext).setTitle(R.string.event_delete_title)
                    .setMessage(R.string.event_delete_message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int w) {
                            resolver.delete(uri, null, null);
                            done();
                        }
                    }).show();
            return;
        }
        DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int w) {
                mEnd = end;
                deleteRepeating(resolver, uri, eventId, begin, dtstart, rrule, calendarId, timezone, w);
                done();
            }
        };
        if (which >= 0) {
            choice.onClick(null, which);
        } else {
            new AlertDialog.Builder(mContext).setTitle(R.string.event_delete_title)
                    .setItems(R.array.event_delete_repeating_labels, choice)
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    private void deleteRepeating(ContentResolver resolver, Uri uri, long eventId, long begin, long dtstart,
            String rrule, long calendarId, String timezone, int which) {
        if (which == DELETE_ALL || (which == DELETE_ALL_FOLLOWING && begin <= dtstart)) {
            resolver.delete(uri, null, null);
        } else if (which == DELETE_ALL_FOLLOWING) {
            EventRecurrence recurrence = new EventRecurrence();
            recurrence.parse(rrule);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            recurrence.until = format.format(new Date(begin - 1000));
            recurrence.count = 0;
            ContentValues values = new ContentValues();
            values.put(Events.RRULE, recurrence.toString());
            resolver.update(uri, values, null, null);
        } else {
            ContentValues values = new ContentValues();
            values.put(Events.ORIGINAL_ID, eventId);
            values.put(Events.ORIGINAL_INSTANCE_TIME, begin);
            values.put(Events.STATUS, Events.STATUS_CANCELED);
            values.put(Events.CALENDAR_ID, calendarId);
            values.put(Events.DTSTART, begin);
            values.put(Events.DTEND, mEnd);
            values.put(Events.EVENT_TIMEZONE, timezone);
            resolver.insert(Events.CONTENT_URI, values);
        }
    }

    private void done() {
        if (mExitWhenDone && mParent != null) {
            mParent.finish();
        }
    }
}
