/*
 * A lazily created single ICheck whose check() delegates to a ContactMetadataManagerImpl built
 * with the instance, returning the contact change counts from checkBackup.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.autosync.service;

public class ContactCheck implements ICheck<BackupResult> {
	private static ContactCheck check;
	private ContactMetadataManager manager = new ContactMetadataManagerImpl();

	private ContactCheck() {
	}

	public static ContactCheck getInstance() {
		if (check == null) {
			check = new ContactCheck();
		}
		return check;
	}

	@Override
	public BackupResult check() {
		return manager.checkBackup();
	}

}
