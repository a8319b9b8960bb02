/*
 * Runs a local task body inside a fixed lifecycle: start reports onStart, calls the subclass's
 * startTask, turns any exception into an int result code, then always sends a last progress report
 * and onFinish. Progress and finish reports carry a Bundle that getParams builds from the current
 * progress step and result. Subclasses advance progressStep through setProgressStep and call
 * checkCancelOperation so that a cancel stops the work.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.task;

import android.content.Context;
import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.track.TrackExceptionUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.resultCode.ResultCodeUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TrackableTask;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.TaskResultCodeUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class LocalTask extends TrackableTask {
    /** 进度条默认长度*/
    protected static final int DEFAULT_PROGRESS_TOTAL = 100; 

    protected TaskID taskId;
    
    protected Context mContext;
    
    /**
     * Result code. It stays 0 unless startTask, a catch in start or setResult changes it, and
     * every getParams bundle carries it.
     */
    protected int result = 0;   
    
    private boolean cancelled = false;
    
    /**
     * Current stage set by subclasses; notifyProgress treats 1 and Integer.MAX_VALUE as special
     * stages.
     */
    protected int progressStep;
    
    protected int opFailCount = 0;
    
    /**
     * 更新的记录条数
     */
    protected int countOfUpdate = 0;
    
    /**
     * 新增的记录条数
     */
    protected int countOfAdd = 0;
    
    public LocalTask(TaskID taskId) {
        this.taskId = taskId;
        mContext = ContextUtil.getContext();
        assert mContext != null;
    }
    
    public LocalTask() {
        this(null);
    }

    @Override
    public void start() {
        super.start();
        if (progressListener != null) {
            progressListener.onStart(getParams());
        }
        
        try {
            startTask();
        } catch (FileNotFoundException e) {
            LogUtil.e(e);
            // A missing file gets fixed code 7 and, unlike other exceptions, is not passed to
            // TrackExceptionUtil.
            result = 7;
        } catch (Exception e) {
            // After cancel, any exception records 1, so the UserCancelException from
            // checkCancelOperation is not parsed as an error code.
            result = isCancelled() ? 1 : ResultCodeUtil.parseResultCode(e);
            TrackExceptionUtil.currentTaskException(e);
            LogUtil.e(e);
        }finally{
            // Runs on success and on failure, so listeners always get a last progress call and
            // then onFinish with the final result.
            notifyProgress(DEFAULT_PROGRESS_TOTAL);
            notifyFinish();
            
            if (TaskResultCodeUtil.isBuzzError(result)) {
                LogUtil.e(toString() + ", " + "ERROR RESULT" + ":" + result);
            }else{
                LogUtil.i(toString() + ", "+"result:" + result +", cost:" + getTimeCost());
            }
        }
    }

    protected abstract void beforeTask() throws IOException;
     
    protected abstract void startTask() throws BusinessException, IOException;
    
    protected void setProgressStep(int curState) {
        this.progressStep = curState;
    }
    
    protected int getProgressStep() {
        return this.progressStep;
    };
    
    protected boolean isProgressStepPassed(int refState){
        // Stages compare numerically: with step 3, refState 2 and 3 count as passed and 4 does
        // not.
        return getProgressStep() >= refState;
    }
    
    protected void notifyProgress(int percent, int max, Bundle bundle) {
        if (progressListener != null) {
            progressListener.onProgress(percent, max, bundle);
        }
    }
    
    protected void notifyProgress(float percent) {
        Bundle bundle = getParams();
        // The stage overrides the percent: stage 1 reports 0, Integer.MAX_VALUE reports 100, and
        // otherwise the float is truncated, so 42.9 reports 42 of 100.
        switch (getProgressStep()) {
		case 1:
			notifyProgress(0, 100, bundle);
			break;
		case Integer.MAX_VALUE:
			notifyProgress(100, 100, bundle);
			break;
		default:
			notifyProgress((int) percent, 100, bundle);
			break;
		}
    }
    
    /*
     * 进度汇报时对方主动需要的东东。
     */
    @Override
    public Bundle getParams() {
        // Each call builds a new Bundle, so every listener callback gets its own snapshot of step
        // and result.
        Bundle bundle = new Bundle();
        
        bundle.putInt("progressstate", getProgressStep());
        bundle.putInt("result", result);
        
        return bundle;
    }
    
	protected void notifySubProgress(int step, int count) {
		
		// Sub-progress sends an empty bundle, not the one from getParams.
		Bundle bundle = new Bundle();
		if (progressListener != null) {
			progressListener.onSubProgress(step, count, bundle);
		}
	}
    
    @Override
    protected void notifyFinish() {
        Bundle bundle = getParams();
        if (progressListener != null) {
            progressListener.onFinish(bundle);
        }
         
        // The listener gets onFinish before the superclass's own finish handling runs.
        super.notifyFinish();
    }
 
	public ProgressListener getProgressListener() {
		return progressListener;
	}

	@Override
	public int getResult() {
		return result;
	}

	@Override
	public void setResult(int result) {
		this.result = result;
	}
	
	@Override
	public void cancel() {
		// Only sets the flag. The running task stops only when it next calls checkCancelOperation.
		this.cancelled = true;
	}
	
	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public TaskID getTaskId() {
		return taskId;
	}
	
    protected void checkCancelOperation() throws UserCancelException {
        if(isCancelled()){
            throw new UserCancelException();
        }
    }
}
