package com.lenovo.leos.cloud.lcp.sync.modules.appv2.model;

/**
 * Where an app stands between the device and the cloud.
 */
public enum AppStatus {
	EXISTS(0), BACKUPED(1), NEW_VERSION(2), NOT_INSTALL(3), INSTALLED(4), NOT_COMPATIBLE(5), LOCAL_NOT_INSTALL(6),
	NOT_COMPATIBLE_NEW(7), LOCAL_NEW_APP(8), CLOUD_RECOMMEND_APP(9), NOT_EXISTS(-1);

	private final int value;

	private AppStatus(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
