/*
 * Syncs calendar events both ways. A combined checksum of main and sub events is fetched once,
 * then each kind of event is backed up to the cloud and, only if that succeeds, restored from it.
 * startMainEventTask fetches the checksum and stores it in a field that startSubEventTask reads,
 * so the main stage must run before the sub stage. Add, update and delete counts are summed over
 * every backup and restore step through count, while result holds the outcome of the last step
 * that ran. Support data is synced by a separate CalendarSupportSyncTask, and one listener type
 * maps eight step codes onto a 0 to 100 progress scale.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task;

import android.os.Bundle;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.task.CalendarSupportSyncTask;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.MainEventBackupResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.MainEventRestoreResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.SubEventBackupResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.SubEventRestoreResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.ChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.impl.MainEventChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.impl.SubEventChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.backup.MainEventBackupStep;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.backup.SubEventBackupStep;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.listener.BaseSubTaskListener;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.restore.MainEventRestoreStep;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.restore.SubEventRestoreStep;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.utils.CalendarUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo.TaskResult;

import java.io.IOException;

/**
 * 同步日历任务类。
 * 
 * <p>主日程和子日程的同步都分为取Checksum，备份本地日程，恢复云端日程，处理返回结果这几个步骤。
 * </p>
 */
public class CalendarSyncTask extends AbsCalendarTask {

	/**
	 * Set by startMainEventTask and read without a null check by startSubEventTask, so it is null
	 * until the main stage has run.
	 */
	private EventChecksumResponse checksumResponse;

	public CalendarSyncTask(TaskID taskID) {
		super(taskID);
	}

   @Override
   protected Bundle startCalendarSupportTask() throws AuthenticationException, UserCancelException, IOException, BusinessException {
       this.setProgressStatus(1001);

       // Hands the support data sync to CalendarSupportSyncTask, passing in this task and
       // problemResolver, then returns that task's params to the caller.
       CalendarSupportSyncTask supportTask = new CalendarSupportSyncTask(this, problemResolver);
       supportTask.start();
       return supportTask.getParams();
   }
	/**
	 * 设置进度状态并初始化日历账户
	 * @throws ClientDbException
	 */

	@Override
	protected void startCalendarTask() throws ClientDbException {
		this.setProgressStatus(1002);
		CalendarAccountManager.init();
	}

	/**
	 * Builds a single checksum request that holds both the main and the sub event checksums, posts
	 * it to v3/checksum.action and parses the reply. Each builder takes the request built so far
	 * and returns it, so the sub builder adds to what the main builder produced. Any exception,
	 * including an IOException from the post, is logged and wrapped in a BusinessException.
	 */
	private EventChecksumResponse getMainSubEventCheckSum() throws BusinessException, IOException {
		try {
			SubSyncTaskListener subEventTaskListener;
			ChecksumBuilder mainChecksumBuilder;
			ChecksumBuilder subChecksumBuilder;
			EventChecksumRequest checksumRequest = new EventChecksumRequest();
			mainChecksumBuilder = new MainEventChecksumBuilder(this);
			subChecksumBuilder = new SubEventChecksumBuilder(this);
			subEventTaskListener = new SubSyncTaskListener(this);
			checksumRequest = mainChecksumBuilder.buildChecksumRequest(subEventTaskListener, checksumRequest);
			checksumRequest = subChecksumBuilder.buildChecksumRequest(subEventTaskListener, checksumRequest);
			LogUtil.d("LcpCalendarTask", "日程checksum请求");
			BizURIRoller roller = CalendarUtil.buildURIRoller("v3/checksum.action");
			String jsonStr = postForText(roller, checksumRequest.toBytes(), true);
			return new EventChecksumResponse(jsonStr);
		} catch (Exception e) {
			Log.d("LcpCalendarTask", "日程checksum出错:", e);
			throw new BusinessException(e);
		}
	}

	@Override
	protected void startMainEventTask() throws IOException, BusinessException {
		this.setProgressStatus(1003);
		MainEventBackupStep stepMainEventBackup;
		MainEventRestoreStep stepMainEventRestore;
		EventChecksumResponse checksumResponse;
		TaskResult taskResult = null;
		SubSyncTaskListener mainEventTaskListener = new SubSyncTaskListener(this);
		stepMainEventBackup = new MainEventBackupStep(this, currentUser, mainEventTaskListener);
		stepMainEventRestore = new MainEventRestoreStep(this, currentUser, mainEventTaskListener);
		// The checksum is fetched only once, here, and shared with both steps of this stage and
		// with the sub event stage. If it fails, the error surfaces as a BusinessException and
		// neither step runs.
		checksumResponse = this.getMainSubEventCheckSum();
		this.checksumResponse = checksumResponse;
		MainEventBackupResponse mainEventBackupResponse = stepMainEventBackup.doAction(checksumResponse);
		if (mainEventBackupResponse != null) {
			taskResult = stepMainEventBackup.handleResult(mainEventBackupResponse);
			count(taskResult);
		} else {
			taskResult = new TaskResult();
			taskResult.result = isCancelled()?1:0;
		}
		// Restore runs only when the backup result is 0. A null backup response from a task that
		// was not cancelled also counts as 0, so the restore still runs.
		if (taskResult.result == 0) {
			// 备份成功后再恢复云端数据
			MainEventRestoreResponse mainEventResponse = stepMainEventRestore.doAction(checksumResponse);
			if (mainEventResponse != null) {
				taskResult = stepMainEventRestore.handleResult(mainEventResponse);
				count(taskResult);
			} else {
				// Here taskResult can be the backup step's own result object, and its result field
				// is overwritten in place.
				taskResult.result = isCancelled()?1:0;
			}
		}
		result = taskResult.result;
	}

