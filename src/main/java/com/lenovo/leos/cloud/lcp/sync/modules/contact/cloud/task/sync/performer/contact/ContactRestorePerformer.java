/*
 * Runs a restore-only pass after a checksum, using the lists in the checksum response held by the
 * parent class. Nothing is uploaded: the backup hooks are empty and the backup count is zero,
 * while the restore hooks request server copies for server changes and for local edits and
 * deletions.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.backup.ContactBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore.ContactRestoreRequest;

import java.io.IOException;
import java.util.List;

public class ContactRestorePerformer extends ContactSyncPerformer {

	public ContactRestorePerformer(StepProgressListener stepProgressListener,
			ContactChecksumPerformer checksumPerformer) {
		super(stepProgressListener, checksumPerformer);
	}

	@Override
	protected void startTask() throws BusinessException, ClientDbException, IOException{
		doRestore();
	}
	
	@Override
	protected int getRestoreCount() {
		return contactChecksumResponse.getContactCDiff().size() + 
			   contactChecksumResponse.getContactCDel().size() +
			   contactChecksumResponse.getContactSAdd().size() +
			   // 包含删除的联系人条目总数
			   contactChecksumResponse.getContactSDiff().size() + 
			   contactChecksumResponse.getContactSDel().size(); 
	}
	
	@Override
	protected int getBackupCount() {
		return 0;
	}

	@Override
	protected void buildCAddContactsX(ContactBackupRequest request, List<Integer> addCids) throws UserCancelException {
		//do nothing
	}

	@Override
	protected void buildCDeleteContactsX(ContactBackupRequest requestBody, List<Long> sids) {
		//do nothing
	}

	@Override
	protected void buildSAddRequest(ContactRestoreRequest requestBody, List<Long> sids) throws BusinessException{
		// Contacts deleted locally (CDel) are requested from the server along with server
		// additions, so they come back on the device.
		super.buildSAddRequest(requestBody, sids); //addSAdd
		super.buildSAddRequest(requestBody, contactChecksumResponse.getContactCDel());//addCDel
	}

	@Override
	protected void buildSDiffRequest(ContactRestoreRequest requestBody, List<Long> sids) throws BusinessException{
		// Locally edited contacts (CDiff) are requested together with server edits, so the server
		// copy replaces the local edits.
		super.buildSDiffRequest(requestBody, sids); //addSDiff
		super.buildSDiffRequest(requestBody, contactChecksumResponse.getContactCDiff());//addCDiff
	}

	@Override
	protected void buildCDiffContactsX(ContactBackupRequest requestBody, List<Long> sids) throws UserCancelException {
		//do nothing
	}

}
