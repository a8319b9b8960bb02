/*
 * Restores contact groups from the cloud: startTask compares group checksums, builds a restore
 * request from the comparison, posts it, and turns each returned entry into a content provider
 * insert, update or delete. Operations pile up in one list that saveResult flushes through commit
 * whenever more than 50 are pending, and once more at the end. For each insert,
 * buildAddGroupOperation records its position in that list and the group's server sid in
 * groupAddInfoList. After each batch, commit reads the new local group ids from the batch results
 * and stores the sid for each. Progress is reported at 0.3, 0.5 and 0.6, and failures set result
 * to 699 or -2.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.restore;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.ContactChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore.GroupRestoreRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore.GroupRestoreResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.GroupTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Group;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GroupRestoreTask extends GroupTask {
  /**
   * Each entry holds the index of a create operation in the pending list and the server sid parsed
   * as a long; commit uses the index to find that operation's result and then empties this list.
   */
  private List<Long[]> groupAddInfoList = new ArrayList<Long[]>();

  @Override
  protected void startTask() throws IOException, BusinessException {
    // A null comparison result counts as a failure and skips the restore.
    ContactChecksumResponse checksumResponse = doGroupCompare();
    notifyProgress(0.3f);
    if (null != checksumResponse) {
      // Result 2 maps to 699 and any other nonzero result to -2. A null response gives -2 below.
      if (checksumResponse.getResult() != 0) {
        if (checksumResponse.getResult() == 2) {
          result = 699;
        }else{
          result = -2;
        }
      } else {
        // The restore is attempted only when the comparison returned result 0.
        GroupRestoreResponse restoreResonse = doGroupRestore(checksumResponse);
        notifyProgress(0.6f);
        // A null here means either that no group needed restoring or that the JSON body failed to
        // parse, which already set -2, so result is not touched again.
        if (null != restoreResonse) {
          if (restoreResonse.getResult() != 0) {
            if (restoreResonse.getResult() == 2) {
              result = 699;
            }else{
              result = -2;
            }
          }else{
            saveResult(restoreResonse);
          }
        }
      }
    } else {
      result = -2;
    }
  }

  /**
   * Returns null without any network call when the request names no groups.
   */
  private GroupRestoreResponse doGroupRestore(ContactChecksumResponse checksumBody) throws IOException {
    GroupRestoreResponse response = null;
    
    String requestUrl = "v4/revert.action?ys=true";
    LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
    // Targets the contact server's revert action for the current account.
    BizURIRoller roller = new BizURIRoller(LDSUtil.getContactServer(), requestUrl, lenovoId, "contact.cloud.lps.example");
    GroupRestoreRequest requestBody = buildGroupRestoreRequest(checksumBody);
    if(requestBody.getRestoreGroupSize() == 0) {
      response = null;
    }else{
      notifyProgress(0.5f);
      String json = postForText(roller, requestBody.toBytes(), true);
      try {
        response = new GroupRestoreResponse(json);
      } catch (JSONException e) {
        // A body that is not valid JSON leaves the response null and fails the restore.
        ThrowableExtension.printStackTrace(e);
        result = -2;
      }
    }
    
    return response;
  }

  /**
   * An add or update becomes an insert when sid2cidMap has no local id for the sid, and a title
   * update when it does. So an "update" for an unknown group is created, and an "add" for a known
   * one is renamed. Ops other than add, update and delete are ignored.
   */
  private void saveResult(GroupRestoreResponse checksumResponse) throws BusinessException {
    final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    checksumResponse.traverseGroup(new ContactProtocol.Visitor() {
      @Override
      public boolean onVisit(Bundle params) {
        try{
          try {
            final String op = params.getString("op");
            if ("add".equalsIgnoreCase(op) || "update".equalsIgnoreCase(op)) {
              final String sid = params.getString("sid");
              final Integer cid = sid2cidMap.get(sid);
              if(cid == null)
              {
                opAddCount++;
                buildAddGroupOperation(ops,params);
              }
              else
              {
                opUpdateCount++;
                buildUpdateGroupOperation(ops,params);
              }
              
            } else if ("delete".equalsIgnoreCase(op)) {
              opDeleteCount++;
              buildDeleteGroupOperation(ops,params);
            }
          
          // The flush happens at 51 pending operations, so a batch never grows much past that size
          // during the traversal.
          if (ops.size() > 50) {
            commit(ops);
          }
        } catch (Exception e) {
          ThrowableExtension.printStackTrace(e);
          result = -2;
        }
        }catch (Error err){}
        return !isCancelled();
      }
    });
    // After a cancel, the operations still pending are never committed.
    if (isCancelled()) {
      throw new UserCancelException();
    }

    commit(ops);
  }
  
  /**
   * For each recorded insert, takes the batch result at the recorded position and parses the
   * second path segment of its uri as the local group id. For example, a result uri with path
   * /groups/17 gives 17, which is then tied to the recorded sid.
   */
  private void commit(List<ContentProviderOperation> ops)
  {
    ContentProviderResult[] results = digestDBBatchOperation(ops);
    
    // 处理本地新增分组的情况。
    if (null != results) {
      for (Long[] groupAddInfo : groupAddInfoList) {
        Long opPosition = groupAddInfo[0];
        Long gsid = groupAddInfo[1];
        if (opPosition != null && gsid != null) {
          Integer gcid = Integer.valueOf(results[opPosition.intValue()].uri.getPathSegments().get(1));
          groupDao.updateGroupsSid(gcid, String.valueOf(gsid));
        }
      }
    }
    // The list is cleared even when the batch returned null, so those inserts never get their sid
    // stored.
    groupAddInfoList.clear();
  }

  /**
   * A sid with no local group is skipped. The stored sid mapping is removed at once, before the
   * batch that deletes the row is committed.
   */
  private void buildDeleteGroupOperation(final List<ContentProviderOperation> ops, Bundle params) {
    final String sid = params.getString("sid");
    final Integer cid = sid2cidMap.get(sid);
    if (cid == null) {
      return;
    }
    ops.add(groupDao.newDeleteOpertion(cid.intValue()));
    groupDao.deleteGroupsSid(cid);
  }

  /**
   * Only the title (the "n" value) is changed. cid is non-null here because saveResult calls this
   * only for sids found in sid2cidMap.
   */
  private void buildUpdateGroupOperation(final List<ContentProviderOperation> ops, Bundle params) {
    final String sid = params.getString("sid");
    final Integer cid = sid2cidMap.get(sid);
    final Group g = new Group();
    g.cid = cid;
    g.title = params.getString("n");
    ops.add(groupDao.newUpdateOpertion(g, "title"));
  }

  /**
   * The created group carries only a title. Its link to the server sid is written by commit once
   * the row id is known.
   */
  private void buildAddGroupOperation(final List<ContentProviderOperation> ops, Bundle params) {
    final Group g = new Group();
    g.title = params.getString("n");
    // ops.size() is read before the add, so it equals the new operation's index. For example, with
    // 3 pending operations it records 3. The sid must parse as a long.
    Long[] groupAddInfo = new Long[] { (long) ops.size(), Long.valueOf(params.getString("sid")) };
    groupAddInfoList.add(groupAddInfo);
    ops.add(groupDao.newCreateOpertion(g));
  }

  
  /**
   * buildRestoreDup runs first and writes straight to the local database, so duplicate groups
   * never appear in the request. Diff, server-deleted and server-added sids are then all added to
   * the request.
   */
  private GroupRestoreRequest buildGroupRestoreRequest(ContactChecksumResponse checksumBody) {
    final String deviceId = LsfWrapper.getDeviceId();
    GroupRestoreRequest requestBody = new GroupRestoreRequest(deviceId);
    
    buildRestoreDup(checksumBody);

    buildRestoreDiff(requestBody,checksumBody);

    buildRestoreServerDeleted(requestBody,checksumBody);

    buildRestoreServerAdd(requestBody,checksumBody);

    return requestBody;
  }

  /**
   * Groups present on both sides get their local cid bound to the server sid with no server round
   * trip. The traversal stops as soon as the task is cancelled.
   */
  private void buildRestoreDup(ContactChecksumResponse checksumBody) {
    checksumBody.traverseGroupDup(new ContactProtocol.Visitor() {
      @Override
      public boolean onVisit(Bundle params) {
        if (isCancelled())
          return false;
        Group g = new Group();
        g.cid = params.getInt("cid");
        
        g.sourceid = params.getString("sid");
        groupDao.updateGroupsSid(g.cid, g.sourceid);
        return true;
      }
    });
  }

  /**
   * Cancellation is checked before the sid is added, so the entry being visited at cancel time is
   * left out.
   */
  private void buildRestoreDiff(final GroupRestoreRequest requestBody,ContactChecksumResponse checksumBody) {
    checksumBody.traverseGroupDiff(new ContactProtocol.Visitor() {
      @Override
      public boolean onVisit(Bundle params) {
        if (isCancelled())
          return false;
        requestBody.addGroup(params.getString("sid"));
        return true;
      }
    }); 
  }

  /**
   * Unlike the diff pass, the sid is added before the cancel check, so the entry being visited at
   * cancel time is still included.
   */
  private void buildRestoreServerDeleted(final GroupRestoreRequest requestBody,ContactChecksumResponse checksumBody) {
    checksumBody.traverseGroupSDelete(new ContactProtocol.Visitor() {
      @Override
      public boolean onVisit(Bundle params) {
        requestBody.addGroup(params.getString("sid"));
        return !isCancelled();
      }
    });
  }

  private void buildRestoreServerAdd(final GroupRestoreRequest requestBody,ContactChecksumResponse checksumBody) {
    checksumBody.traverseGroupSAdd(new ContactProtocol.Visitor() {
      @Override
      public boolean onVisit(Bundle params) {
        requestBody.addGroup(params.getString("sid"));
        
        return !isCancelled();
      }
    });
  }
}
