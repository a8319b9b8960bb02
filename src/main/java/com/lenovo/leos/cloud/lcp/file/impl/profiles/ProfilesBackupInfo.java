package com.lenovo.leos.cloud.lcp.file.impl.profiles;

import org.json.JSONObject;

/**
 * The newest stored record of a profile.
 */
public class ProfilesBackupInfo {

	private final Long dataId;
	private final String dataValue;
	private final String attachment;
	private final long size;

	ProfilesBackupInfo(JSONObject json) {
		dataId = json.optLong("data_id");
		dataValue = json.optString("data_value");
		attachment = json.optString("attachment");
		size = json.optLong("size");
	}

	public Long getDataId() {
		return dataId;
	}

	public String getDataValue() {
		return dataValue;
	}

	public String getAttachment() {
		return attachment;
	}

	public long getSize() {
		return size;
	}
}
