package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import android.provider.ContactsContract.CommonDataKinds;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An address: the type as in Email, the value a JSON object of its parts (data4..data10), with the
 * formatted address (data1) as "formatted".
 */
public class StructuredPostal extends Field {
	private static final long serialVersionUID = 1L;

	public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

	static {
		FLAG_2_TYPE.add(FLAG_CUSTOM, CommonDataKinds.StructuredPostal.TYPE_CUSTOM);
		FLAG_2_TYPE.add("HOME", CommonDataKinds.StructuredPostal.TYPE_HOME);
		FLAG_2_TYPE.add("WORK", CommonDataKinds.StructuredPostal.TYPE_WORK);
		FLAG_2_TYPE.add("OTHER", CommonDataKinds.StructuredPostal.TYPE_OTHER);
	}

	public StructuredPostal() {
		this.mimetype = MIMETYPE_ADDRESS;
	}

	protected Integer getTypeId(String flagName) {
		return FLAG_2_TYPE.getV(flagName);
	}

	protected String getFlagName(int typeId) {
		return FLAG_2_TYPE.getK(typeId);
	}

	protected String getNullFlagValue() {
		return "HOME";
	}

	protected void fetchValueFromData(Data data) {
		JSONObject obj = new JSONObject();
		try {
			putIfNotEmpty(obj, "formatted", data.data1);
			putIfNotEmpty(obj, "street", data.data4);
			putIfNotEmpty(obj, "pobox", data.data5);
			putIfNotEmpty(obj, "neighborhood", data.data6);
			putIfNotEmpty(obj, "city", data.data7);
			putIfNotEmpty(obj, "region", data.data8);
			putIfNotEmpty(obj, "postcode", data.data9);
			putIfNotEmpty(obj, "country", data.data10);
		} catch (JSONException e) {
			obj = null;
		}
		this.value = obj;
	}

	protected void valueToData(Data data) {
		if (value instanceof JSONObject) {
			JSONObject obj = (JSONObject) value;
			data.data1 = obj.optString("formatted", null);
			data.data4 = obj.optString("street", null);
			data.data5 = obj.optString("pobox", null);
			data.data6 = obj.optString("neighborhood", null);
			data.data7 = obj.optString("city", null);
			data.data8 = obj.optString("region", null);
			data.data9 = obj.optString("postcode", null);
			data.data10 = obj.optString("country", null);
		} else if (value != null) {
			data.data1 = value.toString();
		}
	}
}
