/*
 * Wraps a parsed sync checksum reply and turns its arrays into Java lists: contact ids from the
 * "ct" object, group ids from "ct_cg" and portrait ids from a "pt" object, plus the "mcc" merge
 * count and the "s_checksum" array. Getters that read the reply build a new list on each call and
 * return an empty list when the section or key is absent. The caller supplies the sync type and
 * can override the server diff ids. cacheSDelCid maps server-deleted ids to local cids and keeps
 * them for later reads.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.PrivateContactData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncChecksumResponse extends ContactProtocol {
	public static final int SYNC_TYPE_FIRST_BACKUP = 1;

	private JSONObject ct;
	private JSONObject cg;

	private int syncType;

	/**
	 * Both sections are optional and either stays null when absent, which the getters check;
	 * invalid JSON throws from this constructor.
	 */
	public SyncChecksumResponse(String json) throws JSONException {
		this.root = new JSONObject(json);
		this.ct = this.root.optJSONObject("ct");
		this.cg = this.root.optJSONObject("ct_cg");
		
	}

	/**
	 * Zero when "mcc" is absent or not numeric.
	 */
	public int getMergeCount() {
		return this.root.optInt("mcc");
	}

	public int getSyncType() {
		return syncType;
	}

	public void setSyncType(int syncType) {
		this.syncType = syncType;
	}

	public List<Long> getContactSDel() {
		return this.getContactSIDList(this.ct, "s_del");
	}

	/**
	 * When set, this replaces the reply's "s_diff" list; setting it back to null falls back to the
	 * reply again.
	 */
	private List<Long> respSDiffIds;
	
	public void setContactSDiff(List<Long> diffIds) {
		this.respSDiffIds = diffIds;
	}

	public List<Long> getContactSDiff() {
		return this.respSDiffIds == null ? this.getContactSIDList(this.ct, "s_diff")
				: this.respSDiffIds;
	}

	public List<Long> getGroupCDiff() {
		return this.getContactSIDList(this.cg, "c_diff");
	}

	public List<Long> getGroupSAdd() {
		return this.getContactSIDList(this.cg, "s_add");
	}

	public List<Long> getGroupSDiff() {
		return this.getContactSIDList(this.cg, "s_diff");
	}


	public List<Long> getContactCDel() {
		return this.getContactSIDList(this.ct, "c_del");
	}

	public List<Long> getContactCDiff() {
		return this.getContactSIDList(this.ct, "c_diff");
	}

	public List<Long> getContactSAdd() {
		return this.getContactSIDList(this.ct, "s_add");
	}

	/**
	 * For example, {"s_del":[5,9]} yields [5, 9]; optLong turns a non-numeric element into 0.
	 */
	private List<Long> getContactSIDList(JSONObject json,String operation) {
		List<Long> sids = new ArrayList<Long>();
		if(json == null || json.optJSONArray(operation) == null) return sids;
		else {
			JSONArray sDels = json.optJSONArray(operation);
			for(int i=0;i<sDels.length();i++)
				sids.add(sDels.optLong(i));
			return sids;
		}
	}

	/**
	 * Same walk as getContactSIDList, but optInt yields Integer cids.
	 */
	public List<Integer> getContactCAdd() {
		List<Integer> localAddCids = new ArrayList<Integer>();
		if(this.ct == null || this.ct.optJSONArray("c_add") == null) return localAddCids;
		else {
			JSONArray sDels = this.ct.optJSONArray("c_add");
			for(int i=0;i<sDels.length();i++)
				localAddCids.add(sDels.optInt(i));
			return localAddCids;
		}
	}

	/**
	 * Elements that are not objects become null entries in the list.
	 */
	public List<JSONObject> getContactDup() {
		List<JSONObject> cids = new ArrayList<JSONObject>();
		if(this.ct == null || this.ct.optJSONArray("dup") == null) return cids;
		else {
			JSONArray dups = this.ct.optJSONArray("dup");
			for(int i=0;i<dups.length();i++)
				cids.add(dups.optJSONObject(i));
			return cids;
		}
	}

	public List<JSONObject> getGroupDup() {
		return null;
	}

	public List<Long> getGroupSDel() {
		return null;
	}

	public List<JSONObject> getGroupSExist() {
		return null;
	}

	public List<Long> getPortraitCDiff() {
		return this.getPortraitSidList("c_diff");
	}

	/**
	 * Portrait ids come from a "pt" object on the root, looked up again on each call rather than
	 * kept in a field.
	 */
	private List<Long> getPortraitSidList(String operation) {
		List<Long> cDiffSids = new ArrayList<Long>();
		JSONObject jpt = this.root.optJSONObject("pt");
		if(jpt == null || jpt.optJSONArray(operation) == null) return cDiffSids;
		JSONArray cdiff = jpt.optJSONArray(operation);
		for(int i=0;i<cdiff.length();i++)
			cDiffSids.add(cdiff.optLong(i));
		return cDiffSids;
	}

	public List<Long> getPortraitCAdd() {
		return this.getPortraitSidList("c_add");
	}

	public List<Long> getPortraitSAdd() {
		return this.getPortraitSidList("s_add");
	}

	public List<Long> getPortraitSDiff() {
		return this.getPortraitSidList("s_diff");
	}

	public JSONArray getSDiffChecksumArray() {
		return this.ct == null ? null : this.ct.optJSONArray("s_checksum");
	}

	@Override
	public String toString() {
		return this.root == null ? "" : this.root.toString();
	}

	/**
	 * Filled only by cacheSDelCid and never cleared, so each call to it appends the ids again.
	 */
	private List<Integer> sDelCidList = new ArrayList<Integer>();

	/**
	 * 将所有服务器中删除的联系人cid查出来列表缓存起来
	 */
	public void cacheSDelCid(Context context) {
		List<Long> contactSDel = this.getContactSDel();
		String currentUser = LsfWrapper.getUserName();
		// Runs one cid lookup per server-deleted sid, in reply order, under the current user's
		// name.
		for (Long sid : contactSDel) {
			sDelCidList.add(PrivateContactData.getContactCid(String.valueOf(sid), currentUser));
		}
	}

	public List<Integer> getCachedSDelCidList() {
		return sDelCidList;
	}

}
