/*
 * Parses a checksum response and lets callers read, per module key, seven id lists: "c_add",
 * "s_add", "c_diff", "s_diff", "c_delete", "s_delete" and "dup". Each list has a size getter that
 * returns 0 when the module or list is missing, and a traversal that feeds entries to a
 * ChecksumVisitor in array order until the visitor returns false. isCheckSumHaveChangedItems tells
 * whether any of the seven lists is non-empty. The parsed root is set once in the constructor and
 * only read afterward.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventChecksumResponse extends BaseCalendarProtocol {

	JSONObject root = null;

	/**
	 * Throws JSONException if the string is not a JSON object, so no instance exists for malformed
	 * input.
	 */
	public EventChecksumResponse(String jsonResp) throws JSONException {
		root = new JSONObject(jsonResp);
	}

	/**
	 * Callback for the traversals; returning false stops the loop early, returning true moves on
	 * to the next entry.
	 */
	public static interface ChecksumVisitor {
		boolean onVisit(Long cid, Long sid);
	}

	/**
	 * Falls back to 2 when "result" is absent or cannot be read as a number.
	 */
	public int getResult() {
		return root.optInt("result", 2);
	}

	/**
	 * An absent module returns false; otherwise the first non-empty list short-circuits the check.
	 */
	public boolean isCheckSumHaveChangedItems(String module) {
		JSONObject jsonMod = root.optJSONObject(module);
		if (jsonMod == null) {
			return false;
		}
		JSONArray cadds = jsonMod.optJSONArray("c_add");
		JSONArray sadds = jsonMod.optJSONArray("s_add");
		JSONArray cDiff = jsonMod.optJSONArray("c_diff");
		JSONArray sDiff = jsonMod.optJSONArray("s_diff");
		JSONArray cDelete = jsonMod.optJSONArray("c_delete");
		JSONArray sDelete = jsonMod.optJSONArray("s_delete");
		JSONArray dups = jsonMod.optJSONArray("dup");
		// a missing list counts as empty
		return (cadds != null && cadds.length() > 0)
				|| (sadds != null && sadds.length() > 0)
				|| (cDiff != null && cDiff.length() > 0)
				|| (sDiff != null && sDiff.length() > 0)
				|| (cDelete != null && cDelete.length() > 0)
				|| (sDelete != null && sDelete.length() > 0)
				|| (dups != null && dups.length() > 0);
	}

	/**
	 * Passes each "c_add" entry as the first visitor argument with a null second; optLong yields 0
	 * for an entry that is not a number.
	 */
	public void tranverseCAdd(String module, ChecksumVisitor visitor) {
		JSONObject jsonMod = root.optJSONObject(module);
		if (jsonMod == null) {
			return;
		}
		JSONArray cadds = jsonMod.optJSONArray("c_add");
		if (cadds == null) {
			return;
		}
		int len = cadds.length();
		for (int i = 0; i < len; i++) {
			Long cid = cadds.optLong(i);
			if (!visitor.onVisit(cid, null)) {
				break;
			}
		}
	}

	/**
	 * Counts entries without visiting them; with {"calendar":{"c_add":[4,9]}} and module
	 * "calendar" this returns 2, and 0 for any other module.
	 */
	public int getCAddSize(String module) {
		JSONObject jsonMod = root.optJSONObject(module);
		if (jsonMod == null) {
			return 0;
		}
		JSONArray cadds = jsonMod.optJSONArray("c_add");
		if (cadds == null) {
			return 0;
		}
		return cadds.length();
	}

	/**
	 * Same walk as tranverseCAdd but over "s_add", with each id in the second visitor argument and
	 * the first null.
	 */
	public void tranverseSAdd(String module, ChecksumVisitor visitor) {
		JSONObject jsonMod = root.optJSONObject(module);
		if (jsonMod == null) {
			return;
		}
		JSONArray sadds = jsonMod.optJSONArray("s_add");
		if (sadds == null) {
			return;
		}
		int len = sadds.length();
		for (int i = 0; i < len; i++) {
			Long sid = sadds.optLong(i);
			if (!visitor.onVisit(null, sid)) {
				break;
			}
		}

	}

	public int getSAddSize(String module) {
		JSONObject jsonMod = root.optJSONObject(module);
		if (jsonMod == null) {
			return 0;
		}
		JSONArray sadds = jsonMod.optJSONArray("s_add");
		if (sadds == null) {
			return 0;
		}
		return sadds.length();
	}

	/**
	 * Like tranverseSAdd, passes each "c_diff" entry as the second visitor argument with the first
	 * null; tranverseSDiff, tranverseCDelete and tranverseSDelete do the same for their lists.
	 */
	public void tranverseCDiff(String module, ChecksumVisitor visitor) {
		JSONObject jsonMod = root.optJSONObject(module);
		if (jsonMod == null) {
			return;
		}
		JSONArray cDiff = jsonMod.optJSONArray("c_diff");
		if (cDiff == null) {
			return;
		}
		int len = cDiff.length();
		for (int i = 0; i < len; i++) {
			Long sid = cDiff.optLong(i);
			if (!visitor.onVisit(null, sid)) {
				break;
			}
		}
	}

	public int getCDiffSize(String module) {
		JSONObject jsonMod = root.optJSONObject(module);
		if (jsonMod == null) {
			return 0;
		}
		JSONArray cDiff = jsonMod.optJSONArray("c_diff");
		if (cDiff == null) {
			return 0;
		}
		return cDiff.length();
	}

	public void tranverseSDiff(String module, ChecksumVisitor visitor) {
		JSONObject jsonMod = root.optJSONObject(module);
		if (jsonMod == null) {
			return;
		}
		JSONArray sDiff = jsonMod.optJSONArray("s_diff");
		if (sDiff == null) {
			return;
		}
		int len = sDiff.length();
		for (int i = 0; i < len; i++) {
			Long sid = sDiff.optLong(i);
			if (!visitor.onVisit(null, sid)) {
				break;
			}
		}
	}

	public int getSDiffSize(String module) {
		JSONObject jsonMod = root.optJSONObject(module);
		if (jsonMod == null) {
			return 0;
		}
		JSONArray sDiff = jsonMod.optJSONArray("s_diff");
		if (sDiff == null) {
			return 0;
		}
		return sDiff.length();
	}

	public void tranverseCDelete(String module, ChecksumVisitor visitor) {
		JSONObject jsonMod = root.optJSONObject(module);
		if (jsonMod == null) {
			return;
		}
		JSONArray cDelete = jsonMod.optJSONArray("c_delete");
		if (cDelete == null) {
			return;
		}
		int len = cDelete.length();
		for (int i = 0; i < len; i++) {
			Long sid = cDelete.optLong(i);
			if (!visitor.onVisit(null, sid)) {
				break;
			}
		}
	}

	public int getCDeleteSize(String module) {
		JSONObject jsonMod = root.optJSONObject(module);
		if (jsonMod == null) {
			return 0;
		}
		JSONArray cDelete = jsonMod.optJSONArray("c_delete");
		if (cDelete == null) {
			return 0;
		}
		return cDelete.length();
	}

	public void tranverseSDelete(String module, ChecksumVisitor visitor) {
		JSONObject jsonMod = root.optJSONObject(module);
		if (jsonMod == null) {
			return;
		}
		JSONArray sDelete = jsonMod.optJSONArray("s_delete");
		if (sDelete == null) {
			return;
		}
		int len = sDelete.length();
		for (int i = 0; i < len; i++) {
			Long sid = sDelete.optLong(i);
			if (!visitor.onVisit(null, sid)) {
				break;
			}
		}

	}

	public int getSDeleteSize(String module) {
		JSONObject jsonMod = root.optJSONObject(module);
		if (jsonMod == null) {
			return 0;
		}
		JSONArray sDelete = jsonMod.optJSONArray("s_delete");
		if (sDelete == null) {
			return 0;
		}
		return sDelete.length();
	}

	/**
	 * Unlike the id lists, each "dup" entry is an object whose "cid" and "sid" are both passed to
	 * the visitor; a missing key becomes 0, not null.
	 */
	public void tranverseDup(String module, ChecksumVisitor visitor) {
		JSONObject jsonMod = root.optJSONObject(module);
		if (jsonMod == null) {
			return;
		}
		JSONArray dups = jsonMod.optJSONArray("dup");
		if (dups == null) {
			return;
		}
		int len = dups.length();
		for (int i = 0; i < len; i++) {
			JSONObject dup = dups.optJSONObject(i);
			if (!visitor.onVisit(dup.optLong("cid"), dup.optLong("sid"))) {
				break;
			}
		}
	}

	/**
	 * Counts dup objects, including any that lack "cid" or "sid".
	 */
	public int getDupSize(String module) {
		JSONObject jsonMod = root.optJSONObject(module);
		if (jsonMod == null) {
			return 0;
		}
		JSONArray dups = jsonMod.optJSONArray("dup");
		if (dups == null) {
			return 0;
		}
		return dups.length();
	}

	@Override
	protected Object getProtocolRoot() {
		return root;
	}

}
