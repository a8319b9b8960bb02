package com.lenovo.leos.cloud.lcp.file.pilot2;

import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.ThreadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * The pending result of a pilot transfer. get() waits for every request of the transfer.
 */
public class PilotFuture {

	private final Object target;
	private final List<ThreadTask> tasks;
	private final Exception failure;
	private volatile boolean cancelled;

	public PilotFuture(Object target, List<ThreadTask> tasks) {
		this(target, tasks, null);
	}

	private PilotFuture(Object target, List<ThreadTask> tasks, Exception failure) {
		this.target = target;
		this.tasks = tasks;
		this.failure = failure;
	}

	public static PilotFuture createFailFuture(Exception e) {
		return new PilotFuture(null, Collections.<ThreadTask>emptyList(), e);
	}

	public PilotResult get() {
		PilotResult result = new PilotResult(target);
		if (failure != null) {
			result.exceptions.add(failure);
		}
		for (ThreadTask task : tasks) {
			try {
				task.waitFor();
			} catch (InterruptedException e) {
				result.exceptions.add(new CancellationException("interrupted"));
				break;
			}
			result.pilotUrls.add(task.getUrl());
			if (task.getException() != null) {
				result.exceptions.add(task.getException());
			}
		}
		if (cancelled && result.exceptions.isEmpty()) {
			result.exceptions.add(new CancellationException());
		}
		return result;
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		for (ThreadTask task : tasks) {
			task.cancel();
		}
		return true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public static class PilotResult {
		private final Object target;
		private final List<Exception> exceptions = new ArrayList<Exception>();
		private final List<String> pilotUrls = new ArrayList<String>();

		PilotResult(Object target) {
			this.target = target;
		}

		public boolean isOK() {
			return exceptions.isEmpty();
		}

		public Object getTarget() {
			return target;
		}

		public List<Exception> getExceptions() {
			return exceptions;
		}

		public List<String> getPilotUrls() {
			return pilotUrls;
		}
	}
}
