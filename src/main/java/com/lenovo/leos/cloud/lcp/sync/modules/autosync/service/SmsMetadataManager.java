/*
 * SMS check contract: changes since the last backup and changes since the last automatic backup.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.autosync.service;

public interface SmsMetadataManager {

	public BackupResult checkBackup();

	public BackupResult checkAutoBackup();

}
