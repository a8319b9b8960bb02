/*
 * Base for sub-task listeners: status codes are stored and announced through the subclass's
 * onStepProgress, while percentage progress goes to an optional parent listener.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.listener;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;

/**
 * the listener for sub-task calendar
 */
public abstract class BaseSubTaskListener implements SubTaskStepListener{

	protected StepProgressListener parentStepProgressListener = null;
	protected int currentStep;

	public BaseSubTaskListener(StepProgressListener listener){
		this.parentStepProgressListener = listener;
	}
	
	public int getCurrentStep(){
		return currentStep;
	}
	
	@Override
	public abstract boolean onStepProgress(int current, int total, Bundle data);

	@Override
	public void setCurrentStauts(int statusCode) {
		// Stored first, so getCurrentStep already returns the new code inside onStepProgress.
		currentStep = statusCode;
		this.onStepProgress(0, 1, null);
	}

	@Override
	public void notifyProgress(int value) {
		// A null parent drops progress; notifyProgress(40) reaches it as 40 of 100.
		if(parentStepProgressListener != null){
			parentStepProgressListener.onStepProgress(value, 100, null);
		}
	}
}
