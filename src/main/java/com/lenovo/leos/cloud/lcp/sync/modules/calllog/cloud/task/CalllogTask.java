/*
 * Compares the device call log with the server before a call-log sync step. startTask records the
 * start time and runs the checksum comparison. That comparison walks every local entry, removes
 * consecutive duplicates, records each uid in uid2id and batches entries by month. Each batch is
 * summarised per number into a request that is posted to the server. The subclass's
 * onStartCalllogTask then runs with the parsed response only while result is still 0. The current
 * progress step selects the band of the overall percentage that notifyProgress reports.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calllog.cloud.task;

import android.content.Context;
import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.cloud.protocol.CalllogChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.cloud.protocol.CalllogChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.dao.CalllogDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.dao.impl.CalllogDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.dao.po.Calllog;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CalllogTask extends  CloudTask {
  /**
   * Maps each kept entry's uid to its local row id as a string, filled while the checksum request
   * is built.
   */
  protected Map<String, String> uid2id = new HashMap<String, String>();
  protected CalllogDao calllogDao = new CalllogDaoImpl();
  
  protected long start;
  protected long cost;
  protected List<String> blackList;
  
  public static final int STATUS_CALLLOG_NORMAL = 50;
  public static final int STATUS_CALLLOG_DIFF_DB = 51;
  public static final int STATUS_CALLLOG_DIFF_NET = 52;
  public static final int STATUS_CALLLOG_TASK_ENCRPYT = 53;
  public static final int STATUS_CALLLOG_TASK_GZIP = 54;
  public static final int STATUS_CALLLOG_TASK_DB = 55;
  public static final int STATUS_CALLLOG_TASK_NET = 56;

  public CalllogTask(TaskID taskId) {
    super(taskId);
  }
  
  @Override
  protected void startTask() throws UserCancelException, IOException {
    setProgressStep(1);
    start = System.currentTimeMillis(); 
    try{
      // A non-zero server result sets result to -2 in startCompareCalllog, which skips the
      // subclass step here.
      CalllogChecksumResponse checksum = startCompareCalllog();
      if(result == 0)
        onStartCalllogTask(checksum);
    }finally{
      // Set in finally so that any later progress report maps to 100 in notifyProgress, even when
      // an exception escapes.
      setProgressStep(Integer.MAX_VALUE);
    }
  }

  protected CalllogChecksumResponse startCompareCalllog() throws UserCancelException, IOException {
    CalllogChecksumResponse checksumResponse = doCallogCompare();
    int ret = checksumResponse.getResult();
    if (ret != 0) {
        result = -2;
    }
    return checksumResponse;
  }
  
  protected abstract void onStartCalllogTask(CalllogChecksumResponse checksumResponse) throws UserCancelException, IOException;
  
  protected CalllogChecksumResponse doCallogCompare() throws IOException, UserCancelException {
    setProgressStep(STATUS_CALLLOG_DIFF_DB);
    CalllogChecksumRequest requestBody = buildChecksumRequest(mContext);
    String requestPath = "callhistory/api/v2/checksum?ys=true";
    LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
    BizURIRoller roller = new BizURIRoller(LDSUtil.getCalllogServer(), requestPath, lenovoId, "sms.cloud.example");
    setProgressStep(STATUS_CALLLOG_DIFF_NET);
    String responseBody = postForText(roller, requestBody.toBytes(), true);
    return new CalllogChecksumResponse(responseBody);
  }
  
  /**
   * Returns only after the whole traversal; if the task was cancelled it throws instead of
   * returning a partial request.
   */
  protected CalllogChecksumRequest buildChecksumRequest(Context c) throws UserCancelException {
    final String deviceId = LsfWrapper.getDeviceId();
    final CalllogChecksumRequest requestBody = new CalllogChecksumRequest(deviceId);
    calllogDao.traverseAllCalllog(new CalllogDao.Visitor(){
      List<Calllog> calllogList = new ArrayList<Calllog>();
      String lastMonth = null;
      String curMonth = null;
      String lastCalllogUid = null;
      String curCalllogUid = null;
      SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
      
      @Override
      public boolean onVisit(Calllog item, int theTh, int total) {
        // Under step STATUS_CALLLOG_DIFF_DB, visiting item 49 of 100 gives 0.5, which
        // notifyProgress maps to (int)7.5 = 7.
        notifyProgress((1.0f * (theTh+1))/total);
        curCalllogUid = item.uid();
        // consecutive entries with the same uid are duplicates and get removed
        if (lastCalllogUid != null && lastCalllogUid.equals(curCalllogUid)) {
          calllogDao.delCalllog(item.id);
        } else {
          uid2id.put(item.uid(), String.valueOf(item.id));
          // The month grouping relies on entries arriving grouped by month, because a change of
          // month flushes the batch collected so far.
          curMonth = df.format(new Date(item.date));
          if (lastMonth != null && !lastMonth.equals(curMonth)) {
            // Called before lastMonth is updated, so the flushed batch is labelled with its own
            // month, not the new one.
            buildRequest();
            calllogList.clear();
            calllogList.add(item);
          } else {
            calllogList.add(item);
          }
          lastMonth = curMonth;
          lastCalllogUid = item.uid();
        }
        // Runs even when the last item was a removed duplicate, so the final batch is always sent.
        checkbuildRequest(theTh, total);
        // Returning false once cancelled asks the traversal to stop; the check after the traversal
        // then throws.
        return !isCancelled();
      }
      
      private void checkbuildRequest(int theTh, int total) {
        if (theTh == total - 1) {
          if (calllogList.size() > 0) {
            buildRequest();
          }
        }
      }
      
      private void buildRequest() {
        // Sorting by number makes equal numbers adjacent, so one pass counts each number's calls.
        // Batch [A(d1), B(d3), A(d2)] sorts to A, A, B. This adds (month, A, 2, d1+d2), then after
        // the loop (month, B, 1, d3).
        Collections.sort(calllogList, new Calllog.CalllogComparator());
        int count = 0;
        String lastAddr = null;
        String curAddr = null;
        long timesum = 0;
        for (int i = 0, size = calllogList.size(); i<size; i++) {
          Calllog curcalllog = calllogList.get(i);
          curAddr = curcalllog.number;
          if(lastAddr != null && !lastAddr.equals(curAddr)){
            requestBody.addMonthData(lastMonth, lastAddr, count, timesum, null);
            count = 1;
            timesum = curcalllog.date;
          }else {
            count ++;
            timesum += curcalllog.date;
          }
          lastAddr = curAddr;
        }
        if(count > 0){
          requestBody.addMonthData(lastMonth, lastAddr, count, timesum, null);
        }
      }
    }, "date");
    
    if (isCancelled()) {
      throw new UserCancelException();
    }
    return requestBody;
  }
  
  @Override
  protected void notifyProgress(float percent) {
    // The steps cover ascending bands: 0, 0–15, 15–20, 21, 22, 23–24, 24–99, then 100. For
    // example, STATUS_CALLLOG_TASK_NET at 0.5 gives 37 + 24 = 61.
    switch (getProgressStep()) {
    case 1:
      super.notifyProgress(0.0f);
      break;
    case STATUS_CALLLOG_DIFF_DB:
      super.notifyProgress((int)(15.0f * percent));
      break;
    case STATUS_CALLLOG_DIFF_NET:
      super.notifyProgress((int)(5.0f * percent) + 15);
      break;
    case STATUS_CALLLOG_TASK_ENCRPYT:
      super.notifyProgress(21.0f);
      break;
    case STATUS_CALLLOG_TASK_GZIP:
      super.notifyProgress(22.0f);
      break;
    case STATUS_CALLLOG_TASK_DB:
      // The int cast yields 0 until percent reaches 1, so this step reports only 23 or 24.
      super.notifyProgress((int)(1.0f * percent) + 23);
      break;
    case STATUS_CALLLOG_TASK_NET:
      super.notifyProgress((int)(75.0f * percent) + 24);
      break;
    case Integer.MAX_VALUE:
      super.notifyProgress(100.0f);
      break;
    default:
      // Unknown steps pass the raw value through unscaled.
      super.notifyProgress(percent);
      break;
    }
  }
  
  @Override
  public Bundle getParams() {
    Bundle bundle = super.getParams();
    // Adds the inherited add and update counters, which getChangeNumber also sums, to the shared
    // parameters.
    bundle.putInt("add_num", countOfAdd);
    bundle.putInt("update_num", countOfUpdate);
    return bundle;
  }
  
  @Override
  protected boolean isTrackEvent() { return true; }
  @Override
  protected int getChangeNumber() { return countOfAdd + countOfUpdate; }
}
