/*
 * Makes the device match the cloud after a checksum. Server copies are requested for every
 * server-side change and for local edits and deletions, and contacts added only on the device are
 * deleted locally. The upload hooks are empty, so nothing is sent to the server.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact;

import android.content.ContentProviderOperation;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.backup.ContactBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore.ContactRestoreRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactSyncCloudPerformer extends ContactSyncPerformer {

	public ContactSyncCloudPerformer(
			StepProgressListener stepProgressListener,
			ContactChecksumPerformer checksumPerformer) {
		super(stepProgressListener, checksumPerformer);
	}
	
	@Override
	protected int getRestoreCount() {
		return contactChecksumResponse.getContactSDiff().size() +
			   contactChecksumResponse.getContactSDel().size() +
		       contactChecksumResponse.getContactSAdd().size()+
		       contactChecksumResponse.getContactCDiff().size() + 
			   contactChecksumResponse.getContactCDel().size() +
			   contactChecksumResponse.getContactCAdd().size();
	}
	
	@Override
	protected void buildSDiffRequest(ContactRestoreRequest requestBody, List<Long> sids) throws BusinessException{
		// The passed sids are ignored; both lists come straight from the checksum response.
		super.buildSDiffRequest(requestBody, contactChecksumResponse.getContactSDiff());
		super.buildSDiffRequest(requestBody, contactChecksumResponse.getContactCDiff());
	}

	@Override
	protected void buildSDelete(List<Long> sids) throws ClientDbException {
		// 删除本地新增(CAdd)的联系人条目
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		List<Integer> cids = contactChecksumResponse.getContactCAdd();
		for(Integer cid : cids){
			// Each cid advances progress, even a null or non-positive one that is skipped.
			restoreCur ++;
			notifyStepProgress(1f * restoreCur / restoreTotal);
			if (cid != null && cid > 0) {
				opRestoreDeleteCount++;
				LogUtil.devDebug("deleteContact", "ContactSyncCloudPerformer buildSDelete delete contactid:" + cid);
				ContactUtil.buildDeleteContactOperations(contactDao, ops, cid);
				
				deletedCids.add(cid);
			}

			// Pending delete operations are handed to digestDBBatchOperation once more than 100
			// have built up, and whatever is left is handed over after the loop.
			if (ops.size() > 100) {
				digestDBBatchOperation(ops);
			}
		}
		if (ops.size() > 0) {
			digestDBBatchOperation(ops);
		}
		
		// Server-side deletions are then applied by the parent using the given sids.
		super.buildSDelete(sids);	
	}
	
	@Override
	protected void buildSAddRequest(ContactRestoreRequest requestBody, List<Long> sids) throws BusinessException{
		// The passed sids are replaced by the response's SAdd list, and locally deleted contacts
		// (CDel) are requested as well, so they come back.
		super.buildSAddRequest(requestBody, contactChecksumResponse.getContactSAdd());//addSAdd
		super.buildSAddRequest(requestBody, contactChecksumResponse.getContactCDel());//addCDel
	}

	@Override
	protected void buildCDeleteContactsX(ContactBackupRequest requestBody, List<Long> sids) {
		//do nothing
	}

	@Override
	protected void buildCAddContactsX(ContactBackupRequest request, List<Integer> addCids) throws UserCancelException {
		//do nothing
	}
	
	@Override
	protected void buildCDiffContactsX(ContactBackupRequest requestBody, List<Long> sids) throws UserCancelException {
		//do nothing
	}
	
}
