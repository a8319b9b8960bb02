/*
 * Base class for a single sync step with type parameters C, S and R. It keeps the owning task, the
 * application context, the user name and a sub-task listener. Progress updates and HTTP calls are
 * not handled here; they are forwarded to the owning task through its HttpProvider interface. The
 * task passed in must therefore implement HttpProvider, or construction fails with a
 * ClassCastException.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task;

import android.content.Context;
import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.listener.SubTaskStepListener;
import com.lenovo.leos.cloud.lcp.sync.modules.common.Task;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.IOException;

public abstract class BaseStep<C, S, R> implements StepProgressListener, SetpSync<C, S, R> {
	
	protected Task task;
	protected Context context;
	protected String username;
	private HttpProvider httpProvider;
	protected SubTaskStepListener subListener;
	
	public BaseStep(Task task, String username, SubTaskStepListener listener) {
		this.task = task;
		this.context = ContextUtil.getContext();
		// Checked only when Java assertions are enabled.
		assert(context != null);
		this.username = username;
		// Casts the task once here so that every later progress or HTTP call can go through it.
		this.httpProvider = (HttpProvider) this.task;
		this.subListener = listener;
	}
	
	public void setProgressStatus(int state) {
		// Lets a step switch the task's overall progress step.
		this.httpProvider.setProgressStatus(state);
	}

	@Override
	public boolean onStepProgress(int cur, int total, Bundle params) {
		// Hands progress straight to the task, which maps it into the current step's band.
		return this.httpProvider.onStepProgress(cur, total, params);
	}
	
    protected String postForText(URIRoller uriRoller,byte[] postData,boolean needGzip) throws IOException {
    	return this.httpProvider.post(uriRoller, postData, needGzip);
	}
    
	protected String getForText(URIRoller uriRoller,boolean needGzip) throws IOException {
	   return this.httpProvider.get(uriRoller, needGzip);
	}
	
    protected byte[] getForBytes(URIRoller uriRoller, boolean needGzip) throws IOException {
    	return this.httpProvider.getBytes(uriRoller, needGzip);
    }
}
