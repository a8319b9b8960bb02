/*
 * Abstract base for contact photo sync tasks that holds the server-to-local id maps, the change
 * counters and a photo stream executor, and forwards task progress to an optional step listener.
 * Subclasses supply the executor through getNetTask(), which the constructor calls, and cancel()
 * stops the task and that executor together.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream.PhotoStreamExecutor;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.BizFactory;

import java.util.HashMap;
import java.util.Map;

public abstract class PhotoTask extends CloudTask {

	/**
	 * Maps a contact's server sid (as a string) to its local contact id.
	 */
	protected Map<String,Integer> sid2cidMap = new HashMap<String,Integer>();
    protected Map<String, Integer> sid2fieldIdMap = new HashMap<String, Integer>();
	protected PhotoStreamExecutor netTask;
	protected RawContactDao contactDao;
	protected int opAddCount = 0;
	protected int opUpdateCount = 0;
    protected int opDeleteCount = 0;
    private boolean isChecksum;
	private StepProgressListener stepProgressListener;
	public PhotoTask() {
		super();
		// getNetTask() runs here, inside the superclass constructor, before any subclass field
		// initializers, so an override must not depend on subclass fields.
		netTask = getNetTask();
		contactDao = BizFactory.newRawContactDao();
	}
	
	@Override
	public void cancel() {
		super.cancel();
		// The executor can be null if getNetTask() returned null, so it is only cancelled when
		// present.
		if (netTask != null) {
			netTask.cancel();
		}
	}
	
	protected abstract PhotoStreamExecutor getNetTask();
	
    public void setIsChecksum(boolean isChecksum) {
        this.isChecksum = isChecksum;
    }
	
    public boolean isChecksum() {
        return isChecksum;
    }
	
	@Override
	protected void notifyProgress(float currentProgress) {
		if (stepProgressListener != null) {
			// Scales a 0..1 fraction onto a 0..100 scale, e.g. 0.42f becomes step 42 of 100;
			// anything after the point is dropped by the int cast.
			stepProgressListener.onStepProgress((int) (currentProgress * 100), 100, null);
		}
	}

	public StepProgressListener getStepProgressListener() {
		return stepProgressListener;
	}

	public void setStepProgressListener(StepProgressListener stepProgressListener) {
		this.stepProgressListener = stepProgressListener;
	}
}
