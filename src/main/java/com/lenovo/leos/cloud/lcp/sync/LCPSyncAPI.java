package com.lenovo.leos.cloud.lcp.sync;

import com.lenovo.leos.cloud.lcp.common.ProblemResolver;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.sync.exception.DuplicateTaskException;
import com.lenovo.leos.cloud.lcp.sync.exception.UnSupportedTaskTypeException;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;

/**
 * The SDK's entry: starts sync, backup and restore tasks by id; each reports to the listener set
 * for its id.
 */
public interface LCPSyncAPI {

	void setProgressListenter(TaskID taskId, ProgressListener listener);

	void setProblemResolver(TaskID taskId, ProblemResolver resolver);

	void sync(TaskID.SyncTaskID... syncTaskIDs) throws UnSupportedTaskTypeException, DuplicateTaskException;

	void backup(TaskID.BackupTaskID... backupTaskIDs) throws UnSupportedTaskTypeException, DuplicateTaskException;

	void restore(TaskID.RestoreTaskID... restoreTaskIDs) throws UnSupportedTaskTypeException, DuplicateTaskException;
}
