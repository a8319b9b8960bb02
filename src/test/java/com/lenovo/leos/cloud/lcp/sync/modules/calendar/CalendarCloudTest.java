package com.lenovo.leos.cloud.lcp.sync.modules.calendar;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.android.providers.calendar.CalendarProvider2;
import com.example.server.CloudServer;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.track.TrackServiceImpl;
import com.lenovo.leos.cloud.lcp.common.util.lsf.LsfService4_5_0;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarCloudTest {

	private ContentResolver resolver;
	private long calendarId;

	@Before
	public void setUp() throws Exception {
		Robolectric.buildContentProvider(CalendarProvider2.class).create("com.android.calendar");
		CloudServer.start();
		LenovoIDApi.login("user" + System.nanoTime());
		LcpConfigHub.init().setLenovoPsService(new LsfService4_5_0());
		LcpConfigHub.init().setTrackService(TrackServiceImpl.getInstance());
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues cal = new ContentValues();
		cal.put(Calendars.ACCOUNT_NAME, "PC Sync");
		cal.put(Calendars.ACCOUNT_TYPE, "LOCAL");
		calendarId = ContentUris.parseId(resolver.insert(Calendars.CONTENT_URI, cal));
	}

	private long addEvent(String title, long start) {
		ContentValues v = new ContentValues();
		v.put(Events.CALENDAR_ID, calendarId);
		v.put(Events.TITLE, title);
		v.put(Events.DTSTART, start);
		v.put(Events.DTEND, start + 3600000L);
		v.put(Events.EVENT_TIMEZONE, "UTC");
		return ContentUris.parseId(resolver.insert(Events.CONTENT_URI, v));
	}

	private Bundle run(CloudTask task) {
		final Bundle[] finished = new Bundle[1];
		task.setProgressListener(new ProgressListener() {
			public void onStart(Bundle params) {
			}

			public void onProgress(long current, long total, Bundle params) {
			}

			public void onSubProgress(long current, long total, Bundle params) {
			}

			public void onFinish(Bundle params) {
				finished[0] = params;
			}
		});
		task.start();
		return finished[0];
	}

	private List<String> titles() {
		List<String> list = new ArrayList<String>();
		Cursor c = resolver.query(Events.CONTENT_URI, new String[] { Events.TITLE }, null, null, Events.TITLE);
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	@Test
	public void backedUpEventsComeBackWithTheirReminderAfterALocalDelete() {
		long lunch = addEvent("Lunch", 1700000000000L);
		addEvent("Meeting", 1700100000000L);
		ContentValues r = new ContentValues();
		r.put(Reminders.EVENT_ID, lunch);
		r.put(Reminders.MINUTES, 15);
		r.put(Reminders.METHOD, Reminders.METHOD_ALERT);
		resolver.insert(Reminders.CONTENT_URI, r);

		Bundle backup = run(new CalendarFacade().newBackupTask());
		assertEquals(0, backup.getInt("result"));
		assertEquals(2, backup.getInt("countOfAdd"));

		resolver.delete(Reminders.CONTENT_URI, null, null);
		resolver.delete(Events.CONTENT_URI, null, null);
		Bundle restore = run(new CalendarFacade().newRestoreTask());
		assertEquals(0, restore.getInt("result"));
		assertEquals(2, restore.getInt("countOfAdd"));
		assertEquals("[Lunch, Meeting]", titles().toString());
		Cursor c = resolver.query(Reminders.CONTENT_URI, new String[] { Reminders.MINUTES }, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(15, c.getInt(0));
		c.close();
	}
}
