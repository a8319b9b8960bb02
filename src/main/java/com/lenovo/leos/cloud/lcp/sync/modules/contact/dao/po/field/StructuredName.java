package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The name: a JSON object of givenName (data2), familyName (data3), prefix (data4), middleName
 * (data5) and suffix (data6); data1 holds the display name made from them.
 */
public class StructuredName extends Field {
	private static final long serialVersionUID = 1L;

	public StructuredName() {
		this.mimetype = MIMETYPE_NAME;
	}

	protected void flagToData(Data data) {
	}

	protected void fetchFlagFromData(Data data) {
		this.flag = NA_FLAG;
	}

	protected void fetchValueFromData(Data data) {
		JSONObject obj = new JSONObject();
		try {
			putIfNotEmpty(obj, "givenName", data.data2);
			putIfNotEmpty(obj, "familyName", data.data3);
			putIfNotEmpty(obj, "prefix", data.data4);
			putIfNotEmpty(obj, "middleName", data.data5);
			putIfNotEmpty(obj, "suffix", data.data6);
			if (obj.length() == 0) {
				putIfNotEmpty(obj, "givenName", data.data1);
			}
		} catch (JSONException e) {
			obj = null;
		}
		this.value = obj;
	}

	protected void valueToData(Data data) {
		JSONObject obj = value instanceof JSONObject ? (JSONObject) value : null;
		if (obj != null) {
			data.data2 = obj.optString("givenName", null);
			data.data3 = obj.optString("familyName", null);
			data.data4 = obj.optString("prefix", null);
			data.data5 = obj.optString("middleName", null);
			data.data6 = obj.optString("suffix", null);
		}
		data.data1 = getDisplayName();
	}

	public String getDisplayName() {
		return value instanceof JSONObject ? ContactUtil.parseContactDisplayName((JSONObject) value)
				: value == null ? null : value.toString();
	}
}
