package com.lenovo.leos.cloud.lcp.common.util;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;

/**
 * Passes progress on to a listener and warns when a transfer reports nothing for the timeout,
 * between its start and its finish.
 */
public class TimeoutSupportListener implements ProgressListener {

	private final ProgressListener delegate;
	private final TimeoutGuard guard;

	public TimeoutSupportListener(ProgressListener delegate, long timeout, TimeoutGuard.TimeoutCallBackListener callback) {
		this.delegate = delegate;
		this.guard = new TimeoutGuard(timeout, callback);
	}

	public ProgressListener getDelegatedListener() {
		return delegate;
	}

	@Override
	public void onStart(Bundle bundle) {
		guard.touch();
		delegate.onStart(bundle);
	}

	@Override
	public void onProgress(long current, long total, Bundle bundle) {
		guard.touch();
		delegate.onProgress(current, total, bundle);
	}

	@Override
	public void onSubProgress(long current, long total, Bundle bundle) {
		guard.touch();
		delegate.onSubProgress(current, total, bundle);
	}

	@Override
	public void onFinish(Bundle bundle) {
		guard.stop();
		delegate.onFinish(bundle);
	}
}
