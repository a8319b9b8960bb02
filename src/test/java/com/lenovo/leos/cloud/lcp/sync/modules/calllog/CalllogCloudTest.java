package com.lenovo.leos.cloud.lcp.sync.modules.calllog;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.PimCloudEnv;

import com.lenovo.lsf.lenovoid.LenovoIDApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalllogCloudTest {
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		PimCloudEnv.start("calllog-user");
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private void call(String number, long date, int type) {
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.DATE, date);
		v.put(Calls.TYPE, type);
		v.put(Calls.DURATION, 30);
		resolver.insert(Calls.CONTENT_URI, v);
	}

	private String calls() {
		StringBuilder sb = new StringBuilder();
		Cursor c = resolver.query(Calls.CONTENT_URI, new String[] { Calls.NUMBER, Calls.DATE, Calls.TYPE }, null, null, Calls.DATE);
		while (c.moveToNext()) {
			sb.append(c.getString(0)).append('@').append(c.getLong(1)).append('#').append(c.getInt(2)).append(' ');
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void backupThenRestoreBringsDeletedCallsBackAndCountsThem() throws Exception {
		call("10086", 1500000000000L, Calls.INCOMING_TYPE);
		call("10086", 1500000300000L, Calls.OUTGOING_TYPE);
		call("13800000000", 1510000000000L, Calls.MISSED_TYPE);
		String before = calls();

		assertEquals(0, PimCloudEnv.run(TaskID.BackupTaskID.CALLLOG));
		assertEquals(3, PimCloudEnv.count(TaskID.BackupTaskID.CALLLOG));

		resolver.delete(Calls.CONTENT_URI, null, null);
		assertEquals(0, PimCloudEnv.run(TaskID.RestoreTaskID.CALLLOG));
		assertEquals(before, calls());
	}

	@Test
	public void aSignedOutUserGetsTheAuthResult() throws Exception {
		call("10086", 1500000000000L, Calls.INCOMING_TYPE);
		LenovoIDApi.logout();
		assertEquals(4, PimCloudEnv.run(TaskID.BackupTaskID.CALLLOG));
	}
}
