package com.lenovo.leos.cloud.lcp.wrap;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Gives the SDK the application context of the process it runs in.
 */
public final class ContextUtil {

	private ContextUtil() {
	}

	public static Context getContext() {
		return ActivityThread.currentApplication();
	}
}
