/*
 * Provides one shared instance of the sync API whose inherited dispatcher is a CloudDispatcher;
 * sync forwards its task IDs to the base class's dispatchTask.
 */
package com.lenovo.leos.cloud.lcp.sync.impl;

import com.lenovo.leos.cloud.lcp.sync.exception.DuplicateTaskException;
import com.lenovo.leos.cloud.lcp.sync.exception.UnSupportedTaskTypeException;
import com.lenovo.leos.cloud.lcp.sync.impl.dispatcher.CloudDispatcher;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;

public final class LCPSyncAPICloudImpl extends LCPSyncAPIBase {
	private static LCPSyncAPICloudImpl syncApi = null;
	
	private LCPSyncAPICloudImpl(){
		dispatcher = new CloudDispatcher();
	}
	
	/**
	 * The first call builds the instance, and later calls return that same object.
	 */
	public static LCPSyncAPICloudImpl getInstance(){
		if(syncApi == null){
			syncApi = new LCPSyncAPICloudImpl();
		}
		return syncApi;
	}

	
	@Override
	public void sync(TaskID.SyncTaskID... syncTaskIDs)
			throws UnSupportedTaskTypeException, DuplicateTaskException {
		dispatchTask(syncTaskIDs);
	}
}
