/*
 * Restore-only variant of the group sync. startSubTask calls the inherited doRestore, and
 * buildSubRestoreRequest supplies the group CDiff ids to request. getBackupCount is not
 * overridden, so the parent's count applies.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.group;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumResponse;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

public class GroupV2SyncCloudPerformer extends GroupV2SyncPerformer {

    public GroupV2SyncCloudPerformer(StepProgressListener stepListener, SyncChecksumResponse contactChecksumResponse, SyncChecksumResponse groupChecksumResponse) {
        super(stepListener, contactChecksumResponse, groupChecksumResponse);
    }

    @Override
    protected void startSubTask() throws IOException, ClientDbException, BusinessException {
        doRestore();
    }

    @Override
    protected void buildSubRestoreRequest(JSONArray allRestoreGroups) {
        // Same id source as GroupRestorePerformer: CDiff ids are appended through
        // appendRestoreSids2Json into the array the parent fills.
        List<Long> sAddIds = groupChecksumResponse.getGroupCDiff();
        appendRestoreSids2Json(sAddIds, allRestoreGroups);
    }
}
