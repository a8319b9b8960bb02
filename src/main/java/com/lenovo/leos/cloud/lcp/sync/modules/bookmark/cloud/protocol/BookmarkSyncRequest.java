/*
 * Builds the JSON body for the bookmark sync call: a device id set at construction, plus three
 * arrays filled one entry at a time. addRevert and addDelete append bare titles, while addBacked
 * appends a full bookmark object made by toJSONObject. getDataArray creates each array on first
 * use, and toBytes serializes the result as UTF-8.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.protocol;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.task.po.Bookmark;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkSyncRequest implements BookmarkProtocol {

	JSONObject requestBody = new JSONObject();

	public BookmarkSyncRequest(String deviceId) {
		try {
			requestBody.put(KEY_DEVICE_ID, deviceId);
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
	 * 请求服务器回传指定书签
	 * @param title
	 */
	public void addRevert(String title) {
		try {
			JSONArray revert = getDataArray(KEY_REVERT);
			revert.put(title);
			requestBody.put(KEY_REVERT, revert);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * 通知服务器删除指定书签
	 * @param title
	 */
	public void addDelete(String title) {
		try {
			JSONArray delete = getDataArray(KEY_DELETE);
			delete.put(title);
			requestBody.put(KEY_DELETE, delete);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * Throws IllegalArgumentException wrapping any JSONException from building or storing the
	 * item, like the other add methods.
	 */
	public void addBacked(Bookmark bookmark) {
		try {
			JSONArray backed = getDataArray(KEY_BACKED);
			JSONObject itemBacked = toJSONObject(bookmark);
			backed.put(itemBacked);
			requestBody.put(KEY_BACKED, backed);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * Copies six bookmark fields under protocol keys; the sid field is not sent, though the
	 * response side reads it back.
	 */
	public JSONObject toJSONObject(Bookmark bookmark) throws JSONException{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(KEY_TITLE, bookmark.getTitle());
		jsonObject.put(KEY_URL, bookmark.getUrl());
		jsonObject.put(KEY_VISITS, bookmark.getVisits());
		jsonObject.put(KEY_DATE, bookmark.getDate());
		jsonObject.put(KEY_FAVICON, bookmark.getFavicon());
		jsonObject.put(KEY_EXTEND, bookmark.getExtend());
		return jsonObject;
	}
	
	/**
	 * Creates and stores an empty array on the first call for a key, so later calls append to the
	 * same array and keys never added are absent from the body.
	 */
	private JSONArray getDataArray(String key)throws JSONException {
		JSONArray array = requestBody.optJSONArray(key);
		if(array == null){
			array = new JSONArray();
			requestBody.put(key, array);
		}
		return array;
	}
}
