/*
 * Base for contact-portrait sync tasks; its default startTask runs doPortraitBackup and then
 * doPortraitRestore, both supplied by subclasses. Progress is split into steps: the backup upload
 * step maps to 0-50 and the batch download step to 50-100. Progress goes to the
 * StepProgressListener when one is given, otherwise to the CloudTask default. Subclasses fill the
 * four add/diff counters, which getParams copies into the result Bundle under the PHOTO_* keys.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.photo;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream.PortraitInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.BizFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasePhotoSyncPerformer extends CloudTask {

    public static final String PHOTO_LOCAL_ADD = "PHOTO_LOCAL_ADD";
    public static final String PHOTO_LOCAL_DIFF = "PHOTO_LOCAL_DIFF";
    public static final String PHOTO_CLOUD_ADD = "PHOTO_CLOUD_ADD";
    public static final String PHOTO_CLOUD_DIFF = "PHOTO_CLOUD_DIFF";
    /**
     * This class only reads these counters, so they stay 0 unless a subclass sets them.
     */
    protected int localAddCount;
    protected int localDiffCount;
    protected int cloudAddCount;
    protected int cloudDiffCount;

    /**
     * Step ids switched on in notifyStepProgress; that switch also treats step 1 as start and
     * Integer.MAX_VALUE as finish.
     */
    public static final int ONGOING_BACKUP_UPLOAD_PHOTO = 2;
    public static final int ONGOING_RESTORE_BATCH_DOWNLOAD = 3;

    protected static final String PORTRAIT_BUCKET_NAME = "portrait";

    /**
     * The batch size, portrait list and sid-keyed map are shared with subclasses; this class
     * itself never reads them.
     */
    protected static  final int BATCH_COMMIT_SIZE = 50;
    protected List<PortraitInfo> portraitInfoList = new ArrayList<PortraitInfo>();

    protected Map<String, Integer> sid2fieldIdMap = new HashMap<String, Integer>();

    protected RawContactDao contactDao;
    protected StepProgressListener stepProgressListener;

    protected SyncChecksumResponse contactChecksumResponse;

    protected SyncChecksumResponse portraitChecksumResponse;

    public BasePhotoSyncPerformer( StepProgressListener stepListener, SyncChecksumResponse contactChecksumResponse,
                              SyncChecksumResponse portraitChecksumResponse){

        // Each performer gets its own RawContactDao from BizFactory when it is built.
        contactDao = BizFactory.newRawContactDao();
        this.stepProgressListener = stepListener;
        this.contactChecksumResponse = contactChecksumResponse;
        this.portraitChecksumResponse = portraitChecksumResponse;

    }

    @Override
    protected void startTask() throws BusinessException, ClientDbException, IOException{
        doPortraitBackup();
        doPortraitRestore();
    }

    /**
     * Maps the progress of the current step onto the overall 0-100 progress.
     * @param progress
     */
    public void notifyStepProgress(float progress){
        // For example, progress 0.4 during ONGOING_RESTORE_BATCH_DOWNLOAD gives (int)(0.4*50)+50 =
        // 70; during ONGOING_BACKUP_UPLOAD_PHOTO it gives 20. Any step value not listed reports
        // nothing.
        switch (getProgressStep()){
            case 1:
                notifyProgress(0);
                break;
            case ONGOING_BACKUP_UPLOAD_PHOTO:
                notifyProgress((int)(progress * 50));
                break;
            case ONGOING_RESTORE_BATCH_DOWNLOAD:
                notifyProgress((int) (progress * 50) + 50);
                break;
            case Integer.MAX_VALUE:
                notifyProgress(100);
                break;
        }
    }

    @Override
    protected void notifyProgress (final float current){

        // Without a listener, the value goes to CloudTask's own notifier. With a listener, it is
        // cast to int out of 100, so 70.9 becomes 70.
        if(stepProgressListener == null){
            super.notifyProgress(current);

        }else{
            stepProgressListener.onStepProgress((int)current, 100, null);
        }
    }

    @Override
    protected void setProgressStep(int progressStep) {
        // Steps only move forward; an equal or smaller step is ignored. Before switching, the old
        // step is reported at progress 1, its end: leaving step 2 reports 50, and leaving step 3
        // reports 100.
        if (progressStep > curProgressStep) {
            notifyStepProgress(1);  // finish current step 100%
            curProgressStep = progressStep;
            // Entering Integer.MAX_VALUE triggers one more report, whose finish case gives 100.
            if (curProgressStep == Integer.MAX_VALUE) {
                notifyStepProgress(1);
            }
        }
    }


    @Override
    public Bundle getParams() {
        // Starts from CloudTask's Bundle and adds the four counters to it.
        Bundle b = super.getParams();
        b.putInt(PHOTO_LOCAL_ADD, localAddCount);
        b.putInt(PHOTO_LOCAL_DIFF, localDiffCount);
        b.putInt(PHOTO_CLOUD_ADD, cloudAddCount);
        b.putInt(PHOTO_CLOUD_DIFF, cloudDiffCount);
        return b;
    }

    protected abstract void  doPortraitBackup() throws BusinessException, IOException;

    protected abstract void doPortraitRestore() throws IOException, ClientDbException, BusinessException;
}
