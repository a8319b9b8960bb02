package com.lenovo.leos.cloud.lcp.common.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Warns its listener when it has not been touched for the timeout, once per quiet spell.
 */
public class TimeoutGuard {

	public interface TimeoutCallBackListener {
		void warning(TimeoutGuard guard);
	}

	private static final Timer timer = new Timer("TimeoutGuard", true);

	private final long timeout;
	private final TimeoutCallBackListener listener;
	private TimerTask pending;

	public TimeoutGuard(long timeout, TimeoutCallBackListener listener) {
		this.timeout = timeout;
		this.listener = listener;
	}

	/**
	 * Starts, or restarts, the wait.
	 */
	public synchronized void touch() {
		stop();
		pending = new TimerTask() {
			@Override
			public void run() {
				listener.warning(TimeoutGuard.this);
			}
		};
		timer.schedule(pending, timeout);
	}

	public synchronized void stop() {
		if (pending != null) {
			pending.cancel();
			pending = null;
		}
	}
}
