package com.lenovo.leos.cloud.lcp.file.impl.simple;

import com.lenovo.leos.cloud.lcp.file.entity.MetaInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Meta info as plain string pairs.
 */
public class SimpleMetaInfo extends MetaInfo {

	private final Map<String, String> data = new HashMap<String, String>();

	public void set(String key, Object value) {
		data.put(key, value == null ? null : String.valueOf(value));
	}

	public Map<String, String> getData() {
		return data;
	}

	@Override
	public String toJsonString() {
		return new JSONObject(data).toString();
	}
}
