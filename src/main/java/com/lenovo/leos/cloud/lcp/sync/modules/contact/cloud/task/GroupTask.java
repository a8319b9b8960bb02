/*
 * Prepares the group part of a contact sync. It walks local groups, deletes untitled ones, folds
 * groups sharing a title into the first one seen, and sends the rest as a group checksum request
 * to the contact server. Membership moves are queued as provider operations and applied in
 * batches; a folded group's sid mapping is removed only when its delete commits. Progress is
 * reported as a percentage to whatever listener has been set.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.ContactChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.ContactChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.GroupDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.GroupDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Group;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.BizFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class GroupTask extends CloudTask {

	/**
	 * A batch is flushed once more than this many operations are queued, that is at 51.
	 */
	protected static final int DB_COMMIT_SIZE = 50;
	protected int opAddCount = 0;
	protected int opUpdateCount = 0;
	protected int opDeleteCount = 0;
	/**
	 * Filled while the request is built, mapping each group's sid to its local id.
	 */
	protected Map<String, Integer> sid2cidMap = new HashMap<String, Integer>();
	protected RawContactDao contactDao = BizFactory.newRawContactDao();
	protected GroupDao groupDao = new GroupDaoImpl(getUserName());

	/**
	 * Uses the same checksum endpoint as contacts, but with a group request; progress moves to 10%
	 * and then 20% around building it. Returns null when the reply is not valid JSON.
	 */
	protected ContactChecksumResponse doGroupCompare() throws IOException {

		ContactChecksumResponse response = null;

		notifyProgress(0.1F);
		String extraParams = "?ys=true";
		String extendeUri = "v4/checksum.action".concat(extraParams);

		LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
		BizURIRoller roller = new BizURIRoller(LDSUtil.getContactServer(), extendeUri, lenovoId, "contact.sync.example");

		ContactChecksumRequest requestBody = buildGroupCheckSumRequest();
		notifyProgress(0.2F);
		String json = postForText(roller, requestBody.toBytes(), true);

		try {
			response = new ContactChecksumResponse(json);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}

		return response;
	}

	private ContactChecksumRequest buildGroupCheckSumRequest() {
		String deviceId = LsfWrapper.getDeviceId();
		final ContactChecksumRequest requestBody = ContactChecksumRequest.newGroupChecksumRequest(deviceId);
		final Map<String, Integer> existGroupMap= new HashMap<String, Integer>();
		groupDao.traverseAllGroup(new GroupDao.GroupVisitor() {

			@Override
			public boolean onVisit(Group group, int cur, int totalCount) {
				// Only live, titled groups are sent. The first group with a title is kept; a later
				// one, e.g. a second "Work" with cid 9 after cid 4, has its members moved to cid 4
				// and is not sent.
				if (group.deleted == 0 && !TextUtils.isEmpty(group.title)) {

					if (!isExitsAndTransferGroupRelation(existGroupMap,group)) {
						existGroupMap.put(group.title, group.cid);
						// The sid may be null or empty; the group is still sent, but only a
						// non-empty sid enters sid2cidMap.
						String sid = groupDao.queryGroupSid(group.cid);//for request
						requestBody.addGroup(group.cid, sid, group.title);
						if (sid != null && sid.length() > 0) {
							// 存放cid-sid的关系
							sid2cidMap.put(sid, group.cid);
						}
					}
				} else if(TextUtils.isEmpty(group.title)){
					// Untitled groups lose their sid and are deleted; deleted groups that still
					// have a title are skipped unchanged.
					groupDao.deleteGroupsSid(group.cid);
					groupDao.deleteGroups(group.cid);//真正执行删除动作
				}
				return true;
			}
		});

		return requestBody;
	}

	/**
	 * 检查是否有在,有则转移关系并返回true,无则直接返回false
	 * @param existGroupMap
	 * @param originalGroup
	 */
	private boolean isExitsAndTransferGroupRelation(final Map<String, Integer> existGroupMap,Group originalGroup) {

		boolean result = false;
		// A stored cid of 0 is treated as no match, so the group is kept as a new one.
		Integer targetCid = existGroupMap.get(originalGroup.title);
		if (targetCid!= null && targetCid != 0) {
			transferGroupRelation(originalGroup.cid,targetCid);
			result = true;
		}

		return result;
	}

	/**
	 * 把原始组的联系人关系转移到目标组,删除原始组关系;
	 * @param originalCid 
	 * @param targetCid 
	 */
	private void transferGroupRelation(int originalCid, int targetCid) {
		final String targetCidStr = String.valueOf(targetCid);
		final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		final boolean[] moveFailed = new boolean[1];

		// Each membership row pointing at the original group is rewritten to the target id and
		// queued; when the queue passes DB_COMMIT_SIZE it is applied early, and any failed batch
		// sets moveFailed.
		contactDao.traverseContactData(new RawContactDao.DataVisitor() {

			public boolean onVisit(Data data, int cur, int totalCount) {

				// data1 of a GroupMembership row holds the group row id, so changing it reassigns
				// the membership.
				data.data1 = targetCidStr;
				ops.add(contactDao.newCreateFieldDataOperation(data));
				if (ops.size() > DB_COMMIT_SIZE) {
					if (digestDBBatchOperation(ops) == null) {
						moveFailed[0] = true;
					}
				}
				return true;
			}
		}, "mimetype = ? and data1 = ?",
		new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(originalCid)}, null);

		// The group delete goes into the final batch, after every membership move queued before
		// it. The original group is kept if an earlier batch failed. The sid is removed only
		// after the final batch succeeds.
		if (moveFailed[0]) {
			digestDBBatchOperation(ops);
			return;
		}
		ops.add(groupDao.newDeleteOpertion(originalCid));
		if (digestDBBatchOperation(ops) != null) {
			groupDao.deleteGroupsSid(originalCid);
		}
	}

	/**
	 * Same contract as in ContactTask: the list must be an ArrayList and is cleared on success and
	 * failure; null means nothing ran or the batch threw.
	 */
	protected ContentProviderResult[] digestDBBatchOperation(List<ContentProviderOperation> ops) {

		ContentProviderResult[] providerResults = null;
		if (ops != null && ops.size() > 0) {

			try {
				providerResults = mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, (ArrayList<ContentProviderOperation>) ops);
				ops.clear();
			} catch (Exception e) {
				LogUtil.e(e);
				ops.clear();
			}
		}

		return providerResults;
	}

	/**
	 * Turns a fraction into a percentage, e.g. 0.2 becomes 20 of 100; nothing is reported until a
	 * listener is set.
	 */
	@Override
	protected void notifyProgress(float current) {
		if (stepProgressListener != null) {
			stepProgressListener.onStepProgress((int)(100*current), 100, null);
		}
	}

	private StepProgressListener stepProgressListener;

	public StepProgressListener getStepProgressListener() {
		return stepProgressListener;
	}

	public void setStepProgressListener(StepProgressListener stepProgressListener) {
		this.stepProgressListener = stepProgressListener;
	}
}
