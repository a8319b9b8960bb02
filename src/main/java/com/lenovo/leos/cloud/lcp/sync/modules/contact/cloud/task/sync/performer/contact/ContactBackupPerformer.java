/*
 * Drives the backup direction of contact sync, where data only flows from the device to the
 * server. Restore count is zero, and the hooks that would fetch server diffs, apply server
 * deletions or add server contacts locally do nothing. Server-side changes are folded into the
 * upload instead: contacts deleted on the server are sent again as local additions, and contacts
 * changed on the server are sent again as local diffs, so the server ends up matching the device.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.backup.ContactBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore.ContactRestoreRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.PrivateContactData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactBackupPerformer extends ContactSyncPerformer {
  public ContactBackupPerformer(StepProgressListener stepProgressListener, ContactChecksumPerformer checksumPerformer) {
    super(stepProgressListener, checksumPerformer);
  }

  @Override
  protected void startTask() throws BusinessException, ClientDbException, IOException {
    doBackup();
  }

  @Override
  protected int getBackupCount() {
    // Server diffs and server deletions are counted because this backup uploads them too. For
    // example, 2 local adds, 1 local diff, 0 local deletes, 3 server diffs and 1 server delete
    // give 7.
    return contactChecksumResponse.getContactCAdd().size() + contactChecksumResponse.getContactCDiff().size() + contactChecksumResponse.getContactCDel().size()
        + contactChecksumResponse.getContactSDiff().size() + contactChecksumResponse.getContactSDel().size();
  }

  @Override
  protected int getRestoreCount() {
    // No step of this performer writes server data to the device.
    return 0;
  }

  // Contacts deleted on the server are uploaded again as local additions.
  @Override
  protected void buildCAddContactsX(ContactBackupRequest request, List<Integer> addCids) throws UserCancelException {
    // The first call adds the given local contacts. The second call appends the contacts whose
    // sids the server deleted, mapped back to local cids for the current user name.
    super.buildCAddContactsX(request, addCids);
    String currentUser = LsfWrapper.getUserName();
    List<Long> sids = contactChecksumResponse.getContactSDel();
    List<Integer> sid2CidList = new ArrayList<Integer>();
    for (Long sid : sids) {
      sid2CidList.add(PrivateContactData.getContactCid(sid.toString(), currentUser));
    }
    super.buildCAddContactsX(request, sid2CidList);
  }

  // Contacts changed on the server are overwritten with the local version.
  @Override
  protected void buildCDiffContactsX(ContactBackupRequest requestBody, List<Long> sids) throws UserCancelException {
    // The first call covers local diffs. The second reuses the same builder for the server-diff
    // sids, so the local version of those contacts is uploaded.
    super.buildCDiffContactsX(requestBody, sids);
    super.buildCDiffContactsX(requestBody, contactChecksumResponse.getContactSDiff());
  }

  /**
   * Left empty so that nothing is downloaded during a backup.
   */
  @Override
  protected void buildSDiffRequest(ContactRestoreRequest requestBody, List<Long> sids) throws UserCancelException {
  }

  @Override
  protected void buildSDelete(List<Long> sids) throws ClientDbException {
  }

  @Override
  protected void buildSAddRequest(ContactRestoreRequest requestBody, List<Long> sids) throws UserCancelException {
  }
}
