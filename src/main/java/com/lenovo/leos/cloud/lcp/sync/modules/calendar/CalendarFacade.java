/*
 * Entry point for calendar tasks, where the constructor reads the API level once and each task
 * factory and the local count query check that flag. On API 14 or higher the factories build
 * backup, restore and sync tasks with fixed task ids. Below that, the factories return null and
 * the local count throws. The cloud count query throws whatever the API level.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar;

import android.content.Context;
import android.os.Build;

import com.lenovo.leos.cloud.lcp.sync.exception.UnSupportedTaskTypeException;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.CalendarBackupTask;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.CalendarRestoreTask;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.CalendarSyncTask;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

public class CalendarFacade {
	// 当前使用的Context
	private Context mContext;

	// 是否启用Calendar模块的功能
	// 如果跳过Calendar模块, 则在创建任务时都返回为null, 而query操作就抛出异常。
	private boolean enabled;

	public CalendarFacade() {
		mContext = ContextUtil.getContext();
		// This runs only when assertions are enabled, so otherwise a null context is not caught
		// here.
		assert mContext != null;

		// 限定API在14以上
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			enabled = true;
		} else {
			enabled = false;
		}
	}

	public CloudTask newBackupTask() {
		return enabled ? new CalendarBackupTask(TaskID.BackupTaskID.CALENDAR)
				: null;
	}

	public CloudTask newRestoreTask() {
		return enabled ? new CalendarRestoreTask(
				TaskID.RestoreTaskID.CALENDAR) : null;
	}

	public CloudTask newSyncTask() {
		return enabled ? new CalendarSyncTask(TaskID.SyncTaskID.CALENDAR)
				: null;
	}

	// / 服务器Query接口 /////////////////////////////////////////////////////////////

	public int doQueryCloudCount() throws UnSupportedTaskTypeException {
		throw new UnSupportedTaskTypeException();
	}

	// / 客户端Query接口 /////////////////////////////////////////////////////////////

	public int doQueryLocalEventCount() throws UnSupportedTaskTypeException {
		if (!enabled) {
			throw new UnSupportedTaskTypeException();
		}

		// Each call builds a new DAO and counts the events stored on the device.
		return new CalendarDaoImpl().getEventCount();
	}
}
