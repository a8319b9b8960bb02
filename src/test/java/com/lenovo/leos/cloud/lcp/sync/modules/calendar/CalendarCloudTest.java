package com.lenovo.leos.cloud.lcp.sync.modules.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider2;
import com.lenovo.calendar.R;
import com.lenovo.calendar.account.AccountAndSyncInfoActivity;
import com.lenovo.calendar.main.SyncLoginPromptHelper;
import com.lenovo.calendar.main.SyncReminderActivity;
import com.example.server.CalendarService;
import com.example.server.CloudServer;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.track.TrackServiceImpl;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.common.util.lsf.LsfService4_5_0;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.CalendarSupportQueryAPI;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.LeReminderDaoImp;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.LeReminder;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.CalendarAutoSyncController;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.LenovoUserStatusReceiver;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.configure.AutoSyncConfigDownloader;
import com.lenovo.leos.cloud.lcp.sync.LCPSyncAPI;
import com.lenovo.leos.cloud.lcp.sync.exception.DuplicateTaskException;
import com.lenovo.leos.cloud.lcp.sync.impl.LCPSyncAPICloudImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CalendarCloudTest {

	private ContentResolver resolver;
	private String user;
	private long calendarId;

	@Before
	public void setUp() throws Exception {
		Robolectric.buildContentProvider(CalendarProvider2.class).create("com.android.calendar");
		CloudServer.start();
		user = "user" + System.nanoTime();
		LenovoIDApi.login(user);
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
		v.put(Events.DTEND, start + DateUtils.HOUR_IN_MILLIS);
		v.put(Events.EVENT_TIMEZONE, "UTC");
		return ContentUris.parseId(resolver.insert(Events.CONTENT_URI, v));
	}

	/**
	 * Runs a calendar task through the SDK's API and returns its finish params.
	 */
	private Bundle run(TaskID id) throws Exception {
		final Bundle[] finished = new Bundle[1];
		final CountDownLatch done = new CountDownLatch(1);
		LCPSyncAPI api = LCPSyncAPICloudImpl.getInstance();
		api.setProgressListenter(id, new ProgressListener() {
			public void onStart(Bundle params) {
			}

			public void onProgress(long current, long total, Bundle params) {
			}

			public void onSubProgress(long current, long total, Bundle params) {
			}

			public void onFinish(Bundle params) {
				finished[0] = params;
				done.countDown();
			}
		});
		for (int tries = 0; ; tries++) {
			try {
				if (id instanceof TaskID.SyncTaskID) {
					api.sync((TaskID.SyncTaskID) id);
				} else if (id instanceof TaskID.BackupTaskID) {
					api.backup((TaskID.BackupTaskID) id);
				} else {
					api.restore((TaskID.RestoreTaskID) id);
				}
				break;
			} catch (DuplicateTaskException e) {
				// the last calendar task has reported its finish and is leaving the dispatcher
				if (tries == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		assertTrue(done.await(30, TimeUnit.SECONDS));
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
	public void backedUpEventsComeBackWithTheirReminderAfterALocalDelete() throws Exception {
		long lunch = addEvent("Lunch", 1700000000000L);
		addEvent("Meeting", 1700100000000L);
		ContentValues r = new ContentValues();
		r.put(Reminders.EVENT_ID, lunch);
		r.put(Reminders.MINUTES, 15);
		r.put(Reminders.METHOD, Reminders.METHOD_ALERT);
		resolver.insert(Reminders.CONTENT_URI, r);

		Bundle backup = run(TaskID.BackupTaskID.CALENDAR);
		assertEquals(0, backup.getInt("result"));
		assertEquals(2, backup.getInt("countOfAdd"));

		resolver.delete(Reminders.CONTENT_URI, null, null);
		resolver.delete(Events.CONTENT_URI, null, null);
		Bundle restore = run(TaskID.RestoreTaskID.CALENDAR);
		assertEquals(0, restore.getInt("result"));
		assertEquals(2, restore.getInt("countOfAdd"));
		assertEquals("[Lunch, Meeting]", titles().toString());
		Cursor c = resolver.query(Reminders.CONTENT_URI, new String[] { Reminders.MINUTES }, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(15, c.getInt(0));
		c.close();
	}

	@Test
	public void aSyncMergesAServerSideChangeIntoTheLocalCalendar() throws Exception {
		addEvent("Lunch", 1700000000000L);
		LeReminder rent = new LeReminder();
		rent.setTitle("Pay rent");
		rent.setStartDate(1700000000000L);
		new LeReminderDaoImp().insertLeReminder(rent);
		Bundle first = run(TaskID.SyncTaskID.CALENDAR);
		assertEquals(0, first.getInt("result"));
		assertEquals(0, first.getInt("calendarSupportTaskResult"));
		assertEquals(1, first.getInt("calendarSupportLeReminderAdd"));
		CalendarCloudInfo cloud = CalendarSupportQueryAPI.getInstance().getCloudInfo();
		assertEquals(1, cloud.getEventCount());
		assertEquals(1, cloud.getReminderCount());
		long sid = CalendarService.events(user).keySet().iterator().next();
		// With nothing changed, the next sync sends the reminders' checksums and uploads none again.
		Bundle settled = run(TaskID.SyncTaskID.CALENDAR);
		assertTrue(settled.getLong("calendarSupportRealFlow") < first.getLong("calendarSupportRealFlow") / 2);

		CalendarService.editEvent(user, sid, "title", "Team lunch");
		Bundle sync = run(TaskID.SyncTaskID.CALENDAR);
		assertEquals(0, sync.getInt("result"));
		assertEquals(1, sync.getInt("countOfUpdate"));
		assertEquals(0, sync.getInt("calendarSupportLeReminderUpdate"));
		assertEquals("[Team lunch]", titles().toString());
	}

	@Test
	public void aLogoutClearsTheSyncStateAndASignedOutSyncGetsResult4() throws Exception {
		addEvent("Lunch", 1700000000000L);
		assertEquals(0, run(TaskID.SyncTaskID.CALENDAR).getInt("result"));
		assertTrue(SettingTools.readInt("version", 0) > 0);

		logOut();
		assertEquals(0, SettingTools.readInt("version", 0));
		assertEquals(4, run(TaskID.SyncTaskID.CALENDAR).getInt("result"));

		// back in, the cleared links are found again by checksum: nothing is uploaded twice
		LenovoIDApi.login(user);
		assertEquals(0, run(TaskID.SyncTaskID.CALENDAR).getInt("result"));
		assertEquals(1, CalendarService.events(user).size());
		assertEquals("[Lunch]", titles().toString());
	}

	private void logOut() throws InterruptedException {
		CountDownLatch loggedOut = awaitStatus(false);
		LenovoIDApi.logout();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loggedOut.await(10, TimeUnit.SECONDS));
	}

	/** A latch the SDK's status receiver counts down when it reports a login (or a logout). */
	private CountDownLatch awaitStatus(final boolean login) {
		final CountDownLatch changed = new CountDownLatch(1);
		LenovoUserStatusReceiver.LsfUserStatusObserver.getInstance().addObservable(new LenovoUserStatusReceiver.LsfUserStatusObservable() {
			public void onLsfLogin() {
				if (login) {
					changed.countDown();
				}
			}

			public void onLsfLogout() {
				if (!login) {
					changed.countDown();
				}
			}
		});
		return changed;
	}

	@Test
	public void deletionsTravelBothWaysInASync() throws Exception {
		long lunch = addEvent("Lunch", 1700000000000L);
		addEvent("Meeting", 1700100000000L);
		assertEquals(0, run(TaskID.SyncTaskID.CALENDAR).getInt("result"));
		assertEquals(2, CalendarService.events(user).size());

		resolver.delete(ContentUris.withAppendedId(Events.CONTENT_URI, lunch), null, null);
		Bundle sync = run(TaskID.SyncTaskID.CALENDAR);
		assertEquals(0, sync.getInt("result"));
		assertEquals(1, sync.getInt("countOfDel"));
		assertEquals(1, CalendarService.events(user).size());

		CalendarService.deleteEvent(user, CalendarService.events(user).keySet().iterator().next());
		assertEquals(0, run(TaskID.SyncTaskID.CALENDAR).getInt("result"));
		assertEquals("[]", titles().toString());
	}

	@Test
	public void theAutoSyncConfigComesFromTheServer() {
		CalendarService.autoSyncIntervalMinutes = 30;
		try {
			AutoSyncConfigDownloader.getInstance().start();
		} finally {
			CalendarService.autoSyncIntervalMinutes = 0;
		}
		assertEquals(30, SettingTools.readInt("CALENDAR_AUTO_SYNC_INTERNAL_SERVER_CONFIG", -1));
		assertEquals(1, SettingTools.readInt("CALENDAR_AUTO_SYNC_NETWORK_STRATEGY_CONFIG", -1));
	}

	@Test
	public void autoSyncRunsOnUnlockWhenDue() throws Exception {
		addEvent("Lunch", 1700000000000L);
		CalendarAutoSyncController.setIsAutoSync(true);
		assertEquals(1, unlockAndWaitForUpload());
	}

	@Test
	public void theAutoSyncSwitchTurnedOnOnTheAccountScreenHoldsAfterARestart() throws Exception {
		addEvent("Lunch", 1700000000000L);
		Activity host = Robolectric.buildActivity(AccountAndSyncInfoActivity.class).setup().get();
		host.getFragmentManager().findFragmentById(R.id.main_frame).getView().findViewById(R.id.sync_checkbox).performClick();
		host.finish();

		// a new process starts with the switch off, and the app's start reads the stored one
		CalendarAutoSyncController.setIsAutoSync(false);
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(1, unlockAndWaitForUpload());
	}

	/** Unlocks the screen and returns the server's event count once an upload arrived, or 0 after 30 s. */
	private int unlockAndWaitForUpload() throws InterruptedException {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 300 && CalendarService.events(user).isEmpty(); i++) {
			Thread.sleep(100);
		}
		return CalendarService.events(user).size();
	}

	@Test
	public void theAccountScreenShowsTheCountsAndSyncsNow() throws Exception {
		addEvent("Lunch", 1700000000000L);
		Intent open = new Intent().putExtra("account_name", user);
		Activity host = Robolectric.buildActivity(AccountAndSyncInfoActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View view = host.getFragmentManager().findFragmentById(R.id.main_frame).getView();
		assertEquals(user, ((TextView) view.findViewById(R.id.account_name)).getText().toString());
		TextView localEvents = (TextView) view.findViewById(R.id.text22);
		TextView cloudEvents = (TextView) view.findViewById(R.id.text23);
		TextView status = (TextView) view.findViewById(R.id.sync_status);
		waitFor(localEvents, "1");
		waitFor(cloudEvents, "0");

		view.findViewById(R.id.immediately_sync).performClick();
		waitFor(status, host.getString(R.string.sync_tips) + ": " + host.getString(R.string.sync_ok));
		waitFor(cloudEvents, "1");
	}

	@Test
	public void theSyncPromptAsksASignedOutUserToSignInAtMostOnceADay() throws Exception {
		logOut();
		SyncLoginPromptHelper.checkAndPrompt(RuntimeEnvironment.getApplication());
		Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(0, prompt.getIntExtra("extra_key_mode", -1));

		Robolectric.buildActivity(SyncReminderActivity.class, prompt).setup().get().findViewById(R.id.sync_prompt_later).performClick();
		SyncLoginPromptHelper.checkAndPrompt(RuntimeEnvironment.getApplication());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// its "Sign in" signs the local account in, and the SDK's status receiver hears of the login
		CountDownLatch loggedIn = awaitStatus(true);
		Robolectric.buildActivity(SyncReminderActivity.class, prompt).setup().get().findViewById(R.id.sync_prompt_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loggedIn.await(10, TimeUnit.SECONDS));
		assertEquals(user, LenovoIDApi.getUserName(RuntimeEnvironment.getApplication()));
	}

	private void waitFor(TextView view, String text) throws InterruptedException {
		for (int i = 0; i < 300 && !text.equals(view.getText().toString()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(text, view.getText().toString());
	}
}
