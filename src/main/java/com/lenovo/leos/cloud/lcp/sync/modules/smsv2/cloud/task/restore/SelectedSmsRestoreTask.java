/*
 * Restores the user's chosen cloud text messages into the device's SMS store. The task first
 * resolves an SmsChooseResult, either passed to the constructor or fetched from the task
 * parameters, then on Android 4.4 and later stops with result 10 when SMS write permission is
 * missing. Otherwise it loads the keys and locked flags of local messages matching the chooser's
 * time and keyword filter. It then either pages through every matching cloud message or saves just
 * the chooser's list, with the inherited saveSms2Db deciding insert, update or skip. Post-restore
 * processing runs afterwards whenever at least one message was added, even if restoring threw.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.restore;

import android.os.Build;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.SmsRestoreNearRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.SmsRestoreResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.Sms;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsChooseResult;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsRestoreProcessor;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsVisitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 从云端恢复部分短信
 */
public class SelectedSmsRestoreTask extends SmsRestoreTaskAdapter {
    
    /**
     * Page size for each cloud query when everything is selected; 2500 matching messages take
     * ceil(2500 / 1000) = 3 requests.
     */
    private final static int LIMIT = 1000;

    public SelectedSmsRestoreTask(TaskID taskId) {
        super(taskId);
    }
    
    public SelectedSmsRestoreTask() {
        super(TaskID.RestoreTaskID.SMS);
    }
    
    /**
     * Only this constructor supplies the chooser up front; the others leave it to
     * resolveChooseResultData.
     */
    public SelectedSmsRestoreTask(SmsChooseResult chooser) {
        this(TaskID.RestoreTaskID.SMS);
        this.chooseResult = chooser;
    }
    
    
    
