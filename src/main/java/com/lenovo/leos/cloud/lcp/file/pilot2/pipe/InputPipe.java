package com.lenovo.leos.cloud.lcp.file.pilot2.pipe;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.BreakpointSupport;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.WriteOdometer;

import java.io.IOException;
import java.io.Serializable;

/**
 * The source of an upload: its length, random access to its bytes, and the odometer kept at its
 * breakpoint.
 */
public abstract class InputPipe {

	private final BreakpointSupport<Serializable> breakpointSupport;
	private ProgressListener progressListener;

	protected InputPipe(BreakpointSupport<Serializable> breakpointSupport) {
		this.breakpointSupport = breakpointSupport;
	}

	public abstract long contentLength();

	public abstract byte[] read(long offset, int length) throws IOException;

	public WriteOdometer loadOdometer() {
		Serializable saved = breakpointSupport == null ? null : breakpointSupport.load();
		return saved instanceof WriteOdometer && ((WriteOdometer) saved).getTotalLength() == contentLength()
				? (WriteOdometer) saved : null;
	}

	public void persistOdometer(WriteOdometer odometer) {
		if (breakpointSupport != null) {
			breakpointSupport.save(odometer);
		}
	}

	public void clearBreakpoint() {
		if (breakpointSupport != null) {
			breakpointSupport.clear();
		}
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public void notifyProgress(long current, long total) {
		if (progressListener != null) {
			progressListener.onProgress(current, total, new Bundle());
		}
	}
}
