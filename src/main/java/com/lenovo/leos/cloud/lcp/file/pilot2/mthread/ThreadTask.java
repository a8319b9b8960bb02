package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

import java.util.concurrent.CancellationException;

/**
 * One request of a transfer. It runs on an executor thread and keeps the exception that ended
 * it, so the future can report it.
 */
public abstract class ThreadTask implements Runnable {

	private final String url;
	private volatile Exception exception;
	private volatile boolean cancelled;
	private boolean done;

	protected ThreadTask(String url) {
		this.url = url;
	}

	protected abstract void execute() throws Exception;

	@Override
	public void run() {
		try {
			if (cancelled) {
				throw new CancellationException();
			}
			execute();
		} catch (Exception e) {
			exception = e;
		} finally {
			synchronized (this) {
				done = true;
				notifyAll();
			}
		}
	}

	public synchronized void waitFor() throws InterruptedException {
		while (!done) {
			wait();
		}
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public Exception getException() {
		return exception;
	}

	public String getUrl() {
		return url;
	}
}
