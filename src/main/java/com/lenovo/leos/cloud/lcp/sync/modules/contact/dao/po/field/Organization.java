/*
 * Maps an organization item whose value is a JSONObject holding company (data1) and title (data4).
 * Its flag is translated through FLAG_2_TYPE and defaults to WORK when a row gives none.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import android.provider.ContactsContract.CommonDataKinds;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class Organization extends Field {
	
	private static final long serialVersionUID = 7168049032738504915L;
	
	//最常用的取值
	public  static final String FLAG_WORK = "WORK";	
	public  static final String FLAG_OTHER = "OTHER";	
	
	//TypeId
	public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();
	
	static{
		FLAG_2_TYPE.add(Field.FLAG_CUSTOM, CommonDataKinds.Organization.TYPE_CUSTOM);
		FLAG_2_TYPE.add(FLAG_WORK, CommonDataKinds.Organization.TYPE_WORK);			
		FLAG_2_TYPE.add(FLAG_OTHER, CommonDataKinds.Organization.TYPE_OTHER);
	}
	
	public Organization(){
		this.mimetype = MIMETYPE_ORGANIZATION;
		
	}
	protected Integer getTypeId(String flagName) {
		return FLAG_2_TYPE.getV(flagName);
	}
	
	/**
	 * Example: data2 "1" (TYPE_WORK) gives "WORK"; an unmapped id returns null and
	 * fetchFlagFromData then uses WORK.
	 */
	protected String getFlagName(int typeId) {
		return FLAG_2_TYPE.getK(typeId);
	}
	
	/**
	 * A null value writes nothing; a missing key becomes an empty string through optString.
	 */
	protected void valueToData(Data data) {
		JSONObject obj = (JSONObject) this.value;
		if (obj != null) {
			data.data1 = obj.optString("company");
			data.data4 = obj.optString("title");
		}
	}
	/**
	 * Empty columns are left out of the object, and on JSONException the value becomes null.
	 */
	protected void fetchValueFromData(Data data) {
		JSONObject obj = new JSONObject();
		try {
			putIfNotEmpty(obj, "company", data.data1);
			putIfNotEmpty(obj, "title", data.data4);
		} catch(JSONException e) {
			ThrowableExtension.printStackTrace(e);
			obj = null;
		}			
		this.value = obj;
	}
    protected String getNullFlagValue(){
    	return FLAG_WORK;
    }

	
}
