package com.lenovo.leos.cloud.lcp.common;

import android.os.Bundle;

/**
 * Hears a task's start, progress and finish; the bundles carry the task's params (result, counts...).
 */
public interface ProgressListener {

	void onStart(Bundle params);

	void onProgress(long current, long total, Bundle params);

	void onSubProgress(long current, long total, Bundle params);

	void onFinish(Bundle params);
}
