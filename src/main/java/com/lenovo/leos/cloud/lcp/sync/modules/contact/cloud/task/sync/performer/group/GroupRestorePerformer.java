/*
 * Runs the restore direction of a group sync. startSubTask calls the inherited doRestore.
 * buildSubRestoreRequest supplies the ids to request from the server, and getBackupCount gives the
 * total work. Only the group checksum response is read here; the contact response is just passed
 * to the parent.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.group;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumResponse;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

public class GroupRestorePerformer extends GroupV2SyncPerformer {

    public GroupRestorePerformer( StepProgressListener stepListener, SyncChecksumResponse contactChecksumResponse,
                                       SyncChecksumResponse groupChecksumResponse) {
        super(stepListener, contactChecksumResponse, groupChecksumResponse);
    }

    @Override
    protected void startSubTask() throws IOException, ClientDbException, BusinessException {
        doRestore();
    }

    @Override
    protected void buildSubRestoreRequest(JSONArray allRestoreGroups) {
        // The ids requested for restore come from the group CDiff list, not from SAdd, even though
        // the local variable is named sAddIds.
        List<Long> sAddIds = groupChecksumResponse.getGroupCDiff();
        appendRestoreSids2Json(sAddIds, allRestoreGroups);
    }

    @Override
    protected int getBackupCount() {
        // Counts CDiff, SDiff and SAdd group entries: for example, 3 + 0 + 4 = 7. Unlike the
        // backup performers, contact additions are not counted.
        return groupChecksumResponse.getGroupCDiff().size()
                + groupChecksumResponse.getGroupSDiff().size()
                + groupChecksumResponse.getGroupSAdd().size()
                ;
    }

}
