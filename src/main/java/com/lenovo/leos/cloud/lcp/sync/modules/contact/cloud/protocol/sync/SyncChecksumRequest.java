/*
 * Builds the sync checksum request body from three lazily created sections on the inherited root
 * object: a "ct" object whose "same", "add", "diff" and "delete" arrays describe local contact
 * state, a "ct_cg" array of per-contact group lists, and a "pt" array of portrait sid/length
 * pairs, plus an optional "version". Each add method first calls its checkInit method and then
 * creates its sub-array on first use, so callers need no set-up order. JSON errors are printed or
 * logged and swallowed, which can leave the body partly filled.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync;

import android.util.Log;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncChecksumRequest extends ContactProtocol {

	/**
	 * Contact section; its sub-arrays are looked up by key on each call rather than kept in
	 * fields.
	 */
	JSONObject ct;
	JSONArray ctCg;
	JSONArray pt;

	private static final String TAG = "SyncChecksumRequest";

	/**
	 * Creates "ct" once; later calls see the non-null field and do nothing.
	 */
	public void checkInitContactReq() {
		try {
			if (ct == null) {
				ct = new JSONObject();
				root.put("ct", ct);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void checkInitContactGroupReq() {
		try {
			if (ctCg == null) {
				ctCg = new JSONArray();
				root.put("ct_cg", ctCg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void checkInitPortraitReq() {
		try {
			if (pt == null) {
				pt = new JSONArray();
				root.put("pt", pt);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends in list order. Repeated calls, including calls mixed with the single-sid overload,
	 * all extend the same "same" array, and duplicates are kept.
	 */
	public void addContactLocalNoChangeSID(List<Long> sids) {
		try {
			checkInitContactReq();
			JSONArray localSid = ct.optJSONArray("same");
			if (localSid == null) {
				localSid = new JSONArray();
				ct.put("same", localSid);
			}
			for (Long sid : sids) {
				localSid.put(sid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void addContactLocalNoChangeSID(Long sid) {
		try {
			checkInitContactReq();
			JSONArray localSid = ct.optJSONArray("same");
			if (localSid == null) {
				localSid = new JSONArray();
				ct.put("same", localSid);
			}

			localSid.put(sid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other contact arrays, entries here are objects keyed by local cid that carry the
	 * crc and adler strings.
	 */
	public void addContactLocalAdd(Integer cid, String crc, String adler) {
		try {
			checkInitContactReq();

			JSONArray localAdd = ct.optJSONArray("add");
			if (localAdd == null) {
				localAdd = new JSONArray();
				ct.put("add", localAdd);
			}
			JSONObject jsonAdd = new JSONObject();
			jsonAdd.put("cid", cid);
			jsonAdd.put("crc", crc);
			jsonAdd.put("adler", adler);
			localAdd.put(jsonAdd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void addContactLocalDiff(List<Long> sids) {
		try {
			checkInitContactReq();
			JSONArray localDiff = ct.optJSONArray("diff");
			if (localDiff == null) {
				localDiff = new JSONArray();
				ct.put("diff", localDiff);
			}
			for (Long sid : sids) {
				localDiff.put(sid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void addContactLocalDiffSid(Long sid) {
		try {
			checkInitContactReq();
			JSONArray localDiff = ct.optJSONArray("diff");
			if (localDiff == null) {
				localDiff = new JSONArray();
				ct.put("diff", localDiff);
			}
			localDiff.put(sid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void addContactLocalDelete(List<Long> sids) {
		try {
			checkInitContactReq();
			JSONArray localDelete = ct.optJSONArray("delete");
			if (localDelete == null) {
				localDelete = new JSONArray();
				ct.put("delete", localDelete);
			}
			for (Long sid : sids) {
				localDelete.put(sid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void addContactLocalDeleteSid(Long sid) {
		try {
			checkInitContactReq();
			JSONArray localDelete = ct.optJSONArray("delete");
			if (localDelete == null) {
				localDelete = new JSONArray();
				ct.put("delete", localDelete);
			}
			localDelete.put(sid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads back the "delete" ids added so far. It initialises "ct" if needed, so calling it on
	 * its own puts an empty "ct" object in the body. It returns an empty list, never null, when
	 * nothing was deleted, and optLong turns a non-numeric entry into 0.
	 */
	public List<Long> getContactLocalDeleteSid() {
		List<Long> deletedSids = new ArrayList<Long>();
		checkInitContactReq();
		JSONArray localDelete = ct.optJSONArray("delete");
		if (localDelete != null) {
			for (int i = 0; i < localDelete.length(); i++) {
				deletedSids.add(localDelete.optLong(i));
			}
			return deletedSids;
		} else {
			return deletedSids;
		}
	}

	public void addGroupLocalDelete(List<Long> sids ) throws JSONException{
		checkInitContactGroupReq();
	}

	public void addGroupLocalExist(Integer cid, String sid, String title) {
		checkInitContactGroupReq();
	}

	public void addPortrait(String sid, int photoSize) {
		try {
			checkInitPortraitReq();
			JSONObject json = new JSONObject();
			json.put("sid", sid);
			json.put("len", photoSize);
			pt.put(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setVersion(Long version) {
		try {
			this.root.put("version", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return this.root.toString();
	}

	/**
	 * Each map entry becomes an object with the key under "sid" and the values under "cg". For
	 * example, {"12": ["a","b"]} adds {"sid":"12","cg":["a","b"]}. Entries follow the map's
	 * iteration order, and a JSON error stops the loop while keeping the entries already added.
	 */
	public void addGroupByAllGroupsMap(Map<String, List<String>> allContactGroupReq) {
		checkInitContactGroupReq();
		try {
			Set<Map.Entry<String, List<String>>> entrySet = allContactGroupReq.entrySet();
			for (Map.Entry<String, List<String>> entry : entrySet) {
				JSONObject json = new JSONObject();
				json.put("sid", entry.getKey());
				JSONArray itemCg = new JSONArray(entry.getValue());
				json.put("cg", itemCg);
				ctCg.put(json);
			}
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage());
		}

	}

}
