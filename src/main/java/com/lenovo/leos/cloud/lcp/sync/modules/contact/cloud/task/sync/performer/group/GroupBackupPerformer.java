/*
 * Runs the backup direction of a group sync. startSubTask hands control to the inherited doBackup.
 * buildSubBackupRequest adds server-differing group ids to the outgoing JSON array, and
 * getBackupCount gives the total of items to back up. Both checksum responses are the ones the
 * parent constructor stores.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.group;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumResponse;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

public class GroupBackupPerformer extends GroupV2SyncPerformer {


    public GroupBackupPerformer( StepProgressListener stepListener, SyncChecksumResponse contactChecksumResponse,
                                      SyncChecksumResponse groupChecksumResponse) {
        super(stepListener, contactChecksumResponse, groupChecksumResponse);
    }

    @Override
    protected void startSubTask() throws IOException, BusinessException {
        doBackup();
    }

    @Override
    protected void buildSubBackupRequest(JSONArray allBackupGroups) {
        // Groups the server reports as differing are included in what this device sends, their ids
        // appended to the array the parent builds.
        List<Long> sDiffList = groupChecksumResponse.getGroupSDiff();
        appendSids2Json(sDiffList, allBackupGroups);
    }

    @Override
    protected int getBackupCount() {
        // Sum of three list sizes: for example, 2 group CDiff + 5 contact CAdd + 1 group SDiff
        // gives 8. Each getter must return a non-null list, or size() throws.
        return groupChecksumResponse.getGroupCDiff().size()
                + contactChecksumResponse.getContactCAdd().size()
                + groupChecksumResponse.getGroupSDiff().size()
                ;
    }

}
