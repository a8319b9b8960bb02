package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.group;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.GroupDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.GroupDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.PrivateContactData;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Group;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.BizFactory;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs which groups (by title) each synced contact belongs to ("ct_cg": {sid, cg:[titles]}).
 * The default sync sends the contacts changed here (group "c_diff") and the contacts just added,
 * and takes the server's relations of the contacts changed or added there ("s_diff", "s_add");
 * subclasses run one half and widen it.
 */
public class GroupV2SyncPerformer extends CloudTask {
	protected SyncChecksumResponse contactChecksumResponse;
	protected SyncChecksumResponse groupChecksumResponse;
	protected StepProgressListener stepListener;
	protected RawContactDao contactDao = BizFactory.newRawContactDao();
	protected GroupDao groupDao = new GroupDaoImpl(getUserName());
	private int done;

	public GroupV2SyncPerformer(StepProgressListener stepListener, SyncChecksumResponse contactChecksumResponse,
			SyncChecksumResponse groupChecksumResponse) {
		this.stepListener = stepListener;
		this.contactChecksumResponse = contactChecksumResponse;
		this.groupChecksumResponse = groupChecksumResponse;
	}

	@Override
	protected void startTask() throws BusinessException, ClientDbException, IOException {
		startSubTask();
	}

	protected void startSubTask() throws IOException, ClientDbException, BusinessException {
		doBackup();
		doRestore();
	}

	protected int getBackupCount() {
		return groupChecksumResponse.getGroupCDiff().size() + contactChecksumResponse.getContactCAdd().size();
	}

	protected void buildSubBackupRequest(JSONArray allBackupGroups) {
	}

	protected void buildSubRestoreRequest(JSONArray allRestoreGroups) {
	}

	private void step() {
		done++;
		if (stepListener != null) {
			stepListener.onStepProgress(done, Math.max(done, getBackupCount()), null);
		}
	}

	/** Each local group title per raw contact. */
	private Map<Integer, List<String>> localTitles() {
		final Map<Integer, String> titles = new HashMap<Integer, String>();
		groupDao.traverseAllGroup(new GroupDao.GroupVisitor() {
			@Override
			public boolean onVisit(Group group, int index, int totalSize) {
				if (group.deleted == 0) {
					titles.put(group.cid, group.title);
				}
				return true;
			}
		});
		final Map<Integer, List<String>> byContact = new HashMap<Integer, List<String>>();
		contactDao.traverseContactGroupData(new RawContactDao.DataVisitor() {
			@Override
			public boolean onVisit(Data data, int index, int totalSize) {
				String title = data.data1 == null ? null : titles.get(Integer.valueOf(data.data1));
				if (title != null) {
					if (!byContact.containsKey(data.rawContactId)) {
						byContact.put(data.rawContactId, new ArrayList<String>());
					}
					byContact.get(data.rawContactId).add(title);
				}
				return true;
			}
		});
		return byContact;
	}

	protected void appendSids2Json(List<Long> sids, JSONArray json) {
		Map<Integer, List<String>> titles = localTitles();
		for (Long sid : sids) {
			Integer cid = PrivateContactData.getContactCid(String.valueOf(sid), getUserName());
			if (cid == null) {
				continue;
			}
			List<String> cg = titles.get(cid);
			try {
				json.put(new JSONObject().put("sid", sid).put("cg", new JSONArray(cg == null ? new ArrayList<String>() : cg)));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			step();
		}
	}

	protected void appendRestoreSids2Json(List<Long> sids, JSONArray json) {
		for (Long sid : sids) {
			json.put(sid);
		}
	}

	protected void doBackup() throws IOException, BusinessException {
		JSONArray all = new JSONArray();
		List<Long> sids = new ArrayList<Long>(groupChecksumResponse.getGroupCDiff());
		// A first backup's reply lists no adds: its contacts are the ones that have just got sids.
		Iterable<Integer> added = contactChecksumResponse.getSyncType() == SyncChecksumResponse.SYNC_TYPE_FIRST_BACKUP
				? PrivateContactData.getClonedContactData(getUserName()).keyMap().keySet()
				: contactChecksumResponse.getContactCAdd();
		for (Integer cid : added) {
			String sid = PrivateContactData.getContactSid(cid, getUserName());
			if (sid != null) {
				sids.add(Long.valueOf(sid));
			}
		}
		appendSids2Json(sids, all);
		buildSubBackupRequest(all);
		if (all.length() == 0) {
			return;
		}
		try {
			JSONObject reply = new JSONObject(postForText(ContactUtil.getURIRoller("v5/groupbackup.action"),
					new JSONObject().put("ct_cg", all).toString().getBytes("UTF-8"), true));
			if (reply.optInt("result", -1) != 0) {
				result = -2;
			}
		} catch (JSONException e) {
			throw new BusinessException(e);
		}
	}

	protected void doRestore() throws IOException, BusinessException {
		JSONArray all = new JSONArray();
		appendRestoreSids2Json(groupChecksumResponse.getGroupSDiff(), all);
		appendRestoreSids2Json(groupChecksumResponse.getGroupSAdd(), all);
		buildSubRestoreRequest(all);
		if (all.length() == 0 || result != 0) {
			return;
		}
		try {
			String text = postForText(ContactUtil.getURIRoller("v5/grouprevert.action"),
					new JSONObject().put("ct_cg", all).toString().getBytes("UTF-8"), true);
			JSONObject reply = new JSONObject(text);
			if (reply.optInt("result", -1) != 0) {
				result = -2;
				return;
			}
			JSONArray relations = reply.optJSONArray("ct_cg");
			for (int i = 0; relations != null && i < relations.length(); i++) {
				JSONObject relation = relations.getJSONObject(i);
				Integer cid = PrivateContactData.getContactCid(relation.optString("sid"), getUserName());
				if (cid != null) {
					applyRelation(cid, relation.optJSONArray("cg"));
				}
				step();
			}
		} catch (JSONException e) {
			throw new BusinessException(e);
		}
	}

	/** Replaces the contact's memberships by the given titles, creating missing groups. */
	private void applyRelation(int cid, JSONArray titles) throws JSONException {
		final Map<String, Integer> byTitle = new HashMap<String, Integer>();
		groupDao.traverseAllGroup(new GroupDao.GroupVisitor() {
			@Override
			public boolean onVisit(Group group, int index, int totalSize) {
				if (group.deleted == 0) {
					byTitle.put(group.title, group.cid);
				}
				return true;
			}
		});
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection("raw_contact_id=? and mimetype=?", new String[] { String.valueOf(cid), GroupMembership.CONTENT_ITEM_TYPE })
				.build());
		for (int i = 0; titles != null && i < titles.length(); i++) {
			String title = titles.getString(i);
			Integer gid = byTitle.get(title);
			if (gid == null) {
				gid = Integer.valueOf(mContext.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values(title)).getLastPathSegment());
				byTitle.put(title, gid);
			}
			Data membership = new Data();
			membership.rawContactId = cid;
			membership.mimetype = GroupMembership.CONTENT_ITEM_TYPE;
			membership.data1 = String.valueOf(gid);
			ops.add(contactDao.newCreateFieldDataOperation(membership));
		}
		try {
			mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			result = 201;
		}
	}

	private static android.content.ContentValues values(String title) {
		android.content.ContentValues v = new android.content.ContentValues();
		v.put(ContactsContract.Groups.TITLE, title);
		return v;
	}
}
