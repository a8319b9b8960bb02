package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.listener;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;

/**
 * Hears the steps of one part of a calendar task and passes them on as the task's progress.
 */
public interface SubTaskStepListener extends StepProgressListener {

	void setCurrentStauts(int statusCode);

	void notifyProgress(int value);
}
