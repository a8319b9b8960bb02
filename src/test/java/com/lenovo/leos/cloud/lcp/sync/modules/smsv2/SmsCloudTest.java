package com.lenovo.leos.cloud.lcp.sync.modules.smsv2;

import static org.junit.Assert.assertEquals;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.lenovo.leos.cloud.lcp.common.ProblemResolver;
import com.lenovo.leos.cloud.lcp.sync.modules.PimCloudEnv;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.AbsSmsChecksumTask;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.SmsDistributedController;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.Sms;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsChooseResult;

import com.example.server.PimService;

import hostprovider.TelephonyStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsCloudTest {
	private static final Uri SMS = Uri.parse("content://sms");
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private void sms(String address, long date, int type, String body) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("date", date);
		v.put("type", type);
		v.put("body", body);
		v.put("read", 1);
		resolver.insert(SMS, v);
	}

	private String messages() {
		StringBuilder sb = new StringBuilder();
		Cursor c = resolver.query(SMS, new String[] { "address", "date", "type", "body" }, null, null, "date");
		while (c.moveToNext()) {
			sb.append(c.getString(0)).append('@').append(c.getLong(1)).append('#').append(c.getInt(2)).append(':')
					.append(c.getString(3)).append(' ');
		}
		c.close();
		return sb.toString();
	}

	private static int job(TaskID id, final Map<String, Object> answers) throws Exception {
		return PimCloudEnv.run(id, new ProblemResolver() {
			public Object resolve(String problem, Map<String, Object> context) {
				return answers.get(problem);
			}
		});
	}

	@Test
	public void conversationsBackUpAndComeBackAfterLocalDeletion() throws Exception {
		PimCloudEnv.start("sms-user");
		sms("10086", 1500000000000L, Telephony.Sms.MESSAGE_TYPE_INBOX, "balance");
		sms("10086", 1500000500000L, Telephony.Sms.MESSAGE_TYPE_SENT, "thanks");
		sms("13800000000", 1510000000000L, Telephony.Sms.MESSAGE_TYPE_INBOX, "hello");
		String before = messages();
		Map<String, Object> none = new HashMap<String, Object>();

		assertEquals(0, job(TaskID.BackupTaskID.SMS, none));
		assertEquals(3, PimCloudEnv.count(TaskID.BackupTaskID.SMS));

		resolver.delete(SMS, null, null);
		assertEquals(0, job(TaskID.RestoreTaskID.SMS, none));
		assertEquals(before, messages());
	}

	@Test
	public void onlyTheChosenMessagesAreBackedUpAndRestored() throws Exception {
		PimCloudEnv.start("sms-chooser");
		sms("10086", 1500000000000L, Telephony.Sms.MESSAGE_TYPE_INBOX, "balance");
		sms("13800000000", 1510000000000L, Telephony.Sms.MESSAGE_TYPE_INBOX, "hello");
		Sms chosen = new Sms();
		chosen.setAddress("10086");
		chosen.setDate(1500000000000L);
		chosen.setType(Telephony.Sms.MESSAGE_TYPE_INBOX);
		chosen.setBody("balance");
		Map<String, Object> backup = new HashMap<String, Object>();
		backup.put(SmsDistributedController.PROBLEM_GET_SMS_OPERATE_TYPE, SmsDistributedController.OPERATE_TYPE_BACKUP_ITEMS);
		backup.put(AbsSmsChecksumTask.PROBLEM_GET_SMS_CHOOSE_RESULT,
				new SmsChooseResult(null, null, null, Collections.singletonList(chosen), false, 1));

		assertEquals(0, job(TaskID.BackupTaskID.SMS, backup));
		assertEquals(1, PimCloudEnv.count(TaskID.BackupTaskID.SMS));

		resolver.delete(SMS, null, null);
		Map<String, Object> restore = new HashMap<String, Object>();
		restore.put(SmsDistributedController.PROBLEM_GET_SMS_OPERATE_TYPE, SmsDistributedController.OPERATE_TYPE_RESTORE_ITEMS);
		restore.put(AbsSmsChecksumTask.PROBLEM_GET_SMS_CHOOSE_RESULT,
				new SmsChooseResult(null, null, null, new ArrayList<Sms>(), true, 1));
		assertEquals(0, job(TaskID.RestoreTaskID.SMS, restore));
		assertEquals("10086@1500000000000#1:balance ", messages());
	}

	@Test
	public void aSecondBackupAddsTheNewMessageAndTheNewLock() throws Exception {
		PimCloudEnv.start("sms-again");
		sms("10086", 1500000000000L, Telephony.Sms.MESSAGE_TYPE_INBOX, "balance");
		Map<String, Object> none = new HashMap<String, Object>();
		assertEquals(0, job(TaskID.BackupTaskID.SMS, none));
		PimService.Store cloud = PimService.store("sms-again");

		sms("10086", 1500000600000L, Telephony.Sms.MESSAGE_TYPE_INBOX, "paid");
		ContentValues locked = new ContentValues();
		locked.put("locked", 1);
		resolver.update(SMS, locked, "body=?", new String[] { "balance" });
		assertEquals(0, job(TaskID.BackupTaskID.SMS, none));

		assertEquals(2, PimCloudEnv.count(TaskID.BackupTaskID.SMS));
		assertEquals(1, cloud.sms.get(cloud.sms.keySet().iterator().next()).optInt("locked"));
	}

	private static Map<String, Object> chosen(int operation, SmsChooseResult chooser) {
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put(SmsDistributedController.PROBLEM_GET_SMS_OPERATE_TYPE, operation);
		answers.put(AbsSmsChecksumTask.PROBLEM_GET_SMS_CHOOSE_RESULT, chooser);
		return answers;
	}

	@Test
	public void aSelectAllRestoreWhosePageFailsIsAFailure() throws Exception {
		PimCloudEnv.start("sms-pages");
		PimService.Store cloud = PimService.store("sms-pages");
		for (int i = 0; i < 1001; i++) {
			cloud.sms.put("m" + i, new JSONObject().put("address", "10086").put("date", 1500000000000L + i * 1000L)
					.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX).put("body", "m" + i));
		}
		PimCloudEnv.failOnce("/smsapi/pcs/v3/nearsmslist", true, "sms-pages");

		assertEquals(-2, job(TaskID.RestoreTaskID.SMS, chosen(SmsDistributedController.OPERATE_TYPE_RESTORE_ITEMS,
				new SmsChooseResult(null, null, null, new ArrayList<Sms>(), true, 1001))));
	}

	/** The phone's SMS store takes the restore's write check, then is full. */
	public static class FullTelephony extends TelephonyStandIn {
		private boolean checked;

		@Override
		public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
				throws OperationApplicationException {
			if (checked) {
				throw new OperationApplicationException("storage full");
			}
			checked = true;
			return super.applyBatch(operations);
		}
	}

	@Test
	public void aRestoreThePhoneCannotStoreIsAFailure() throws Exception {
		PimCloudEnv.start("sms-full");
		sms("10086", 1500000000000L, Telephony.Sms.MESSAGE_TYPE_INBOX, "balance");
		Map<String, Object> none = new HashMap<String, Object>();
		assertEquals(0, job(TaskID.BackupTaskID.SMS, none));

		Robolectric.buildContentProvider(FullTelephony.class).create("sms;mms;mms-sms");
		assertEquals(201, job(TaskID.RestoreTaskID.SMS, none));
		assertEquals("", messages());
	}

	@Test
	public void aBackupTheServerRejectsIsAFailure() throws Exception {
		PimCloudEnv.start("sms-rejected");
		List<Sms> list = new ArrayList<Sms>();
		for (int i = 0; i < 1001; i++) {
			Sms m = new Sms();
			m.setAddress("10086");
			m.setDate(1500000000000L + i * 1000L);
			m.setType(Telephony.Sms.MESSAGE_TYPE_INBOX);
			m.setBody("m" + i);
			list.add(m);
		}
		// a full batch of 1000 chosen messages
		PimCloudEnv.failOnce("/smsapi/pcs/v3/backup", true, "sms-rejected");
		assertEquals(-2, job(TaskID.BackupTaskID.SMS, chosen(SmsDistributedController.OPERATE_TYPE_BACKUP_ITEMS,
				new SmsChooseResult(null, null, null, list, false, 1001))));
		// the last, partial batch
		PimCloudEnv.failOnce("/smsapi/pcs/v3/backup", true, "sms-rejected");
		assertEquals(-2, job(TaskID.BackupTaskID.SMS, chosen(SmsDistributedController.OPERATE_TYPE_BACKUP_ITEMS,
				new SmsChooseResult(null, null, null, list.subList(0, 1), false, 1))));
		// the conversations' backup
		sms("10086", 1500000000000L, Telephony.Sms.MESSAGE_TYPE_INBOX, "balance");
		PimCloudEnv.failOnce("/smsapi/pcs/v3/backup", true, "sms-rejected");
		assertEquals(-2, job(TaskID.BackupTaskID.SMS, new HashMap<String, Object>()));
	}
}
