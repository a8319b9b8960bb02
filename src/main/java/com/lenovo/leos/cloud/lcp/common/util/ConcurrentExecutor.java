package com.lenovo.leos.cloud.lcp.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads the SDK's tasks run on.
 */
public final class ConcurrentExecutor {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private ConcurrentExecutor() {
	}

	public static void execute(Runnable runnable) {
		EXECUTOR.execute(runnable);
	}
}
