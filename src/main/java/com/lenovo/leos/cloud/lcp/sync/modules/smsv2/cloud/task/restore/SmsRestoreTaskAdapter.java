/*
 * Shared base for SMS restore tasks: it posts restore requests to the cloud, turns cloud messages
 * into batched content-provider operations, and maps progress steps onto an overall percentage.
 * saveSms2Db compares each cloud message against cacheSmsKey2Locks, which a subclass fills from
 * the local database, and queues an insert or update into the shared ops list, flushing every 50
 * operations and once more at the end. After a failed batch, later saveSms2Db calls do nothing.
 * setProgressStep closes the current step and opens the next, while notifyStepProgress converts
 * the fraction within a step into overall progress.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.restore;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Telephony;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.SmsBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.SmsRestoreRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.SmsRestoreResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.AbsSmsChecksumTask;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.SmsDaoV2;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.Sms;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SmsRestoreTaskAdapter extends AbsSmsChecksumTask {
    protected static final String TAG = "SmsTaskAdapter";
    //event
    public static final int ONGOING_RESOTRE_DIFF_NET = 108;
    public static final int ONGOING_RESOTRE_SADD_NET = 107;
    public static final int ONGOING_RESOTRE_AFT = 109;
    //config
    public static final int MAX_OPS_IN_ONE_BATCH = 50;
    public static final int MAX_UPLOAD_SMS_SIZE = 1000;
    
    /**
     * Offsets inside notifyStepProgress: checksum steps start after 10 points, and the
     * post-restore step starts at 60 and spans up to 35 more.
     */
    static final int CHECKSUM_PROGRESS = 10;

    static final int RESTORE_PROGRESS = 60;

    protected int backupType;
    public static final int SMS_TYPE_NO_OPERATE = 0;
    public static final int SMS_TYPE_NO_CHECKSUM = 1;
    public static final int SMS_TYPE_CHECKSUM = 2;

    /**
     * Base added to every computed progress value in notifyStepProgress.
     */
    protected int virtualTaskProgressNumber = 0;
    protected Map<String,Integer> cacheSmsKey2Count = new HashMap<String,Integer>();
    protected boolean isMockProgress = false;
    /**
     * Pending operations shared by insertSms and updateSms and emptied by commit.
     */
    private  List<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    /**
     * Address of every inserted message, collected for post-restore processing by subclasses.
     */
    protected Set<String> insertSmsAddressSet = new HashSet<String>();

    public SmsRestoreTaskAdapter(TaskID taskId) {
        super(taskId);
        isMockProgress = false;
    }

    @Override
    protected void setProgressStep(int progressStep) {
        Log.d("SmsTaskAdapter.java", "change progress status : " + progressStep);
        // A step lower than the current one only logs a warning; the switch still happens. The old
        // step is reported complete before the new one is reported at zero.
        if (progressStep < this.curProgressStep) {
            Log.w("SmsTaskAdapter.java", "The current progressStep( " + progressStep
                    + ") should bigger than this.progerssStep( " + this.curProgressStep + ")");
        }
        this.notifyStepProgress(1f);
        this.curProgressStep = progressStep;
        this.notifyStepProgress(0f);
    }

    protected void mockProgressStep(int progressType) throws UserCancelException {
        try {
            this.setProgressStep(progressType);
            // Pauses 800 ms so the simulated step is visible; an interrupt is logged and
            // swallowed, which skips the cancel check.
            Thread.sleep(800);
            if (this.isCancelled()) {
                throw new UserCancelException();
            }
        } catch (InterruptedException e) {
            Log.w(SmsRestoreTaskAdapter.TAG, e);
        }
    }
    
    protected SmsBackupRequest getDefSmsBackupRequest() {
        String deviceId = LsfWrapper.getDeviceId();
        String pid = "-1";

        return new SmsBackupRequest(deviceId,pid);
    }
    
    protected SmsRestoreRequest getDefSmsRestoreRequest() {
        String deviceId = LsfWrapper.getDeviceId();
        String pid = "-1";

        return new SmsRestoreRequest(deviceId,pid);
    }
    
    // 模拟校验云端短信
    protected void mockProgress() throws UserCancelException {
        // The flag is set after the first step, so the two steps run once per task; a cancel
        // thrown during the first step leaves the flag unset.
        if(!this.isMockProgress) {
            mockProgressStep(ONGOING_MOCK_ENCRPYT);
            this.isMockProgress = true;
            checkCancelOperation();
            mockProgressStep(ONGOING_MOCK_GZIP);
        }
    }

    @Override
    protected void notifyStepProgress(float stepProgress) {
        // Steps not listed, such as the DIFF_NET and SADD_NET events, report nothing. With
        // virtualTaskProgressNumber 0, ONGOING_CHECKSUM_RESTORE_PRE at 0.5 gives 1 + 5 = 6, and
        // ONGOING_RESOTRE_AFT at 0.5 gives 60 + (int) 17.5 = 77.
        switch (curProgressStep) {
        case 1:
            notifyProgress(0f);
            break;
        case STEP_ONGOING:
            notifyProgress(1f);
            break;
        case ONGOING_CHECKSUM_RESTORE_PRE:
            notifyProgress(this.virtualTaskProgressNumber + 1 + (int) (10f * stepProgress));
            break;
        case ONGOING_CHECKSUM_RESTORE_NET:
            // The (int) (1f * stepProgress) term stays 0 until stepProgress reaches 1, so these
            // steps move by a single point.
            notifyProgress(this.virtualTaskProgressNumber + SmsRestoreTaskAdapter.CHECKSUM_PROGRESS + 1 + (int) (1f * stepProgress));
            break;
        case ONGOING_MOCK_ENCRPYT:
            notifyProgress(this.virtualTaskProgressNumber + SmsRestoreTaskAdapter.CHECKSUM_PROGRESS + 2 + (int) (1f * stepProgress));
            break;
        case ONGOING_MOCK_GZIP:
            notifyProgress(this.virtualTaskProgressNumber + SmsRestoreTaskAdapter.CHECKSUM_PROGRESS + 3 + (int) (1f * stepProgress));
            break;
        case ONGOING_RESOTRE_AFT:
            notifyProgress(this.virtualTaskProgressNumber + SmsRestoreTaskAdapter.RESTORE_PROGRESS + (int) (35f * stepProgress));
            break;
        case Integer.MAX_VALUE:
            notifyProgress(100f);
            break;
        default:
            break;
        }
    }

    @Override
    public Bundle getParams() {
        Bundle params = super.getParams();
        // Adds the insert and update totals to the base parameters so callers can read what the
        // restore changed.
        params.putInt("countOfAdd", countOfAdd);
        params.putInt("countOfUpdate", countOfUpdate);
        return params;
    }

    protected void tryCanceled() throws UserCancelException {
        if (this.isCancelled()) {
            throw new UserCancelException();
        }
    }
    
    protected SmsRestoreResponse singleRestore(SmsRestoreRequest requestBody) throws IOException, UserCancelException {
        
        try{
            // An empty data array returns null without any network call, and the finally block
            // calls removeDate on the request whatever the outcome.
            if (requestBody.getDataArray().length() == 0) { // 为空
                Log.d(TAG, "requestBody里面没有data数据，直接返回true");
                return null;
            }
            return doSmsRestore(requestBody);
        } finally {
            requestBody.removeDate();
        }
    }
    
    private SmsRestoreResponse doSmsRestore(SmsRestoreRequest requestBody) throws IOException, UserCancelException{
        String restoreUrl = "pcs/v3/paging/revert?ys=true";
        URIRoller roller = SmsUtil.getSmsURIRoller(restoreUrl);
        String respStr = postForText(roller, requestBody.toBytes(), true);
        return new SmsRestoreResponse(respStr);
    }
    
    protected void saveSms2Db(List<Sms> smsAllCloud, List<Integer> excludeIds, int total, int offset) throws UserCancelException {
        // Does nothing once result is non-zero, so an earlier failed batch or page stops all
        // further saving.
        if (result == 0) {
            for (int i = 0; i < smsAllCloud.size(); i++) {
                Sms sms = smsAllCloud.get(i);
                checkCancelOperation();
                // Drafts are never restored.
                if(sms.getType() == Telephony.Sms.MESSAGE_TYPE_DRAFT ) {
                    continue;
                }
                if(excludeIds != null && excludeIds.contains(sms.getId())) { // 已经有了
                    continue;
                }
                String smsKey = SmsUtil.getSmsUid(sms);
                Integer cacheLocked = cacheSmsKey2Locks.get(smsKey);
                // A key missing from the cache is inserted and then cached, so another copy of the
                // same message later in the list or in a later page is not inserted again. A
                // cached key with the same locked flag is left alone.
                if(cacheLocked == null) { // 表中不存在，插入
                    insertSms(sms);
                    countOfAdd++;
                    cacheSmsKey2Locks.put(smsKey, sms.getLocked());
                }else if(cacheLocked.intValue() != sms.getLocked()){ // 存在，判断是否是锁定短信，并更新
                    updateSms(sms);
                    countOfUpdate ++;
                }
                // Triggers the simulated progress right after the first operation is queued; later
                // calls find it already done.
                mockProgressOnFirstOperation();
                // Per-message progress is sent only for pages after the first: offset 1000, i 250
                // and total 2500 give 1250 / 2500 = 0.5.
                if((offset != 0) && (total != 0)) {
                    notifyStepProgress((offset + i) * 1.0f / total);
                }
            }
            // Flushes whatever is left below the batch size of 50.
            commit();
        }
    }
    
    private void sumcount(Sms sms, String smsKeyId) {
    	Integer count = cacheSmsKey2Count.get(smsKeyId);
        if(count == null) {
        	cacheSmsKey2Count.put(smsKeyId, 1);
        }else{
        	count++;
        	cacheSmsKey2Count.put(smsKeyId, count);
        }
    } 

    private void mockProgressOnFirstOperation() throws UserCancelException {
        // True whenever the pending batch holds one operation, which can recur after each flush;
        // mockProgress guards itself with isMockProgress.
        if(ops.size()==1) {
            mockProgress();
        }
    }

    private void commitIfBatchFull(){
        if (ops.size() >= MAX_OPS_IN_ONE_BATCH) {
            commit();
        }
    }

    private void commit() {

      if(ops == null || ops.size() == 0) {
           return;
      }
      try{
          // A batch failure is logged and fails the task with 201, the client database error. The
          // finally block clears the ops, so a failed batch is dropped and not retried.
          mContext.getContentResolver().applyBatch(SmsDaoV2.SMS_URI.getAuthority(),(ArrayList)ops);
      } catch (RemoteException e) {
              Log.e("ab", "SmsBatch->applyBatch" + e.getMessage());
              Log.w(TAG, e);
              result = 201;
      } catch (OperationApplicationException e) {
          Log.e("ac", "SmsBatch->applyBatch" + e.getMessage());
          Log.w(TAG, e);
          result = 201;
      } catch (UnsupportedOperationException e) {
          Log.w(TAG, e);
          result = 201;
      } catch (Exception e) {
          Log.e("ac", "SmsBatch->applyBatch" + e.getMessage());
          Log.w(TAG, e);
          result = 201;
      } finally {
          ops.clear();
      }
    }
    
    private void updateSms(Sms sms) {
        dao.buildUpdateSms2Opertions(ops, sms);
        commitIfBatchFull();
    }

    private void insertSms(Sms sms) {
        insertSmsAddressSet.add(sms.getAddress());
        // Inserted messages are marked read, whatever their cloud state.
        sms.setRead(1);
        dao.buildInsertSms2Opertions(ops, sms);
        commitIfBatchFull();
    }
    
    protected int getQuerySize(int total, int limit) {
        // Number of pages needed: total 2500 with limit 1000 is 2.5, rounded up to 3; a total of 0
        // gives 0 pages.
        double count = (double)total / limit;
        return (int)Math.ceil(count);
    }
    
    @Override
    protected String getDefaultTrackType() {
        return  "V1_SMS_RESTORE_DEFAULT_FINISH";
    }
}
