/*
 * Reads the system SMS provider to measure what is new since a stored time. checkBackup counts
 * messages after the last backup time. checkAutoBackup counts messages after the last automatic
 * backup time and also sums their dates. It compares that sum with a saved value, so
 * BackupRemindManager can tell whether the set of new messages changed between checks.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.autosync.service;

import android.content.ContentResolver;
import android.database.Cursor;

import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.autosync.util.AutoBackupConstants;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.SmsDaoV2;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.SmsDaoV2Impl;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

public class SmsMetadataManagerImpl implements SmsMetadataManager {
	@Override
	public BackupResult checkBackup() {
		BackupResult info = new BackupResult();
		info.backuped = SettingTools.readBoolean(AutoBackupConstants.CHECK_SMS_BACKED, false);
		long date = SettingTools.readLong(AutoBackupConstants.CHECK_SMS_LAST_BACKED_TIME, 0l);
		// Counts non-draft messages (type 3 is Android's draft type) that have a thread and
		// address and are dated after the stored time; the default time 0 counts every such
		// message.
		String selection = "thread_id is not null and address is not null and (sms.type != 3) and date > ?";
		String[] params = new String[] { date + "" };
		Cursor cursor = getSmsCursor(selection, params, null);
		info.opAdd = cursor.getCount();
		// Always true here, so the date-sum rule never blocks this check.
		info.newTimeSum = true;
		cursor.close();
		return info;
	}

	@Override
	public BackupResult checkAutoBackup() {
		BackupResult info = new BackupResult();
		info.backuped = SettingTools.readBoolean(AutoBackupConstants.CHECK_SMS_BACKED, false);
		long date = SettingTools.readLong(AutoBackupConstants.CHECK_SMS_LAST_AUTO_BACKED_TIME, 0l);
		String selection = "thread_id is not null and address is not null and (sms.type != 3) and date > ?";
		String[] params = new String[] { date + "" };
		Cursor cursor = getSmsCursor(selection, params, null);
		info.opAdd = cursor.getCount();
		cursor.close();
		// The projection computes the sum of date over messages newer than the stored time, rather
		// than selecting columns.
		String sql = "sum(date) From sms where date>" + date + "--";// 对date求和
		String[] selections = new String[] { sql };
		Cursor timeSum = getAutobackupCheckCursor(selections);
		if (timeSum != null) {
			long sumTime = 0;
			// Only the last row's first column is kept.
			while (timeSum.moveToNext()) {
				sumTime = timeSum.getLong(0);
			}
			// Example: a stored sum of 1000 and a current sum of 1500 sets newTimeSum and saves
			// 1500 under the temporary key; the stored CHECK_SMS_SUMTIME itself is not changed
			// here.
			if (sumTime != SettingTools.readLong(AutoBackupConstants.CHECK_SMS_SUMTIME, 0L)) {
				SettingTools.saveLong(AutoBackupConstants.TEMP_CHECK_SMS_SUMTIME, sumTime);
				info.newTimeSum = true;
			}
			timeSum.close();
		}

		return info;
	}

	public Cursor getSmsCursor(String selection, String[] selectionArgs, String sortOrder) {
		ContentResolver contentResolver = ContextUtil.getContext().getContentResolver();

		return contentResolver.query(SmsDaoV2.SMS_URI, SmsDaoV2Impl.SMS_FIELDS, selection, selectionArgs, sortOrder);
	}

	/**
	 * The argument is passed as the query's projection, not as selection arguments.
	 */
	public Cursor getAutobackupCheckCursor(String[] selectionArgs) {
		return ContextUtil.getContext().getContentResolver().query(SmsDaoV2.SMS_URI, selectionArgs, null, null, null);
	}

}
