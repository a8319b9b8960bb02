package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Splits an upload into parts and each part into segments, and records which segments have been
 * sent. It is serializable, so an interrupted upload resumes at the first unsent segment.
 */
public class WriteOdometer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Object target;
	private final int threadCount;
	private final long totalLength;
	private final long partLength;
	private final long segmentLength;
	private final Set<Long> finishedOffsets = new HashSet<Long>();

	private WriteOdometer(Object target, int threadCount, long totalLength, long partLength, long segmentLength) {
		this.target = target;
		this.threadCount = threadCount;
		this.totalLength = totalLength;
		this.partLength = partLength;
		this.segmentLength = segmentLength;
	}

	public static WriteOdometer newInstance(Object target, int threadCount, long totalLength, long partLength,
			long segmentLength) {
		return new WriteOdometer(target, threadCount, totalLength, partLength, segmentLength);
	}

	public Object getTarget() {
		return target;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public long getTotalLength() {
		return totalLength;
	}

	/**
	 * Parts are numbered from 1.
	 */
	public int partNumber(long offset) {
		return (int) (offset / partLength) + 1;
	}

	public long segmentLength(long offset) {
		long partEnd = Math.min((offset / partLength + 1) * partLength, totalLength);
		return Math.min(segmentLength, partEnd - offset);
	}

	public long nextOffset(long offset) {
		return offset + segmentLength(offset);
	}

	public boolean isLastOffset(long offset) {
		return nextOffset(offset) >= totalLength;
	}

	public synchronized boolean isFinished(long offset) {
		return finishedOffsets.contains(offset);
	}

	public synchronized void finish(long offset) {
		finishedOffsets.add(offset);
	}
}
