package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

/**
 * Keeps the state of an interrupted transfer so a later run can resume it.
 */
public interface BreakpointSupport<T> {

	T load();

	void save(T breakpoint);

	void clear();
}
