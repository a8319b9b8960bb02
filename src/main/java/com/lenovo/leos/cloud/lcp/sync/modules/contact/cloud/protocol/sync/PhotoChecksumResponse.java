package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The photo checksum reply (v5): server ids of contacts whose photo changed on the phone
 * ("c_diff"), raw contact ids whose photo is new ("c_add"), photos already stored elsewhere
 * ("c_exist" {cid, psid}, "exist" {csid, psid}), server photos the phone lacks or holds otherwise
 * ("s_add", "s_diff": {psid, csid}) and contacts whose server photo was removed ("s_del").
 */
public class PhotoChecksumResponse extends ContactProtocol {

	public PhotoChecksumResponse(String json) throws JSONException {
		root = new JSONObject(json);
	}

	private List<String> strings(String key) {
		List<String> list = new ArrayList<String>();
		JSONArray array = root.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	private JSONArray array(String key) {
		JSONArray array = root.optJSONArray(key);
		return array == null ? new JSONArray() : array;
	}

	public List<String> getPortraitCDiff() {
		return strings("c_diff");
	}

	public List<String> getPortraitCAdd() {
		return strings("c_add");
	}

	public List<String> getPortraitSDel() {
		return strings("s_del");
	}

	public JSONArray getPortraitCExist() {
		return array("c_exist");
	}

	public JSONArray getPortraitExist() {
		return array("exist");
	}

	public JSONArray getPortraitSAdd() {
		return array("s_add");
	}

	public JSONArray getPortraitSDiff() {
		return array("s_diff");
	}

	/**
	 * The contact server ids of "s_diff".
	 */
	public List<String> getPortraitSDiffList() {
		List<String> list = new ArrayList<String>();
		JSONArray array = getPortraitSDiff();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optJSONObject(i).optString("csid"));
		}
		return list;
	}

	public boolean isPhotoChanged() {
		return !getPortraitCDiff().isEmpty() || !getPortraitCAdd().isEmpty() || !getPortraitSDel().isEmpty()
				|| getPortraitSAdd().length() > 0 || getPortraitSDiff().length() > 0;
	}
}
