/*
 * Cloud-direction portrait sync with the same logic as PhotoRestorePerformer. startTask brackets
 * the inherited doPortraitRestore with progress 0 and 100. buildSubRestoreRequest fills
 * pSid2CSidsList from the CDiff sids that still resolve to a local contact cid. Backups count 0,
 * and restores count the SAdd, SDiff and CDiff entries.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.photo.distinct;

import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.PhotoChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.PrivateContactData;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotoSyncCloudPerformer extends PhotoSyncPerformer {

    public PhotoSyncCloudPerformer(StepProgressListener stepListener, PhotoSyncCache photoCidLengthCache,
                                   PhotoChecksumResponse portraitChecksumResponse) {
        super(stepListener, photoCidLengthCache, portraitChecksumResponse);
    }

    @Override
    protected void startTask() throws BusinessException, ClientDbException, IOException {

        notifyProgress(0);
        doPortraitRestore();
        notifyProgress(100);
    }


    @Override
    protected void buildSubRestoreRequest() {

        List<String> cdiff = portraitChecksumResponse.getPortraitCDiff();

        // Returning early on a null or empty CDiff list adds no entries to the map.
        if (cdiff == null || cdiff.size() == 0) {
            return;
        }

        for (String sid : cdiff) {


            Integer cid = PrivateContactData.getContactCid(sid, getUserName());
            // Sids without a positive local cid for this user are only logged, so they never reach
            // the restore map.
            if (cid == null || cid <= 0) {
                Log.d("DEBUG_TAG", "sid:" + sid + ",can't find cid");
                continue;
            }

            Set<String> csidsSet = pSid2CSidsList.get(sid);
            // The first occurrence of a sid creates its set, and repeats add nothing new because a
            // Set keeps one copy.
            if (csidsSet == null) {
                csidsSet = new HashSet<String>();
                pSid2CSidsList.put(sid, csidsSet);
            }

            csidsSet.add(sid);
        }
    }

    @Override
    protected void computeBackupPortraitCount() {
        backupPortraitCount  = 0;
    }

    @Override
    protected void computeRestorePortraitCount() {

        // For example, an SAdd length of 0 plus 4 SDiff plus 2 CDiff gives 6. All three getters
        // must return non-null values here.
        restorePortraitCount = portraitChecksumResponse.getPortraitSAdd().length()
                + portraitChecksumResponse.getPortraitSDiffList().size()
                + portraitChecksumResponse.getPortraitCDiff().size();
    }

}
