/*
 * Hands out the shared contact check and the automatic SMS check as ICheck<BackupResult>
 * instances.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.autosync.service;

public class CheckFactory {
	public static ICheck<BackupResult> getContactCheckInstance() {
		return ContactCheck.getInstance();
	}

	public static ICheck<BackupResult> getSmsCheckAutoInstance() {
		return SmsAutoBackupCheck.getInstance();
	}

}
