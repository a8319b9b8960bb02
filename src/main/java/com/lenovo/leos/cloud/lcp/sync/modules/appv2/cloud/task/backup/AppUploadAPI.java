/*
 * Starts a multi-threaded app upload from a pipe and a header map, and returns a PilotFuture over
 * the created tasks. Any exception while setting up the upload is caught and returned as a failed
 * future instead of being thrown.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.task.backup;

import com.lenovo.leos.cloud.lcp.file.pilot2.PilotFuture;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.ThreadTask;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.InputPipe;

import java.util.List;
import java.util.Map;

public class AppUploadAPI {

	public static AppUploadAPI getInstance() {
		return new AppUploadAPI();
	}

	private AppUploadAPI() {
	}
	
	public PilotFuture upload(InputPipe inputPipe, Map<String, String> headers){
		PilotFuture future;
		try{
			AppUploadOperator operator = AppUploadOperator.getInstance(headers);
			List<ThreadTask> multiTasks = operator.writeObject(inputPipe);
			future = new PilotFuture(null, multiTasks);
		}catch (Exception e) {
			future = PilotFuture.createFailFuture(e);
		}
		return future;
	}

}