    @Override
    protected void startTaskWithSmoothProgress() throws BusinessException, IOException {
        resolveChooseResultData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !SmsUtil.checkWriteSmsPermission()) { // 4.4及以上没有权限
            result = 10;
        } else {
            try {
                // The local cache must be filled before saving, since saveSms2Db treats any key
                // missing from it as a new message to insert.
                doRestoreCache();
                if (chooseResult.isSelectedAll()) { // 全选
                    doRestoreSelectedAllSms();
                } else { // 部分选择
                    doRestoreBySmsList();
                }
            } finally {
                // 恢复短信完毕，开始处理
                if (countOfAdd > 0) { // 如果恢复了短信，则进行接下来的处理
                    // Runs from finally so messages already inserted are still processed when the
                    // restore is cancelled or fails partway; it is handed the address set that
                    // insertSms fills.
                    SmsRestoreProcessor.processAfterRestore(insertSmsAddressSet, new SmsRestoreProcessor.Callback() {
                        
                        @Override
                        public void progress(int step, int total) {
                            if (total > 0) {
                                // Equal to step / total, e.g. step 3 of 12 gives 0.25; a zero
                                // total reports the step as complete.
                                notifyStepProgress(step * 0.1f / (total * 0.1f));
                            } else {
                                notifyStepProgress(1f);
                            }
                        }
                        
                        @Override
                        public boolean isCancelled() {
                            return SelectedSmsRestoreTask.this.isCancelled();
                        }
                    });
                }
            }
        }
    }
    
    protected void resolveChooseResultData() {
        // A chooser from the constructor takes precedence; otherwise the parameter is used only if
        // it really is an SmsChooseResult.
        if(this.chooseResult == null) {
            Object param = getParamList("PROBLEM_GET_SMS_CHOOSE_RESULT");
            if(param instanceof SmsChooseResult) {
                this.chooseResult = (SmsChooseResult)param;
            }
        }
        
        if(this.chooseResult == null) {
            // Thrown before the permission check or any database access, so a task with no chooser
            // restores nothing.
            throw new IllegalArgumentException("Cant find chooseResult, can't do backup task!");
        }
    }
    
    
    private void doRestoreBySmsList() throws UserCancelException {
        List<Sms> smsList = chooseResult.getSmsList();
        if(smsList != null) {
            int total = smsList.size();
            // Null excludeIds and a zero offset mean no message is skipped by id and no
            // per-message progress is reported.
            saveSms2Db(smsList, null, total, 0);
        }
    }
    
    /**
     * 恢复所选的所有短信
     * @throws UserCancelException
     */
    private void doRestoreSelectedAllSms() throws UserCancelException {
        int total = chooseResult.getAllSmsListSize();
        int offset = 0;
        int querySize = getQuerySize(total, LIMIT);
        // Each pass checks for cancellation, fetches one page at the current offset and saves it;
        // with 3 pages the overall progress goes 0, 1/3, 2/3 as pages are saved. A failed page
        // sets result to -2 and stops the loop, leaving earlier pages saved.
        for (int i = 0;i < querySize;i++) {
            checkCancelOperation();
            SmsRestoreResponse response = getResponseByChooser(LIMIT, offset);
            if(response != null) {
                List<Sms> smsAllCloud = response.getAllSms();
                List<Integer> excludeIds = buildExcludeIds();
                saveSms2Db(smsAllCloud, excludeIds, total, offset);
                offset += LIMIT;
                notifyProgress(1.0f * i / querySize);
            } else {
                result = -2;
                break;
            }
        }
    }
    
    
    /**
     * Ids of the messages in the chooser's list, which saveSms2Db skips in every page; the list is
     * rebuilt for each page.
     */
    private List<Integer> buildExcludeIds() {
        List<Sms> smsList = this.chooseResult.getSmsList();
        List<Integer> excludeIds = new ArrayList<Integer>();
        for (Sms sms : smsList) {
            excludeIds.add(sms.getId());
        }
        return excludeIds;
    }
    
    /**
     * The request carries the same start time, end time and keyword as the local cache filter,
     * plus the page window.
     */
    private SmsRestoreResponse getResponseByChooser(int limit, int offset) {
        
        // 筛选
        String jsonStr = SmsUtil.buildNearSmsListReq(chooseResult.getStartTime(), chooseResult.getEndTime(), chooseResult.getKeyword(), limit, offset);
        // 请求
        SmsRestoreNearRequest nearRequest = new SmsRestoreNearRequest(jsonStr);
        return singleNearRestore(nearRequest);
    }
    
    protected SmsRestoreResponse singleNearRestore(SmsRestoreNearRequest nearRequest) {
        SmsRestoreResponse response = null;
        try {
            response = doNearSmsRestore(nearRequest);
            // A non-zero result code or any exception yields null, and the caller fails the restore.
            int result = response.getResult();
            if (result != 0) {
                response = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "singleRestore error ", e);
            response = null;
        }
        return response;
    }
    
    private SmsRestoreResponse doNearSmsRestore(SmsRestoreNearRequest nearRequest) throws IOException {
        String restoreUrl = "pcs/v3/nearsmslist?ys=true";
        URIRoller roller = SmsUtil.getSmsURIRoller(restoreUrl);
        String respStr = postForText(roller, nearRequest.toBytes(), true);
        return new SmsRestoreResponse(respStr);
    }
    
    
    /**
     * Fills cacheSmsKey2Locks with the uid and locked flag of each local message matching the
     * chooser's filter, giving saveSms2Db its insert-or-update lookup. The visitor returns false
     * once the task is cancelled.
     */
    private void doRestoreCache() {
        Long startTime = this.chooseResult.getStartTime();
        Long endTime = this.chooseResult.getEndTime();
        String keyword = this.chooseResult.getKeyword();
        String where = SmsUtil.buildTimeAndKeywordWhere(startTime, endTime, keyword);
        String[] whereArgs = getWhereArgs();
        
        SmsVisitor visitor = new SmsVisitor() {
            
            @Override
            public boolean onVisit(Sms sms, int cur, int total, int offset) {
                String smsKey = SmsUtil.getSmsUid(sms);
                cacheSmsKey2Locks.put(smsKey, sms.getLocked());
                return !isCancelled();
            }
        };
        
        dao.traverseSms(visitor, where, whereArgs, null, -1, 0);
    }

}
