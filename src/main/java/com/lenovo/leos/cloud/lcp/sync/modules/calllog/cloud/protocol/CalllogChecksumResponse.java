/*
 * Parses a checksum reply and exposes its result, its error and the three month lists s_add, c_add
 * and diff. Tasks call the has* methods to decide whether to act. They then either take the raw
 * arrays or walk c_add or diff through a Visitor, which receives each month with its phone numbers
 * and a progress fraction.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calllog.cloud.protocol;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.sync.modules.calllog.CalllogProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalllogChecksumResponse implements CalllogProtocol{
	JSONObject root = null;
	public CalllogChecksumResponse(String bodyString) {
		super();
		
		try {
			root = new JSONObject(bodyString);
		} catch (JSONException e) {
			// A malformed body fails here, so a constructed instance always holds a parsed object.
			throw new IllegalStateException("Unexcepted JSONException occured",e);
		}
	}
	
public int getResult(){
		
		// -1 marks a missing "result" key, which keeps it distinct from a present 0.
		return root != null && root.has("result") ? root.optInt("result") : -1;
	}
	
	public String getError(){
		return root == null ? null : root.optString("error");
	}

	@Override
	public byte[] toBytes() {
		return null;
	}

	/**
	 * False both when the key is absent and when its array is empty.
	 */
	public boolean hasSAdd() {
		JSONArray sadd = root.optJSONArray("s_add");
		return sadd != null && sadd.length() > 0;
	}

	public boolean hasCAdd() {
		JSONArray cadd = root.optJSONArray("c_add");
		return cadd != null && cadd.length() > 0;
	}
	
	public boolean hasDiff(){
		JSONArray diff = root.optJSONArray("diff");
		return diff != null && diff.length() > 0;
	}
	
	public void traverseContactDiff(Visitor visitor) {
		traverse(root.optJSONArray("diff"),visitor);
	}
	
	public void traverseContactCAdd(Visitor visitor) {
		traverse(root.optJSONArray("c_add"),visitor);
	}
	public JSONArray getSAdd(){
		return root.optJSONArray("s_add");
	}
	
	public JSONArray getDiff() {
		return root.optJSONArray("diff");
	}
	
	/**
	 * Items without a month or with no phones are skipped but still count in len, so progress goes
	 * by position: with four items, the second reports 0.5 even if the first was skipped.
	 */
	private void traverse(JSONArray array, Visitor visitor) {
		if (array != null) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					String month = item.optString("month");
					JSONArray phones = item.optJSONArray("phone");
					if(!TextUtils.isEmpty(month) && phones != null && phones.length() != 0){
						String[] phoneList = new String[phones.length()];
						for(int j = 0; j < phoneList.length; j++){
							phoneList[j] = phones.optString(j);
						}
						visitor.onVisit(1.0f * (i + 1) / len, month, phoneList);
					}
				}
			}
		}
	}

	public interface Visitor
	{
		/**
		 * phone holds every number listed for that month, in reply order.
		 */
		void onVisit(float progress, String month, String... phone);
	}
}
