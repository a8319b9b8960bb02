/*
 * Builds the JSON body for the bookmark checksum call. The body holds a version number, set once
 * at construction, plus a data array of title/checksum objects that grows with each addData call.
 * It is serialized with toString, or as UTF-8 bytes by toBytes, and keeps growing until then.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.protocol;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkChecksumRequest implements BookmarkProtocol {

	/**
	 * Holds the whole request; every add call mutates it in place.
	 */
	JSONObject requestBody = new JSONObject();

	public BookmarkChecksumRequest(int version) {
		try {
			requestBody.put(KEY_VERSION, version);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String toString() {
		return requestBody.toString();
	}

	@Override
	public byte[] toBytes() {
		String str = this.toString();
		try {
			return str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e);
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param title
	 * @param checksum
	 */
	public void addData(String title, String checksum) {
		try {
			// Reuses the existing data array, so repeated calls append rather than replace; the
			// put below stores the same array again.
			JSONArray data = getDataArray(KEY_DATA);
			JSONObject itemBacked = toJSONObject(title, checksum);
			data.put(itemBacked);
			requestBody.put(KEY_DATA, data);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private JSONObject toJSONObject(String title, String checksum)
			throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(KEY_TITLE, title);
		jsonObject.put(KEY_CHECKSUM, checksum);
		return jsonObject;
	}

	private JSONArray getDataArray(String key) throws JSONException {
		JSONArray data = requestBody.optJSONArray(key);
		if (data == null) {
			data = new JSONArray();
			requestBody.put(key, data);
		}
		return data;
	}

}
