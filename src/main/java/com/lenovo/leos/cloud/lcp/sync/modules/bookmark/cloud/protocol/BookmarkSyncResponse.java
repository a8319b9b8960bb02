/*
 * Wraps the sync reply parsed from a JSON string, exposing the result code, the server version,
 * the error text and two bookmark lists, backed and revert. traverseBacked and traverseRevert turn
 * each object entry into a Bookmark via convertBookmark and pass it with a progress fraction to a
 * visitor; non-object entries are skipped. A parse failure throws IllegalStateException from the
 * constructor.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.protocol;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.task.po.Bookmark;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkSyncResponse implements BookmarkProtocol {

	JSONObject root = null;

	public BookmarkSyncResponse(String bodyString) {
		try {
			root = new JSONObject(bodyString);
		} catch (JSONException e) {
			throw new IllegalStateException("Unexcepted JSONException occured",
					e);
		}
	}

	public int getResult() {
		if (root != null && root.has(KEY_RESULT)) {
			return root.optInt(KEY_RESULT);
		}
		return -1;
	}

	/**
	 * Returns -1 when no version key is present; the sync task only stores versions above zero, so
	 * this default is never saved.
	 */
	public int getVersion() {
		if (root != null && root.has(KEY_VERSION)) {
			return root.optInt(KEY_VERSION);
		}
		return -1;
	}
	
	public String getError() {
		return root == null ? null : root.optString(KEY_ERROR);
	}

	@Override
	public String toString() {
		return root.toString();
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
	 * True only when the backed array exists and has at least one entry; an empty list and a
	 * missing list read the same.
	 */
	public boolean hasBacked(){
		JSONArray backed = root.optJSONArray(KEY_BACKED);
		return backed != null && backed.length() > 0;
	}
	
	public boolean hasRevert(){
		JSONArray revert = root.optJSONArray(KEY_REVERT);
		return revert != null && revert.length() > 0;
	}
	
	public void traverseBacked(BookmarkSyncVisitor visitor){
		JSONArray array = root.optJSONArray(KEY_BACKED);
		traverse(array, visitor);
	}
	
	public void traverseRevert(BookmarkSyncVisitor visitor){
		JSONArray array = root.optJSONArray(KEY_REVERT);
		traverse(array, visitor);
	}
	
	public JSONArray getBacked(){
		return root.optJSONArray(KEY_BACKED);
	}
	
	public JSONArray getRevert(){
		return root.optJSONArray(KEY_REVERT);
	}
	
	private void traverse(JSONArray array, BookmarkSyncVisitor visitor) {
		if (array != null) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject itemObject = array.optJSONObject(i);
				if(itemObject != null){
					Bookmark bookmark = convertBookmark(itemObject);
					// With 3 entries, progress goes 0.33, 0.67 and 1.0 by index, whether or not a
					// skipped entry sat between them.
					final float progress = 1.0f * (i + 1) / len;
					visitor.onVisit(progress, bookmark);
				}
			}
		}
	}
	
	/**
	 * Missing string keys become empty strings and a missing visits value becomes 0, so every
	 * field of the result is set.
	 */
	public Bookmark convertBookmark(JSONObject jsonObject) {
		Bookmark bookmark = new Bookmark();
		bookmark.setTitle(jsonObject.optString(KEY_TITLE));
		bookmark.setUrl(jsonObject.optString(KEY_URL));
		bookmark.setVisits(jsonObject.optInt(KEY_VISITS));
		bookmark.setDate(jsonObject.optString(KEY_DATE));
		bookmark.setFavicon(jsonObject.optString(KEY_FAVICON));
		bookmark.setExtend(jsonObject.optString(KEY_EXTEND));
		bookmark.setSid(jsonObject.optString(KEY_SID));
		return bookmark;
	}

	public interface BookmarkSyncVisitor {
		void onVisit(float progress, Bookmark bookmark);
	}

}
