/*
 * A lazily created single ICheck whose check() returns SmsMetadataManagerImpl.checkAutoBackup,
 * covering the SMS count and date-sum comparison since the last automatic backup.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.autosync.service;

public class SmsAutoBackupCheck implements ICheck<BackupResult> {

	private static SmsAutoBackupCheck check;
	private SmsMetadataManager manager = new SmsMetadataManagerImpl();

	private SmsAutoBackupCheck() {
	}

	public static SmsAutoBackupCheck getInstance() {
		if (check == null) {
			check = new SmsAutoBackupCheck();
		}
		return check;
	}

	@Override
	public BackupResult check() {
		return manager.checkAutoBackup();
	}

}
