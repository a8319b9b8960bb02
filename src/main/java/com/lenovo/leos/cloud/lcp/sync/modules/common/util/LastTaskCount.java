package com.lenovo.leos.cloud.lcp.sync.modules.common.util;

/**
 * Where an interrupted task stood, handed back by its caller so the task resumes its counts.
 */
public class LastTaskCount {

	private final int totalCount;
	private final int successCount;
	private final long flow;

	public LastTaskCount(int totalCount, int successCount, long flow) {
		this.totalCount = totalCount;
		this.successCount = successCount;
		this.flow = flow;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public long getFlow() {
		return flow;
	}
}
