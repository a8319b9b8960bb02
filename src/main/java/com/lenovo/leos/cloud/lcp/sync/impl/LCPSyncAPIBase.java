package com.lenovo.leos.cloud.lcp.sync.impl;

import com.lenovo.leos.cloud.lcp.common.ProblemResolver;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.sync.LCPSyncAPI;
import com.lenovo.leos.cloud.lcp.sync.exception.DuplicateTaskException;
import com.lenovo.leos.cloud.lcp.sync.exception.UnSupportedTaskTypeException;
import com.lenovo.leos.cloud.lcp.sync.impl.dispatcher.TaskDispatcher;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the listener and resolver set per task id and hands each started id to the dispatcher.
 */
public abstract class LCPSyncAPIBase implements LCPSyncAPI {

	protected TaskDispatcher dispatcher;

	private final Map<TaskID, ProgressListener> listeners = new ConcurrentHashMap<TaskID, ProgressListener>();
	private final Map<TaskID, ProblemResolver> resolvers = new ConcurrentHashMap<TaskID, ProblemResolver>();

	@Override
	public void setProgressListenter(TaskID taskId, ProgressListener listener) {
		if (listener == null) {
			listeners.remove(taskId);
		} else {
			listeners.put(taskId, listener);
		}
	}

	@Override
	public void setProblemResolver(TaskID taskId, ProblemResolver resolver) {
		if (resolver == null) {
			resolvers.remove(taskId);
		} else {
			resolvers.put(taskId, resolver);
		}
	}

	@Override
	public void backup(TaskID.BackupTaskID... backupTaskIDs) throws UnSupportedTaskTypeException, DuplicateTaskException {
		dispatchTask(backupTaskIDs);
	}

	@Override
	public void restore(TaskID.RestoreTaskID... restoreTaskIDs) throws UnSupportedTaskTypeException, DuplicateTaskException {
		dispatchTask(restoreTaskIDs);
	}

	protected void dispatchTask(TaskID... taskIds) throws UnSupportedTaskTypeException, DuplicateTaskException {
		for (TaskID taskId : taskIds) {
			dispatcher.dispatch(taskId, listeners.get(taskId), resolvers.get(taskId));
		}
	}
}
