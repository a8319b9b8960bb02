/*
 * Implements the stage hooks of AbsCalendarTask for a restore from the cloud that has no local
 * backup step. Each stage first sets its own progress status code. The main event stage and the
 * sub event stage each run a restore step in the same order (checksum, then action, then result
 * handling) and write the outcome into the shared result field. Both stages report progress
 * through SubRestoreTaskListener, which folds each step's progress into one 0 to 100 scale. Any
 * exception from the steps is printed and rethrown through rethrow.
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
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.MainEventRestoreResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.SubEventRestoreResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.listener.BaseSubTaskListener;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.restore.MainEventRestoreStep;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.restore.SubEventRestoreStep;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo.TaskResult;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.IOException;

/**
 * 恢复日程任务：依次恢复主日程和子日程。
 */
public class CalendarRestoreTask extends AbsCalendarTask {
	
    private Context context = ContextUtil.getContext();

    public CalendarRestoreTask(TaskID taskId) {
        super(taskId);
        // This check runs only when Java assertions are enabled, so on its own it does not stop a
        // task from being built with a null context.
        assert context != null;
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

	@Override
	protected void startMainEventTask() throws BusinessException, IOException {
		this.setProgressStatus(1003);
		MainEventRestoreStep stepMainEventAdd;
		EventChecksumResponse checksumResponse;
		SubRestoreTaskListener mainEventTaskListener = new SubRestoreTaskListener(this);
		stepMainEventAdd = new MainEventRestoreStep(this, currentUser, mainEventTaskListener);
		try {
			checksumResponse = stepMainEventAdd.doCheckSum();
			// A null checksum ends the stage with result 0, and no restore is attempted.
			if (checksumResponse != null) {
				MainEventRestoreResponse mainEventResponse = stepMainEventAdd.doAction(checksumResponse);
				if (mainEventResponse != null) {
					TaskResult taskResult = stepMainEventAdd.handleResult(mainEventResponse);
					// The counts are assigned from the restore step's totals, not added to earlier
					// values.
					opAddCount = taskResult.opAdd;
					opDeleteCount = taskResult.opDelete;
					opUpdateCount = taskResult.opUpdate;
					result = taskResult.result;
				} else {
					// A null restore response gives result 1 when the task was cancelled and 0
					// otherwise.
					result = isCancelled()?1:0;
				}
			} else {
				result = 0;
			}
		} catch (Exception e) {
			// Any exception is printed and passed on to the caller.
			e.printStackTrace();
			rethrow(e);
		}
	}

	/**
	 * Rethrows BusinessException, IOException and unchecked exceptions unchanged, so callers see
	 * only the declared types. Any other checked exception, for example an InterruptedException,
	 * is wrapped in an IOException as its cause.
	 */
	private static void rethrow(Exception e) throws BusinessException, IOException {
		if (e instanceof BusinessException) throw (BusinessException) e;
		if (e instanceof IOException) throw (IOException) e;
		if (e instanceof RuntimeException) throw (RuntimeException) e;
		throw new IOException(e);
	}

	@Override
	protected void startSubEventTask() throws BusinessException, IOException {
		this.setProgressStatus(1004);
		SubEventRestoreStep stepSubEventRestore;
		EventChecksumResponse checksumResponse;
		SubRestoreTaskListener subEventTaskListener = new SubRestoreTaskListener(this);
		stepSubEventRestore = new SubEventRestoreStep(this, currentUser, subEventTaskListener);
			try {
				checksumResponse = stepSubEventRestore.doCheckSum();
				if (checksumResponse != null) {
					SubEventRestoreResponse subEventResponse = stepSubEventRestore.doAction(checksumResponse);
					if (subEventResponse != null) {
						TaskResult taskResult = stepSubEventRestore.handleResult(subEventResponse);
						// Only the result is taken from the sub event step. Its add, update and
						// delete counts do not reach the task's counts.
						result = taskResult.result;
					} else {
						result = isCancelled()?1:0;
					}
				} else {
					result = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				rethrow(e);
			}
	}

	@Override
	protected Bundle startCalendarSupportTask() throws AuthenticationException, UserCancelException, IOException, BusinessException {
		this.setProgressStatus(1001);
		LogUtil.d("暂不提供单独恢复生日代办任务");
		// Restore gives no support-task parameters. It only logs and returns null.
		return null;
	}

	class SubRestoreTaskListener extends BaseSubTaskListener {
		public SubRestoreTaskListener(StepProgressListener l) {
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
					curProgress = (int) (progress*10);
					notifyProgress(curProgress);
					break;
				}
				case 2002:
				{
					curProgress = (int) (progress*25);
					notifyProgress(curProgress + 10);
					break;
				}
				case 2006:
				{
					curProgress = (int) (progress*15);
					notifyProgress(curProgress + 35);
					break;
				}
				case 2007:
				{
					curProgress = (int) (progress*40);
					notifyProgress(curProgress + 50);
					break;
				}	
				case 2008:
				{
					curProgress = (int) (progress*10);
					notifyProgress(curProgress + 90);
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
        // This is the fixed tracking type string that the restore task gives to the base class.
        return "V1_CALENDAR_RESTORE_DEFAULT_FINISH";
    }
}
