/*
 * Local-direction portrait sync that only backs up. startTask reports 0, runs the inherited
 * doPortraitBackup, then reports 100. Unlike PhotoBackupPerformer, it takes no contact checksum
 * response. Instead it adds the server-deleted portrait sids (SDel) alongside SDiff, both to the
 * fast request and to the upload list. The restore count is fixed at 0.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.photo.distinct;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.PhotoChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.PhotoFastBackupRequest;

import java.io.IOException;
import java.util.List;

public class PhotoSyncLocalPerformer extends PhotoSyncPerformer {

    public PhotoSyncLocalPerformer(StepProgressListener stepListener, PhotoSyncCache photoCidLengthCache,
                                   PhotoChecksumResponse portraitChecksumResponse) {
        super(stepListener, photoCidLengthCache, portraitChecksumResponse);
    }

    @Override
    protected void startTask() throws BusinessException, IOException {

        notifyProgress(0);
        doPortraitBackup();
        notifyProgress(100);

    }

    @Override
    protected void buildSubFastBackupRequest(PhotoFastBackupRequest fastBackupRequest) {

        // SDel sids go into the fast request first, followed by SDiff.
        List<String> sDel = portraitChecksumResponse.getPortraitSDel();
        buildExistFastBackpRequest(sDel, fastBackupRequest);

        List<String> sDiff = portraitChecksumResponse.getPortraitSDiffList();
        buildExistFastBackpRequest(sDiff, fastBackupRequest);
    }

    @Override
    protected void buildSubBackupRequest(List<String> cDiffList) {


        List<String> sDel = portraitChecksumResponse.getPortraitSDel();
        // Each list is added only when non-null and non-empty, keeping the same order: SDel, then
        // SDiff.
        if (sDel != null && sDel.size() > 0)  {
            cDiffList.addAll(sDel);
        }

        List<String> sDiff = portraitChecksumResponse.getPortraitSDiffList();
        if (sDiff != null && sDiff.size() > 0)  {
            cDiffList.addAll(sDiff);
        }

    }

    @Override
    protected void computeBackupPortraitCount() {
        // For example, 2 CDiff + 3 CAdd + 1 SDel + 0 SDiff = 6 portraits to back up. All four
        // lists must be non-null here.
        backupPortraitCount  = portraitChecksumResponse.getPortraitCDiff().size()
                + portraitChecksumResponse.getPortraitCAdd().size()
                + portraitChecksumResponse.getPortraitSDel().size()
                + portraitChecksumResponse.getPortraitSDiffList().size();
    }

    @Override
    protected void computeRestorePortraitCount() {

        restorePortraitCount = 0;
    }

}
