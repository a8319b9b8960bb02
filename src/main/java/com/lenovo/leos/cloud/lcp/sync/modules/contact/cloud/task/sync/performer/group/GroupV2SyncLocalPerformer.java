/*
 * Backup-only variant of the group sync, with the same logic as GroupBackupPerformer. startSubTask
 * calls the inherited doBackup, and buildSubBackupRequest adds the group SDiff ids to the backup
 * JSON array. getBackupCount gives the total the parent works against.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.group;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumResponse;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

public class GroupV2SyncLocalPerformer extends GroupV2SyncPerformer {

    public GroupV2SyncLocalPerformer(StepProgressListener stepListener, SyncChecksumResponse contactChecksumResponse, SyncChecksumResponse groupChecksumResponse) {
        super(stepListener, contactChecksumResponse, groupChecksumResponse);
    }

    @Override
    protected void startSubTask() throws IOException, BusinessException {
        doBackup();
    }

    @Override
    protected void buildSubBackupRequest(JSONArray allBackupGroups) {
        // Server-side differing group ids are appended so they form part of what this device
        // sends.
        List<Long> sDiffList = groupChecksumResponse.getGroupSDiff();
        appendSids2Json(sDiffList, allBackupGroups);
    }

    @Override
    protected int getBackupCount() {
        // Counts group CDiff, contact CAdd and group SDiff entries: for example, 1 + 0 + 2 = 3,
        // and all empty lists give 0.
        return groupChecksumResponse.getGroupCDiff().size()
                + contactChecksumResponse.getContactCAdd().size()
                + groupChecksumResponse.getGroupSDiff().size()
                ;
    }

}
