package com.lenovo.leos.cloud.lcp.file.pilot2.pipe;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.BreakpointSupport;

import java.io.File;
import java.io.Serializable;

/**
 * The target of a download: the address, the expected length and the file, with the count of
 * bytes already written kept at the breakpoint.
 */
public class FileOutputPipe {

	private final String url;
	private final long length;
	private final File file;
	private final BreakpointSupport<Serializable> breakpointSupport;
	private final ProgressListener progressListener;

	public FileOutputPipe(String url, long length, String path, BreakpointSupport<Serializable> breakpointSupport,
			ProgressListener progressListener) {
		this.url = url;
		this.length = length;
		this.file = new File(path);
		this.breakpointSupport = breakpointSupport;
		this.progressListener = progressListener;
	}

	public String getUrl() {
		return url;
	}

	public long contentLength() {
		return length;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Bytes already on disk from an earlier run of the same download, or 0.
	 */
	public long resumeOffset() {
		Serializable saved = breakpointSupport == null ? null : breakpointSupport.load();
		if (saved instanceof Long && file.exists() && file.length() >= (Long) saved && (Long) saved <= length) {
			return (Long) saved;
		}
		return 0;
	}

	public void saveBreakpoint(long offset) {
		if (breakpointSupport != null) {
			breakpointSupport.save(offset);
		}
	}

	public void clearBreakpoint() {
		if (breakpointSupport != null) {
			breakpointSupport.clear();
		}
	}

	public void notifyProgress(long current, long total) {
		if (progressListener != null) {
			progressListener.onProgress(current, total, new Bundle());
		}
	}
}
