/*
 * Runs the contact checksum step for syncs triggered by local address book changes. startTask
 * skips the server when three things hold: the cloud version still equals the saved one, the
 * latest local change reports a change, and the user already has stored contact sids. In that case
 * checksumWhenCloudNoChange builds the response from the local change and stores it, along with a
 * request listing the locally deleted sids. Otherwise the parent's normal checksum runs, and
 * onPostChecksum then prunes server-diff contacts whose server checksums match the local ones.
 * getChecksumMergeFlag always returns false here.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact;

import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.PrivateContactData;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.CheckSumVO;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.ContactMetadataManager;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.impl.ContactMetadataManagerImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo.LocalChange;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactDButil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checksum performer for updates triggered by changes in the local address
 * book. When the cloud version equals the saved one and there are local
 * changes, the checksum result is mocked locally instead of asking the server.
 * 
 */
public class ContactBubbleChecksumPerformer extends ContactChecksumPerformer {
  /**
   * Key used to ask problemResolver for a saved server version that overrides the one stored in
   * the database.
   */
  public static final String CONTACT_BUBBLE_LAST_SERVER_VERSION = "CONTACT_BUBBLE_LAST_SERVER_VERSION";

  public ContactBubbleChecksumPerformer(StepProgressListener stepProgressListener) {
    super(stepProgressListener);
  }

  @Override
  protected long getLastServerVersion() {
    // A value from the resolver wins over the database. Its string form must parse as a long, or
    // Long.valueOf throws NumberFormatException.
    if (null != problemResolver) {
      Object version = problemResolver.resolve(CONTACT_BUBBLE_LAST_SERVER_VERSION, null);
      if (null != version) {
        return Long.valueOf(version.toString());
      }
    }
    return ContactDButil.readLastServerVersion();
  }

  @Override
  protected void startTask() throws BusinessException, IOException {
    // Without stored sids for this user, the local change could not be mapped to server contacts,
    // so the full server checksum runs instead.
    if (isLocalChange() && PrivateContactData.containsContactSid(getUserName())) {
      checksumWhenCloudNoChange();
    } else {
      super.startTask();
    }
  }

  private boolean isLocalChange() {
    long currentCloudVersion = ContactUtil.getServerVersion();
    long savedCloudVersion = getLastServerVersion();
    ContactMetadataManager metaManager = ContactMetadataManagerImpl.getInstance();
    LocalChange localChange = metaManager.getLastestLocalChange(this);
    // Both conditions must hold: no new cloud version and at least one local change.
    return currentCloudVersion == savedCloudVersion && localChange.hasChange();
  }

  /**
   * Filters out the SDiff contacts whose server checksum (crc and adler)
   * matches the local checksum.
   */
  @Override
  protected void onPostChecksum() throws UserCancelException {
    super.onPostChecksum();
    JSONArray sDiffChecksumArray = checksumResponse.getSDiffChecksumArray();
    if (null == sDiffChecksumArray) {
      return;
    }
    List<Long> checksumSDiffIds = checksumResponse.getContactSDiff();
    Map<Integer, CheckSumVO> localChecksumMap = localChecksumResult.allContactChecksumObjectMap;
    int length = sDiffChecksumArray.length();
    // Server entries with no local checksum for their cid are kept as diffs.
    for (int i = 0; i < length; i++) {
      JSONObject oneSChecksum = sDiffChecksumArray.optJSONObject(i);
      String sid = oneSChecksum.optString("sid");
      String adler = oneSChecksum.optString("adler");
      String crc = oneSChecksum.optString("crc");
      Integer cid = PrivateContactData.getContactCid(sid, getUserName());
      CheckSumVO localChecksumVo = localChecksumMap.get(cid);
      if (null != localChecksumVo && localChecksumVo.crc.equals(crc) && localChecksumVo.alger.equals(adler)) {
        // Long.valueOf makes this remove the matching sid value, not the element at an index, as
        // remove(int) would.
        checksumSDiffIds.remove(Long.valueOf(sid));
      }
    }
    checksumResponse.setContactSDiff(checksumSDiffIds);
  }

  /**
   * Mocks the checksum result from the latest local change when the server
   * has not changed.
   * 
   * @throws IOException
   * @throws BusinessException
   */
  public void checksumWhenCloudNoChange() throws BusinessException, IOException {
    long startchecksum = System.currentTimeMillis();
    ContactMetadataManager metaManager = ContactMetadataManagerImpl.getInstance();
    LocalChange localChange = metaManager.getLastestLocalChange(this);
    SyncChecksumResponse contactChecksumResponse = new ContactChecksumMocker().checksum(localChange);
    SyncChecksumRequest checksumRequest = new SyncChecksumRequest();
    // Copying the deleted sids into the request lets later sync steps see the local deletions,
    // just as after a real server checksum.
    for (Long sid : localChange.delList) {
      checksumRequest.addContactLocalDeleteSid(sid);
    }
    setChecksumRequest(checksumRequest);
    setChecksumResponse(contactChecksumResponse);
    long endcontact = System.currentTimeMillis();
    Log.d("DEBUG_TAG", "mock contact checksum:" + (endcontact - startchecksum));
  }

  @Override
  public boolean getChecksumMergeFlag() {
    // This performer always reports false.
    return false;
  }
}
