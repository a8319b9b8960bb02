/*
 * Backup version of the calendar sync. The support step does nothing, and the calendar step builds
 * the account registry. The main event and sub-event steps each run a checksum request, an upload
 * based on it and then result handling. Each step first switches the overall progress step, so its
 * progress lands in the right band. A null checksum gives result 0; a null upload response gives 1
 * if the task was cancelled and 0 otherwise. Only the main step fills the add, update and delete
 * counts.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task;

import android.content.Context;
import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.MainEventBackupResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.SubEventBackupResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.backup.MainEventBackupStep;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.backup.SubEventBackupStep;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.listener.BaseSubTaskListener;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo.TaskResult;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.IOException;

/**
 * 日历备份任务
 */
public class CalendarBackupTask extends AbsCalendarTask {

	private Context context;

	public CalendarBackupTask(TaskID taskID) {
		super(taskID);
		this.context = ContextUtil.getContext();
		assert (context != null);
	}

	@Override
	protected void startCalendarTask() throws ClientDbException {
		this.setProgressStatus(1002);
		// Builds the static registry before any event step runs; a ClientDbException from it
		// leaves startTask before the event steps.
		CalendarAccountManager.init();
	}
	
	@Override
	protected void startMainEventTask() throws AuthenticationException,
			UserCancelException, IOException {
		this.setProgressStatus(1003);
		SubBackupTaskListener subBackupTaskListener = new SubBackupTaskListener(
				this);
		MainEventBackupStep eventBackupStep = new MainEventBackupStep(this,
				this.currentUser, subBackupTaskListener);
		// Holds the upload response so it can be checked before result handling.
		MainEventBackupResponse mainEventBackupResponse = null;
		// Declared exceptions from the step are rethrown; others are printed and not rethrown. In
		// that case result keeps its earlier value, and startTask goes on with the later steps.
		try {
			// 步骤1:向云端发送请求，获取需要从本地存储到云端的事件列表
			EventChecksumResponse eventChecksumResponse = eventBackupStep
					.doCheckSum();
			// 步骤2:解析云端返回，依据返回内容与传递的上传数据，存储备份日历事件数据
			if (eventChecksumResponse != null) {
				mainEventBackupResponse = eventBackupStep
						.doAction(eventChecksumResponse);
				// 步骤3:处理备份结果
				if (mainEventBackupResponse != null) {
					TaskResult taskResult = eventBackupStep
							.handleResult(mainEventBackupResponse);
					// Counts come only from the main event result; the sub-event step leaves them
					// alone.
					this.opAddCount = taskResult.opAdd;
					this.opDeleteCount = taskResult.opDelete;
					this.opUpdateCount = taskResult.opUpdate;
					this.result = taskResult.result;
				} else {
					// A cancelled task gives 1, which stops startTask from running the sub-event
					// step; otherwise 0 lets it run.
					this.result = isCancelled() ? 1 : 0;
				}
			} else {
				// No checksum response is treated as a clean result 0, so the sub-event step still
				// runs.
				this.result = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AuthenticationException) throw (AuthenticationException) e;
			if (e instanceof UserCancelException) throw (UserCancelException) e;
			if (e instanceof IOException) throw (IOException) e;
		}
	}
	
	@Override
	protected void startSubEventTask() throws AuthenticationException,
			UserCancelException, IOException {
		this.setProgressStatus(1004);
		SubBackupTaskListener subEventTaskListener = new SubBackupTaskListener(
				this);
		SubEventBackupStep subEventBackupStep = new SubEventBackupStep(this,
				this.currentUser, subEventTaskListener);
		SubEventBackupResponse subEventBackupResponse = null;
		try {
			// 步骤1:向云端发送请求，获取需要从本地存储到云端的日程子事件列表
			EventChecksumResponse eventChecksumResponse = subEventBackupStep
					.doCheckSum();
			// 步骤2:解析云端返回，依据返回内容与传递的上传数据，存储日程子事件列表至云端
			if (eventChecksumResponse != null) {
				subEventBackupResponse = subEventBackupStep
						.doAction(eventChecksumResponse);
				// 步骤3:处理备份结果
				if (subEventBackupResponse != null) {
					TaskResult taskResult = subEventBackupStep
							.handleResult(subEventBackupResponse);
					// Only the result is taken from the sub-event step, which becomes the task's
					// final result.
					this.result = taskResult.result;
				} else {
					// Same rule as the main step: 1 if the task was cancelled, 0 otherwise.
					this.result = isCancelled() ? 1 : 0;
				}
			} else {
				this.result = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AuthenticationException) throw (AuthenticationException) e;
			if (e instanceof UserCancelException) throw (UserCancelException) e;
			if (e instanceof IOException) throw (IOException) e;
		}
	}
	
	/**
	 * 日历生日同步
	 */
	@Override
	protected Bundle startCalendarSupportTask()
			throws AuthenticationException, UserCancelException, IOException,
			BusinessException {
		// Moves progress to the start of the 1001 band; returning null adds nothing to the task
		// parameters.
		setProgressStatus(1001);
		LogUtil.d("暂不提供单独备份生日代办任务");
		return null;
	}
	
	/**
	 * Maps the sub-stages 2001–2005 onto 0–10, 10–35, 35–50, 50–90 and 90–100. For example, stage
	 * 2004 with cur 3 of 4 gives 0.75 × 40 = 30, plus 50 = 80. Other stages report nothing.
	 */
	class SubBackupTaskListener extends BaseSubTaskListener {

		public SubBackupTaskListener(StepProgressListener listener) {
			super(listener);
		}

		@Override
		public boolean onStepProgress(int cur, int total, Bundle params) {
			float subStepProgress;
			// A total of zero or less counts as no progress, which avoids dividing by zero.
			if (total > 0) {
				subStepProgress = (float) (cur) / total;
			} else
				subStepProgress = 0;
			switch (this.getCurrentStep()) {
			case 2001:
				notifyProgress((int) (10 * subStepProgress));
				break;
			case 2002:
				notifyProgress((int) (25 * subStepProgress) + 10);
				break;
			case 2003:
				notifyProgress((int) (15 * subStepProgress) + 35);
				break;
			case 2004:
				notifyProgress((int) (40 * subStepProgress) + 50);
				break;
			case 2005:
				notifyProgress((int) (10 * subStepProgress) + 90);
				break;
			}
			return false;
		}
	}

	@Override
	protected String getDefaultTrackType() {
		// Default tracking type for a finished backup task.
		return "V1_CALENDAR_BACKUP_DEFAULT_FINISH";
	}

}
