package com.lenovo.leos.cloud.lcp.sync.modules.common;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.ProblemResolver;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;

/**
 * A sync, backup or restore job the dispatcher runs; the result is 0 on success, else an error code.
 */
public interface Task {

	void start();

	void cancel();

	boolean isCancelled();

	TaskID getTaskId();

	void setProgressListener(ProgressListener progressListener);

	void setProblemResolver(ProblemResolver problemResolver);

	int getResult();

	void setResult(int result);

	long getTimeCost();

	Bundle getParams();
}
