/*
 * Makes the cloud match the device after a checksum. Every response list is counted as backup
 * work, and server-side additions, edits and deletions are added to the upload hooks. The restore
 * hooks are empty, so no server contacts are requested or deleted locally here.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.backup.ContactBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore.ContactRestoreRequest;

import java.util.List;

public class ContactSyncLocalPerformer extends ContactSyncPerformer {

	public ContactSyncLocalPerformer(
			StepProgressListener stepProgressListener,
			ContactChecksumPerformer checksumPerformer) {
		super(stepProgressListener, checksumPerformer);
	}
	
	@Override
	protected int getBackupCount() {
		// All six lists count as backup work.
		return contactChecksumResponse.getContactCAdd().size() + 
			   contactChecksumResponse.getContactCDiff().size()+ 
			   contactChecksumResponse.getContactCDel().size()+
			   contactChecksumResponse.getContactSAdd().size()+ 
			   contactChecksumResponse.getContactSDiff().size()+ 
			   contactChecksumResponse.getContactSDel().size();
		
	}

	@Override
	protected void buildCDiffContactsX(ContactBackupRequest requestBody, List<Long> sids) throws UserCancelException {
		// Server-side edits and deletions (SDiff, SDel) are added to the changed entries along
		// with the given sids.
		super.buildCDiffContactsX(requestBody, sids);
		super.buildCDiffContactsX(requestBody, contactChecksumResponse.getContactSDiff());//addSDiff
		super.buildCDiffContactsX(requestBody, contactChecksumResponse.getContactSDel());//addSDel
	}
	
	@Override
	protected void buildCDeleteContactsX(ContactBackupRequest requestBody, List<Long> sids) {
		// Contacts added only on the server (SAdd) are passed on, together with the given sids, as
		// entries to delete.
		super.buildCDeleteContactsX(requestBody, sids);
		super.buildCDeleteContactsX(requestBody, contactChecksumResponse.getContactSAdd());
	}

	@Override
	protected void buildSDelete(List<Long> sids) throws ClientDbException {
		//do nothing
	}

	@Override
	protected void buildSAddRequest(ContactRestoreRequest requestBody, List<Long> sids) throws UserCancelException{
		//do nothing
	}
	
	@Override
	protected void buildSDiffRequest(ContactRestoreRequest requestBody, List<Long> sids) throws UserCancelException{
		//do nothing
	}
}
