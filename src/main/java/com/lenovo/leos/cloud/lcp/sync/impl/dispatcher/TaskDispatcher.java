/*
 * Runs tasks in the background and tracks which ones are live, leaving subclasses to build a task
 * from its TaskID and to report cloud counts. Under the instance lock, dispatch rejects an ID that
 * is already running, asks dispatchTask for the task and rejects a null result. It then attaches
 * the listener and resolver, records the task in runningTasks and hands it to ConcurrentExecutor.
 * When the task's start returns or throws, the worker removes it from runningTasks and decrements
 * the background-task counter, so the same ID can then be dispatched again.
 */
package com.lenovo.leos.cloud.lcp.sync.impl.dispatcher;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.ProblemResolver;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.util.BackgroundTaskUtil;
import com.lenovo.leos.cloud.lcp.common.util.ConcurrentExecutor;
import com.lenovo.leos.cloud.lcp.sync.exception.DuplicateTaskException;
import com.lenovo.leos.cloud.lcp.sync.exception.UnSupportedTaskTypeException;
import com.lenovo.leos.cloud.lcp.sync.modules.common.Task;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TaskDispatcher {
	public static final int TASK_TYPE_BACKUP = 0;
	public static final int TASK_TYPE_RESTORE = 1;
	public static final int TASK_TYPE_SYNC = 2;
	public static final int TASK_TYPE_STANDBY = -1;
	

	private Map <TaskID, Task> runningTasks = new ConcurrentHashMap<TaskID, Task>();
	protected Context mContext = ContextUtil.getContext();
	
	public TaskDispatcher(){
		assert mContext != null;
	}
	
	/**
	 * Returns the map's live key view, so its contents change as tasks start and finish after this
	 * call returns.
	 */
	public synchronized Set<TaskID> getRunningTaskID(){
		return runningTasks.keySet();
	}
	
	public synchronized void dispatch(TaskID taskId,
			ProgressListener listener, ProblemResolver resolver) throws UnSupportedTaskTypeException, DuplicateTaskException{
		dispatchBefore(taskId);
		Task task = dispatchTask(taskId);
		dispatchAfter(task);
		
		task.setProgressListener(listener);
		task.setProblemResolver(resolver);
		runningTasks.put(taskId, task);
		startTask(task);
	}
	
	protected abstract Task dispatchTask(TaskID taskId);

	// Rejects a task whose value matches one that is already running
	protected void dispatchBefore(TaskID taskId) throws DuplicateTaskException{
		Iterator<TaskID> itr = runningTasks.keySet().iterator();
		TaskID existsTaskId;
		while (itr.hasNext()){
			existsTaskId = itr.next();
			if(existsTaskId.getValue() == taskId.getValue()){
				throw new DuplicateTaskException();
			}
		}
	}
	
	protected void dispatchAfter(Task task) throws UnSupportedTaskTypeException{
		if(task == null){
			throw new UnSupportedTaskTypeException();
		}
	}

	/**
	 * This only asks each task to cancel; entries leave runningTasks when each worker's start
	 * returns.
	 */
	public synchronized void cancelTask(){
		if(runningTasks != null){
			for(Task task : runningTasks.values()){
				task.cancel();
			}
		}
	}
	
	public synchronized void cancelTask(TaskID id){
		if(runningTasks != null){
			Task task = runningTasks.get(id);
			if(task != null){
				task.cancel();
			}
		}
	}
	

	private void startTask(final Task task) {
		BackgroundTaskUtil.getInstance().increaseBackgroundTask();
		
		ConcurrentExecutor.execute(new Runnable(){
			
			@Override
			public void run() {
				try{
					task.start();
				}finally{
					// Locking on the dispatcher keeps this removal from interleaving with
					// dispatch's duplicate check and put, or with the cancel loops.
					synchronized(TaskDispatcher.this){
						// Removal uses the task's own getTaskId(), which must equal the key that
						// dispatch stored; otherwise the entry stays and later dispatches of that
						// ID are refused.
						runningTasks.remove(task.getTaskId());
						BackgroundTaskUtil.getInstance().decreaseBackgroundTask();
					}
				}
			}
		});
	}

	public abstract int getCount(TaskID taskId) throws UnSupportedTaskTypeException;

}
