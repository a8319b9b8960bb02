package com.lenovo.leos.cloud.lcp.file.impl.profiles;

import com.lenovo.leos.cloud.lcp.file.entity.MetaInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A profile record: its key, its category and the values stored as its data_value.
 */
public class ProfilesMetaInfo extends MetaInfo {

	private final String key;
	private String category;
	private final JSONObject data = new JSONObject();

	public ProfilesMetaInfo(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public ProfilesMetaInfo set(String name, Object value) {
		try {
			data.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	@Override
	public String toJsonString() {
		return data.toString();
	}
}
