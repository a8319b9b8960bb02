/*
 * Shared base for the settings backup and restore cloud tasks. It holds timing fields, a settings
 * DAO, the current step code and the step transition that subclasses drive through
 * notifySubProgress.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.settings.cloud.task;

import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.settings.dao.SettingDao;
import com.lenovo.leos.cloud.lcp.sync.modules.settings.dao.impl.SettingDaoImpl;

public abstract class SettingTaskAdapter extends CloudTask{
	public static final int STATUS_ONGOING = 100;
	public static final int STATUS_ONGOING_DIFF_DB = 101;
	public static final int STATUS_ONGOING_DIFF_NET = 102;
	public static final int STATUS_ONGOING_BACKUP_DB = 103;
	public static final int STATUS_ONGOING_BACKUP_NET = 104;
	protected long start;
	protected long cost;
	protected SettingDao settingDao = new SettingDaoImpl();
	// 本地备份当前进度状态
	protected int progressStatus;

	public SettingTaskAdapter(TaskID taskId) {
		super(taskId);
	}
	
	/**
	 * Closes the old step at fraction 1 before switching and opens the new one at 0, so each step
	 * boundary is reported. Reversing the order would report the new step as already finished.
	 */
	protected void setProgressStatus(int progressStatus) {
		notifySubProgress(1);
		this.progressStatus = progressStatus;
		notifySubProgress(0);
	}
	
	protected abstract void notifySubProgress(float stepProgress);
}
