/*
 * Wraps the checksum reply parsed from a JSON string and reads from it the result code, the error
 * text and six title lists. Each hasX method reports whether its list is present and non-empty.
 * traverse walks a list by key, handing each non-empty title and a progress fraction to a visitor.
 * Malformed input fails in the constructor with IllegalStateException, so root is set for every
 * built instance.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.protocol;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkChecksumResponse implements BookmarkProtocol {

	JSONObject root = null;

	public BookmarkChecksumResponse(String bodyString) {
		try {
			root = new JSONObject(bodyString);
		} catch (JSONException e) {
			throw new IllegalStateException("Unexcepted JSONException occured",
					e);
		}
	}

	/**
	 * Returns -1 when the key is absent, which is distinct from any value actually sent; a present
	 * non-numeric value reads as 0 through optInt.
	 */
	public int getResult() {
		if (root != null && root.has(KEY_RESULT)) {
			return root.optInt(KEY_RESULT);
		}
		return -1;
	}

	/**
	 * Yields an empty string, not null, when the error key is missing.
	 */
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

	public boolean hasSAdd() {
		JSONArray sAdd = root.optJSONArray(KEY_S_ADD);
		return sAdd != null && sAdd.length() > 0;
	}

	public boolean hasCAdd() {
		JSONArray cAdd = root.optJSONArray(KEY_C_ADD);
		return cAdd != null && cAdd.length() > 0;
	}

	public boolean hasSDel() {
		JSONArray sDel = root.optJSONArray(KEY_S_DEL);
		return sDel != null && sDel.length() > 0;
	}

	public boolean hasCDel() {
		JSONArray cDel = root.optJSONArray(KEY_C_DEL);
		return cDel != null && cDel.length() > 0;
	}

	public boolean hasSDiff() {
		JSONArray sDiff = root.optJSONArray(KEY_S_DIFF);
		return sDiff != null && sDiff.length() > 0;
	}

	public boolean hasCDiff() {
		JSONArray cDiff = root.optJSONArray(KEY_C_DIFF);
		return cDiff != null && cDiff.length() > 0;
	}

	public void traverse(String key, BookmarkChecksumVisitor visitor) {
		JSONArray array = root.optJSONArray(key);
		traverse(array, visitor);
	}

	public JSONArray getOperater(String key) {
		return root.optJSONArray(key);
	}

	private void traverse(JSONArray array, BookmarkChecksumVisitor visitor) {
		if (array != null) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				String title = array.optString(i);
				if (!TextUtils.isEmpty(title)) {
					// Progress counts positions, not visits: with 4 entries, index 0 gives 0.25
					// and the last gives 1.0, even when empty titles are skipped.
					final float progress = 1.0f * (i + 1) / len;
					visitor.onVisit(progress, title);
				}
			}
		}
	}

	public interface BookmarkChecksumVisitor {
		void onVisit(float progress, String title);
	}

}
