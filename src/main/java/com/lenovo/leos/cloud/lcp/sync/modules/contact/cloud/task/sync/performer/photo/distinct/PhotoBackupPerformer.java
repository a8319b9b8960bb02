/*
 * Backup-only portrait sync. startTask reports 0, runs the inherited doPortraitBackup, then
 * reports 100. The overrides are hooks for PhotoSyncPerformer: server-differing portraits go into
 * both the fast request and the upload list, together with sids built from cids the contact
 * checksum cached as server-deleted. It also keeps the contact checksum response, which the parent
 * constructor does not take.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.photo.distinct;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.PhotoChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.PhotoFastBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.PrivateContactData;

import java.io.IOException;
import java.util.List;

public class PhotoBackupPerformer extends PhotoSyncPerformer {

    public PhotoBackupPerformer(StepProgressListener stepListener, PhotoSyncCache photoCidLengthCache,
                                PhotoChecksumResponse portraitChecksumResponse, SyncChecksumResponse contactChecksumResponse) {
        super(stepListener, photoCidLengthCache, portraitChecksumResponse);

        // Set after super so that buildSubBackupRequest can read the cached server-deleted cids;
        // it must be non-null before a backup runs.
        this.contactChecksumResponse = contactChecksumResponse;

    }

    @Override
    protected void startTask() throws BusinessException, IOException {

        notifyProgress(0);
        doPortraitBackup();
        notifyProgress(100);

    }

    @Override
    protected void buildSubFastBackupRequest(PhotoFastBackupRequest fastBackupRequest) {

        List<String> sDiff = portraitChecksumResponse.getPortraitSDiffList();
        buildExistFastBackpRequest(sDiff, fastBackupRequest);
    }

    @Override
    protected void buildSubBackupRequest(List<String> cDiffList) {


        List<String> sDiff = portraitChecksumResponse.getPortraitSDiffList();
        // A null or empty SDiff list adds nothing.
        if (sDiff != null && sDiff.size() > 0)  {
            cDiffList.addAll(sDiff);
        }

        // add the s deleted cids part;
        List<Integer> cachedSDelCidList = contactChecksumResponse.getCachedSDelCidList();
        // Each cached cid becomes a sid for the current user name. The cached list must not be
        // null, or the loop throws.
        for (int cid : cachedSDelCidList) {
            cDiffList.add(PrivateContactData.getContactSid(cid, getUserName()));
        }
    }


    @Override
    protected void computeBackupPortraitCount() {
        // For example, 4 CAdd + 1 SDiff + 2 CDiff = 7 portraits to back up, while the restore
        // count stays fixed at 0.
        backupPortraitCount = portraitChecksumResponse.getPortraitCAdd().size()
                + portraitChecksumResponse.getPortraitSDiffList().size()
                + portraitChecksumResponse.getPortraitCDiff().size();
    }

    @Override
    protected void computeRestorePortraitCount() {

        restorePortraitCount = 0;
    }

}
