package com.lenovo.leos.cloud.lcp.file.impl;

import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.file.pilot2.Config;

public class PilotUtils {

	private PilotUtils() {
	}

	/**
	 * Points the pilot at the storage servers of the address table.
	 */
	public static void loadPilotParameter() {
		Config.DEFAULT.setServers(LDSUtil.getNetDiskServer1());
	}
}
