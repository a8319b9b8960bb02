package com.lenovo.leos.cloud.lcp.file.pilot2;

/**
 * A signed-in storage session: the service ticket and the settings of its transfers.
 */
public class CosOperator {

	private final Config config;
	private final String lpsust;
	private int writeThreadCount = 1;

	CosOperator(Config config, String lpsust) {
		this.config = config;
		this.lpsust = lpsust;
	}

	public Config getConfig() {
		return config;
	}

	public String getLpsust() {
		return lpsust;
	}

	public int getWriteThreadCount() {
		return writeThreadCount;
	}

	public void setWriteThreadCount(int writeThreadCount) {
		this.writeThreadCount = writeThreadCount;
	}
}
