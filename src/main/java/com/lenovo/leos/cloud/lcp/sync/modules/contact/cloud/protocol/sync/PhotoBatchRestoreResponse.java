/*
 * Parses a portrait restore reply, failing on any "result" other than 0 and keeping the optional
 * "nfs_pt" and "object_key" arrays for the getters, each null when its key is absent.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoBatchRestoreResponse extends ContactProtocol {

	private JSONObject root;
	private JSONArray nfsPtArray;
	private JSONArray pilotArray;

	public PhotoBatchRestoreResponse(String str) throws BusinessException {
		try {
			root = new JSONObject(str);
			// A missing or non-numeric "result" throws JSONException, rethrown below as
			// BusinessException; a non-zero value instead puts the raw reply text in the
			// exception.
			int result = root.getInt("result");
			if (result != 0) {
				throw new BusinessException(str);
			}
			nfsPtArray = root.optJSONArray("nfs_pt");
			pilotArray = root.optJSONArray("object_key");
		} catch (JSONException e) {
			throw new BusinessException(e);
		}
	}

	@Override
	public String toString() {
		return this.root.toString();
	}

	public JSONArray getNfsArray() {
		return nfsPtArray;
	}

	public JSONArray getPilotArray() {
		return pilotArray;
	}

}
