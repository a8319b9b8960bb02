package com.lenovo.leos.cloud.lcp.sync.modules.mms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.example.server.PimService;
import com.lenovo.leos.cloud.lcp.sync.modules.PimCloudEnv;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.task.restore.MmsRestoreTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MmsCloudTest {
	private static final Uri MMS = Uri.parse("content://mms");
	private static final byte[] PICTURE = { 1, 2, 3, 4, 5 };
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private void mms(String from, long date) throws Exception {
		ContentValues pdu = new ContentValues();
		pdu.put("date", date);
		pdu.put("msg_box", Telephony.Mms.MESSAGE_BOX_INBOX);
		pdu.put("sub", "trip");
		Uri row = resolver.insert(MMS, pdu);
		ContentValues addr = new ContentValues();
		addr.put("address", from);
		addr.put("type", 137);
		resolver.insert(Uri.withAppendedPath(row, "addr"), addr);
		ContentValues text = new ContentValues();
		text.put("ct", "text/plain");
		text.put("text", "see you");
		resolver.insert(Uri.withAppendedPath(row, "part"), text);
		ContentValues image = new ContentValues();
		image.put("ct", "image/png");
		OutputStream out = resolver.openOutputStream(resolver.insert(Uri.withAppendedPath(row, "part"), image));
		out.write(PICTURE);
		out.close();
	}

	@Test
	public void backupThenRestoreBringsTheDeletedMessageBackWithItsParts() throws Exception {
		PimCloudEnv.start("mms-user");
		mms("10086", 1500000000L);

		assertEquals(0, PimCloudEnv.run(TaskID.BackupTaskID.MMS));
		assertEquals(1, PimCloudEnv.count(TaskID.BackupTaskID.MMS));

		resolver.delete(MMS, null, null);
		assertEquals(0, PimCloudEnv.run(TaskID.RestoreTaskID.MMS));

		Cursor pdu = resolver.query(MMS, new String[] { "_id", "date", "sub" }, null, null, null);
		assertEquals(1, pdu.getCount());
		pdu.moveToFirst();
		String id = pdu.getString(0);
		assertEquals(1500000000L, pdu.getLong(1));
		assertEquals("trip", pdu.getString(2));
		pdu.close();
		Cursor addr = resolver.query(Uri.parse("content://mms/" + id + "/addr"), new String[] { "address" }, null, null, null);
		addr.moveToFirst();
		assertEquals("10086", addr.getString(0));
		addr.close();
		Cursor parts = resolver.query(Uri.parse("content://mms/" + id + "/part"), new String[] { "_id", "text" }, null, null, "_id");
		parts.moveToFirst();
		assertEquals("see you", parts.getString(1));
		parts.moveToNext();
		InputStream in = resolver.openInputStream(Uri.parse("content://mms/part/" + parts.getString(0)));
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			picture.write(b);
		}
		in.close();
		parts.close();
		assertArrayEquals(PICTURE, picture.toByteArray());
	}

	private int locked() {
		Cursor c = resolver.query(MMS, new String[] { "locked" }, null, null, null);
		c.moveToFirst();
		int locked = c.getInt(0);
		c.close();
		return locked;
	}

	@Test
	public void aLockSetHereReachesTheCloudAndALockedCopyComesBack() throws Exception {
		PimCloudEnv.start("mms-locker");
		mms("10010", 1510000000L);
		assertEquals(0, PimCloudEnv.run(TaskID.BackupTaskID.MMS));
		ContentValues lock = new ContentValues();
		lock.put("locked", 1);
		resolver.update(MMS, lock, null, null);
		assertEquals(0, PimCloudEnv.run(TaskID.BackupTaskID.MMS));
		assertEquals(1, PimService.store("mms-locker").mms.values().iterator().next().optInt("locked"));

		lock.put("locked", 0);
		resolver.update(MMS, lock, null, null);
		assertEquals(0, PimCloudEnv.run(TaskID.RestoreTaskID.MMS));
		assertEquals(1, locked());
	}

	@Test
	public void aRestoreCountsOnlyTheMessagesItUpdates() throws Exception {
		PimCloudEnv.start("mms-counter");
		mms("10010", 1520000000L);
		mms("10010", 1520000100L);
		mms("10010", 1520000200L);
		assertEquals(0, PimCloudEnv.run(TaskID.BackupTaskID.MMS));
		ContentValues lock = new ContentValues();
		lock.put("locked", 1);
		resolver.update(MMS, lock, "date=?", new String[] { "1520000100" });
		assertEquals(0, PimCloudEnv.run(TaskID.BackupTaskID.MMS));
		lock.put("locked", 0);
		resolver.update(MMS, lock, null, null);

		MmsRestoreTask restore = new MmsRestoreTask();
		restore.start();
		assertEquals(0, restore.getParams().getInt("result"));
		assertEquals(1, restore.getParams().getInt("countOfUpdate"));
	}
}