	/**
	 * Adds a step's changes to the task's counts.
	 */
	private void count(TaskResult taskResult) {
		// The counts are added, not assigned. For example, 2 adds in the backup and 3 in the
		// restore report 5 adds in total.
		opAddCount += taskResult.opAdd;
		opUpdateCount += taskResult.opUpdate;
		opDeleteCount += taskResult.opDelete;
	}

	@Override
	protected void startSubEventTask() throws IOException, BusinessException {
		//处理子日程
		this.setProgressStatus(1004);
		TaskResult taskResult = null;
		SubEventBackupStep stepSubEventBackup;
		SubEventRestoreStep stepSubEventRestore;
		SubSyncTaskListener subEventTaskListener = new SubSyncTaskListener(this);
		stepSubEventBackup = new SubEventBackupStep(this, currentUser,subEventTaskListener);
		stepSubEventRestore = new SubEventRestoreStep(this, currentUser, subEventTaskListener);
		// 仅当checksum显示子日程有变化时才备份和恢复
		if (checksumResponse.isCheckSumHaveChangedItems("partevent")) {
			final SubEventBackupResponse subEventBackupResponse = stepSubEventBackup.doAction(checksumResponse);
			if (subEventBackupResponse != null) {
				taskResult = stepSubEventBackup.handleResult(subEventBackupResponse);
				count(taskResult);
			} else {
				taskResult = new TaskResult();
				taskResult.result = isCancelled()?1:0;
			}
			if (taskResult.result == 0) {
				// 备份成功后再恢复云端数据
				SubEventRestoreResponse subEventRestoreResponse = stepSubEventRestore.doAction(checksumResponse);
				if (subEventRestoreResponse != null) {
					taskResult = stepSubEventRestore.handleResult(subEventRestoreResponse);
					count(taskResult);
				} else {
					taskResult.result = isCancelled()?1:0;
				}
			}
			// taskResult is non-null at this point, because every path through the changed-items
			// branch assigns it.
			result = taskResult.result;
		} else {
			LogUtil.d("LcpCalendarTask", "子事件没有需要同步的数据");
			// When sub events have no changes, the stage counts as a success and adds nothing to
			// the counts.
			result = 0;
		}
	}

	class SubSyncTaskListener extends BaseSubTaskListener {

		public SubSyncTaskListener(StepProgressListener l) {
			super(l);
		}

		@Override
		public boolean onStepProgress(int cur, int total, Bundle startParams) {
			int curProgress = 0;
			float progress = 0;
			if (total > 0)
				progress = cur/(total*1.0f);
			// 按当前步骤把进度映射到总进度的不同区间
			switch (this.getCurrentStep()) {
				case 2001:
				{
					curProgress = (int) (progress*5);
					notifyProgress(curProgress);
					break;
				}
				case 2002:
				{
					curProgress = (int) (progress*25);
					notifyProgress(curProgress + 5);
					break;
				}
				case 2003:
				{
					curProgress = (int) (progress*5);
					notifyProgress(curProgress + 30);
					break;
				}
				case 2004:
				{
					curProgress = (int) (progress*25);
					notifyProgress(curProgress + 35);
					break;
				}
				case 2005:
				{
					curProgress = (int) (progress*5);
					notifyProgress(curProgress + 60);
					break;
				}
				case 2006:
				{
					curProgress = (int) (progress*5);
					notifyProgress(curProgress + 65);
					break;
				}
				case 2007:
				{
					curProgress = (int) (progress*25);
					notifyProgress(curProgress + 70);
					break;
				}
				case 2008:
				{
					curProgress = (int) (progress*5);
					notifyProgress(curProgress + 95);
					break;
				}
				default:
				{
					break;
				}
			}
			return false;
		}
	}

    @Override
    protected String getDefaultTrackType() {
        // This is the fixed tracking type string that the sync task gives to the base class.
        return "V1_CALENDAR_SYNC_DEFAULT_FINISH";
    }
}
