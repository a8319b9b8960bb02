/*
 * Backs up the device's contacts to the cloud, either in full or, when a checksum response is
 * given, as an incremental set of adds, duplicate links, updates and deletions. Contacts are
 * gathered into a ContactBackupRequest and posted to the backup endpoint. Each time the request
 * reaches a whole page it is sent at once and cleared, and the last part is sent from
 * onStartContactTask. Each response goes through onSaveContact, which writes server sids back onto
 * local contacts or deletes the local rows for server deletions. The incremental builders must run
 * in their set order, because the deletion step reads the sids that the duplicate and diff steps
 * record in the shared lists and in sid2cidMap.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.backup;

import android.content.ContentProviderOperation;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.CommonSyncResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.ContactChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.backup.ContactBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.backup.ContactBackupResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.ContactTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.GroupTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.PhotoTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.PrivateContactData;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Field;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactDButil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ContactBackupTask extends ContactTask {
	/**
	 * Step ids that notifyStepProgress turns into progress bands; their numbers do not follow run
	 * order, e.g. group backup (2) fills the first band.
	 */
	public static final int STATUS_ONGOING_C_DIFF_DB = 3;
	public static final int STATUS_ONGOING_C_DIFF_NET = 4;
	public static final int STATUS_ONGOING_G_BACKUP = 2;    
	public static final int STATUS_ONGOING_P_BACKUP = 7;
	
	public static final int STATUS_ONGOING_C_BACKUP_DB = 5;
	public static final int STATUS_ONGOING_C_BACKUP_NET = 6;
    
    //记录重复的联系人sid
    private final List<String> dupSids = new ArrayList<String>();
    //记录重复及差异的联系人sid
    private final List<String> dupandDiffSids = new ArrayList<String>();

	/**
	 * Stays -1 until onSaveStatus fetches the server version; only a positive value is ever
	 * persisted.
	 */
	protected long cloudVersion = -1;
	
	/**
	 * Fixed offset added to every band, so the bands run from 5 up to 100.
	 */
	private int virtualTaskProgressNumber = 5;
	
	
	public ContactBackupTask() {
		super(TaskID.BackupTaskID.CONTACT);
	}

	@Override
	protected CommonSyncResponse onStartContactTask(ContactChecksumResponse checksumBody) throws BusinessException, IOException {
		// The step is set before building so that progress from buildBackupContact lands in the
		// contact DB band.
		setProgressStep(STATUS_ONGOING_C_BACKUP_DB);

		ContactBackupRequest requestBody;
		// No checksum means a full backup of every visible contact; otherwise only what the
		// checksum reports is sent.
		if (checksumBody == null) {
			requestBody = buildContactBackupRequest();
		} else {
			requestBody = buildContactBackupRequest(checksumBody);
		}

		// Nothing left to send: the result is set to 0 and no request is posted, so callers get
		// null.
		if (!requestBody.hasBackupData()) {
			result = 0;
			return null;
		}
		return doNetRequest(requestBody);
	}

	@Override
	protected void onSaveContact(final CommonSyncResponse backupBody) throws BusinessException {
		// Collects the delete operations from this response; they are flushed in batches and once
		// more at the end.
		final ArrayList<ContentProviderOperation> opArray = new ArrayList<ContentProviderOperation>();
		backupBody.traverseContact(new ContactProtocol.Visitor() {
			@Override
			public boolean onVisit(Bundle attr) {
			    if("delete".equals(attr.getString("op"))){
                    opDeleteCount++;
			        // A server delete only affects the device if the sid maps to a local contact
			        // id; an unknown sid is just counted.
			        Integer cid = sid2cidMap.get(String.valueOf(attr.getLong("sid")));
                    if(cid != null){
                        LogUtil.devDebug("deleteContact", "ContactBackupTask onSaveContact delete contactid:" + cid);
                        ContactUtil.buildDeleteContactOperations(contactDao, opArray, cid);
                        // Drops the cached sid for this contact so a later run does not try to
                        // delete it again.
                        PrivateContactData.delContactSid(cid, getUserName());
                    }
                }else if("add".equalsIgnoreCase(attr.getString("op"))){
                    opAddCount++;
                    // Both adds and updates store the server sid returned for the local cid on
                    // that raw contact.
                    updateRawContactSID(attr);
                }else if("update".equalsIgnoreCase(attr.getString("op"))){
                    opUpdateCount++;
                    updateRawContactSID(attr);
                }
			    
				// Flushes once the batch grows beyond dbCommistSize, which keeps each database
				// batch bounded.
				if (opArray.size() > dbCommistSize) {
					digestDBBatchOperation(opArray);
				}

				return !isCancelled();
			}
			
			private void updateRawContactSID(Bundle attr){
                RawContact g = new RawContact(attr.getInt("cid"), Long.valueOf(attr.getLong("sid")));
                contactDao.updateContactGSid(g);
			}
		});

		
		// Checked before the final flush, so the pending deletes of a cancelled run are not
		// applied.
		if (isCancelled()) {
			throw new UserCancelException();
		}
		
		digestDBBatchOperation(opArray);
	}

	private ContactBackupResponse doNetRequest(ContactBackupRequest requestBody) throws BusinessException, IOException {
		if (isCancelled()) {
			throw new UserCancelException();
		}

		// Paging calls this several times, and the virtual network task is only started the first
		// time the network step is entered.
		if (!isProgressStepPassed(STATUS_ONGOING_C_BACKUP_NET)) {
			setProgressStep(STATUS_ONGOING_C_BACKUP_NET);
			startVirtualNetWorkTask();
		}

		BizURIRoller roller = getURIRoller("v4/contactbackup.action");
		String json;
		try {
			json = postForText(roller, requestBody.toBytes(), true);
		} catch (IOException e) {
			// The virtual task is stopped before the I/O error is passed on, so the progress
			// ticker does not outlive the request.
			stopVirtualNetWorkTask();
			throw e;
		}
		ContactBackupResponse response = null;
		try {
			 response = new ContactBackupResponse(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		stopVirtualNetWorkTask();
		return response;
	}

	private ContactBackupRequest buildContactBackupRequest(ContactChecksumResponse checksumBody) throws UserCancelException {
		String deviceId = LsfWrapper.getDeviceId();
		ContactBackupRequest requestBody = new ContactBackupRequest(deviceId);
		
		// Order matters: duplicates and diffs fill dupandDiffSids before
		// buildDelContactsByPrivateData reads it. With the DB band, 0.8 reports 5+30+20=55 and 0.9
		// reports 5+30+22=57.
		buildAddContacts(requestBody, checksumBody);
		buildDupContacts(checksumBody);
		notifyStepProgress(0.8f);
		buildDiffContacts(requestBody, checksumBody);
		notifyStepProgress(0.9f);
		buildDelContactsByPrivateData(requestBody);
		return requestBody;
	}
	
	private ContactBackupRequest buildContactBackupRequest()
    throws UserCancelException {
        String deviceId = LsfWrapper.getDeviceId();
        // 清除contact_sid缓存数据
        PrivateContactData.clearContactSid(currentUser);
        ContactBackupRequest requestBody = new ContactBackupRequest(deviceId);

        buildAllContacts(requestBody);
        return requestBody;
    }	
	
    private void buildAllContacts(final ContactBackupRequest requestBody){
        contactDao.fastTraverseVisibleContact(new RawContactDao.ContactVisitor() {
            @Override
            public boolean onVisit(RawContact contact, List<Data> fields, int serial, int total) {
                // Deleted or field-less contacts are skipped without ending the traversal, unless
                // the task was cancelled.
                if (contact.deleted == 1 || fields == null || fields.size() == 0) {
                    return !isCancelled();
                }
                return buildBackupContact(requestBody, contact, fields, serial, total);
            }
        });	    
    }
	
	private void buildAddContacts(final ContactBackupRequest requestBody, final ContactChecksumResponse checksumBody)
	throws UserCancelException {
		final StringBuilder builder = new StringBuilder();
		// The builder always holds at least this dummy id, so the id list is never empty and the
		// traversal below always runs; e.g. "-1,12,40".
		builder.append("-1");	// Dummy ID
		
		checksumBody.traverseContactCAdd(new ContactProtocol.Visitor() {
			@Override
			public boolean onVisit(Bundle attr) {
				int contactCid = attr.getInt("cid");
				builder.append(',').append(contactCid);
				return true;
			}
		});
		
		
      // Contacts whose sid the server reports as deleted but that still exist locally are sent
      // again as adds, through their local cid.
      checksumBody.traverseContactSDelete(new ContactProtocol.Visitor() {
        @Override
		    public boolean onVisit(Bundle attr) {
		      String contactSid = attr.getString("sid");
                Integer cid = sid2cidMap.get(contactSid);
		  		if (cid != null) {
		  		    builder.append(',').append(sid2cidMap.get(contactSid));
		  		}
		  		return true;
		    }
		  });
		
		if (builder.length() > 0) {
		    buildAddContactsX(requestBody, builder.toString());
		}

		if (isCancelled()) {
			throw new UserCancelException();
		}
	}

	private void buildAddContactsX(final ContactBackupRequest request, String ids) throws UserCancelException {
		contactDao.fastTraverseVisibleContact(new RawContactDao.ContactVisitor() {
			@Override
			public boolean onVisit(RawContact contact, List<Data> fields, int serial, int total) {
				// Only visible contacts whose ids appear in the comma-separated list are visited.
				return buildBackupContact(request, contact, fields, serial, total);
			}
		}, ids);

		if (isCancelled()) {
			throw new UserCancelException();
		}
	}
	
	/**
	 * 如果达到一个单页（1000条）立即发送;
	 */
	private boolean buildBackupContact(ContactBackupRequest requestBody, RawContact contact, List<Data> fields, int i, int total) {
		try {
			List<Field> fieldList = new ArrayList<Field>();
			List<Long> gidList = new ArrayList<Long>();
			for (Data field : fields) {
				Field lField = Field.newInstance(field);
				if (lField == null) {
					Log.d("ContactBackupTask", "Unknown client field:" + field);
					continue;
				}

				if (Field.MIMETYPE_GROUP.equals(lField.mimetype)) {
					buildBackupContactGroup(gidList, lField);
					continue;
				}
				if (!Field.MIMETYPE_PHOTO.equals(lField.mimetype)) {
					fieldList.add(lField);
				}
			}
			notifyStepProgress((i + 1.0f) / total * 0.75f);
			requestBody.addContact(contact.cid, contact.starred!=0, fieldList, gidList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return !isCancelled() && checkOrDoPageBackupContact(requestBody);
	}

	private void buildBackupContactGroup(List<Long> gidList, Field gField) {
		// The group field holds a local group id. Only a numeric id with a known server sid is
		// added, so groups that are not yet synced are left out of the contact.
		String groupId = gField.value.toString();
		if (TextUtils.isDigitsOnly(groupId)) {
			int gcid = Integer.valueOf(groupId);
			String gsid = groupDao.queryGroupSid(gcid);
			if (gsid != null) {
				gidList.add(Long.valueOf(gsid));
			}
		}
	}
	
	/**
	 * Sends the request whenever its contact count reaches a whole multiple of the page size,
	 * applies the response, and then clears the contacts so the next page starts empty. Failures
	 * set result to 1 for a cancel or 699 for anything else, and the false return stops the
	 * traversal.
	 */
	private boolean checkOrDoPageBackupContact(ContactBackupRequest requestBody) {
		try {
			int len = requestBody.queryBackupSize();
			if (len > 0 && len % REQ_CONTACT_PAGE_SIZE == 0) {
				ContactBackupResponse response = doNetRequest(requestBody);
				if (response != null) {
					onSaveContact(response);
				}
				requestBody.clearContactArray();
			}
		} catch (UserCancelException e) {
			e.printStackTrace();
			result = 1;
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			if (isCancelled()) {
				result = 1;
			} else {
				result = 699;
			}
			return false;
		}
		return true;
	}	
	
	private void buildDupContacts(ContactChecksumResponse checksumBody) throws UserCancelException {
	    // For each contact the server reports as a duplicate, the server sid is written onto the
	    // local contact. The sid is also recorded so the deletion step will not ask the server to
	    // remove it.
	    checksumBody.traverseContactDup(new ContactProtocol.Visitor() {
            @Override
            public boolean onVisit(Bundle attr) {
                RawContact c = new RawContact(attr.getInt("cid"), attr.getString("sid"));
                contactDao.updateContactGSid(c);
                dupSids.add(attr.getString("sid"));
                dupandDiffSids.add(attr.getString("sid"));
                return !isCancelled();
            }
        });
        
        if (isCancelled()) {
            throw new UserCancelException();
        }
	}

	private void buildDiffContacts(final ContactBackupRequest requestBody, final ContactChecksumResponse checksumBody)
	throws UserCancelException {
	    final StringBuilder builder = new StringBuilder();
	    builder.append("-1"); // Dummy ID

	    // A diff sid that has no local cid is still recorded in dupandDiffSids, but only mapped
	    // contacts are sent.
	    checksumBody.traverseContactDiff(new ContactProtocol.Visitor() {
	        @Override
	        public boolean onVisit(Bundle attr) {
	            String contactSid = attr.getString("sid");
                Integer cid = sid2cidMap.get(contactSid);
	            if (cid != null) {
	                builder.append(',').append(sid2cidMap.get(contactSid));
	            }
	            dupandDiffSids.add(attr.getString("sid"));
	            return !isCancelled();
	        }
	    });

	    if (builder.length() > 0) {
	        buildDiffContactsX(requestBody, builder.toString());
	    }

	    if (isCancelled()) {
	        throw new UserCancelException();
	    }
	}

	private void buildDiffContactsX(final ContactBackupRequest requestBody, String ids)
	throws UserCancelException {
	    contactDao.fastTraverseVisibleContact(new RawContactDao.ContactVisitor() {
	        @Override
	        public boolean onVisit(RawContact contact, List<Data> fields, int serial,
	                int total) {
	            List<Field> fieldList = new ArrayList<Field>();
	            List<Long> gidList = new ArrayList<Long>();
	            for (Data agent : fields) {
	                Field field = Field.newInstance(agent);
	                if (field != null) {
	                    if (Field.MIMETYPE_GROUP.equals(field.mimetype)) {
	                        buildDiffContactXGroup(gidList, agent, field);
	                    } else if (!Field.MIMETYPE_PHOTO.equals(field.mimetype)) {
	                        fieldList.add(field);
	                    }
	                } else {
	                    Log.d("ContactBackupTask", "Unknown client field:" + agent);
	                }
	            }
	            // Sent as an update together with the contact's sourceid, unlike the adds built in
	            // buildBackupContact.
	            requestBody.updateContact(contact.cid, contact.starred!=0, fieldList, gidList, contact.sourceid);
	            
	            return !isCancelled();
	        }

	        private void buildDiffContactXGroup(List<Long> gidList, Data agent, Field field) {
	            String fieldVal = field.value.toString();
	            if (TextUtils.isDigitsOnly(fieldVal)) {
	                int gcid = Integer.valueOf(fieldVal);
	                String gsid = groupDao.queryGroupSid(gcid);
	                if (gsid != null) {
	                    gidList.add(Long.valueOf(gsid));
	                }
	            }
	        }
	    }, ids);

	    if (isCancelled()) {
	        throw new UserCancelException();
	    }
	}

	/** 处理缓存中有sid但“手机通讯录”中已不存在的联系人。*/
	private void buildDelContactsByPrivateData(final ContactBackupRequest requestBody) throws UserCancelException {
		// Cached cid-to-sid pairs for this user; with no cache there is nothing to reconcile.
		final Map<Integer, String> cid2sidMap = PrivateContactData.getClonedContactData(getUserName()).keyMap();
		if (cid2sidMap == null || cid2sidMap.size() <= 0) {
			return;
		}
		final Map<Integer, String> tmpcid2sidMap = new HashMap<Integer, String>(cid2sidMap);
		
		// Removes every cid that still exists undeleted on the device, so the leftovers are cached
		// contacts that are gone from the phone.
		contactDao.traverseRawContacts(new RawContactDao.RawContactVisitor() {
			@Override
			public boolean onVisit(RawContact contact, int serial, int total) {
				String sid = tmpcid2sidMap.get(contact.cid);
				if (!TextUtils.isEmpty(sid)) {
					tmpcid2sidMap.remove(contact.cid);
				}
				return !isCancelled();
			}
		}, "deleted=0", null);

		if (isCancelled()) {
			throw new UserCancelException();
		}

		if (tmpcid2sidMap.size() > 0) {
			// Both lists come from the same map with no change in between, so location pairs each
			// sid with its cid.
			List<String> deletedSids = new ArrayList<String>(tmpcid2sidMap.values());
			List<Integer> deletedCids = new ArrayList<Integer>(tmpcid2sidMap.keySet());
			List<String> existSids = new ArrayList<String>(sid2cidMap.keySet());

			int location = 0;
			for (String sid : deletedSids) {
			    // A sid that was a duplicate or diff, or is already in sid2cidMap, is left on the
			    // server and only its cache entry is dropped. Any other sid is requested for
			    // deletion, and its cid goes into sid2cidMap so onSaveContact can find it when the
			    // server confirms.
			    if (dupandDiffSids.contains(sid) || existSids.contains(sid)) {
			        //差异部分的sid或者sid已有，只需要删除缓存中的联系人sid
			        PrivateContactData.delContactSid(deletedCids.get(location), getUserName());
			    } else {
			        sid2cidMap.put(sid, deletedCids.get(location));
			        requestBody.delContact(Long.valueOf(sid));
			    }
			    
				location++;
			}
		}
	}
	
	private boolean containsContactsOnCloud() {
		String cloudContactNumber = doFetchServerContactCount();
		// A blank or non-numeric count is treated as "has contacts", so only a parsed 0 skips the
		// checksum.
		return (TextUtils.isEmpty(cloudContactNumber) || !TextUtils.isDigitsOnly(cloudContactNumber)
				|| Integer.parseInt(cloudContactNumber) > 0);
	}

	private boolean containsContactsOnDevice() {
		contactDao.traverseRawContacts(new RawContactDao.RawContactVisitor() {
			@Override
			public boolean onVisit(RawContact contact, int serial, int total) {
				// Stops at the first contact that is live, or deleted but carrying a sourceid (one
				// the server already knows, so its deletion must be sent).
				if (contact.deleted != 1 || (contact.deleted == 1 && !TextUtils.isEmpty(contact.sourceid))) {
					hasContact = true;
					return false;
				}
				return true;
			}
		}, null, null);
		
		//没有联系人，并且之前也没有缓存的sidMap
		if (!hasContact && !PrivateContactData.containsContactSid(getUserName())) {
			// No contacts and no cached sids leave nothing to back up: result 110 and the task
			// does not start.
			result = 110;
			return false;
		}
		return true;
	}
	
	/** Sub-Class Hooks */
	
	@Override
	protected boolean needCheckSum() {
		return containsContactsOnCloud();
	}
	
	@Override
	protected boolean needStart() {
		return containsContactsOnDevice();
	}
	
	@Override
	protected PhotoTask getPhotoTask() {
		return new ContactPhotoBackupTask();
	}
	
	@Override
	protected GroupTask getGroupTask() {
		return new GroupBackupTask();
	}

	@Override
	protected void onSaveStatus() {
		// Save the server version number.
		cloudVersion = doFetchServerVersion();
        // A fetch that gives 0 or -1 leaves the stored version unchanged.
        if (cloudVersion > 0) {
			ContactDButil.writeLastServerVersion(mContext, cloudVersion);
		}
	}

	@Override
	protected void notifyStepProgress(float position) {
		// Maps a 0..1 position within the current step to overall progress, e.g. the checksum net
		// step at 0.5 gives 5+20+5=30. Step 1 reports 0, Integer.MAX_VALUE reports 100, and any
		// other step reports nothing.
		switch (getProgressStep()) {
		case 1:
			notifyProgress(0f);
			break;
		case STATUS_ONGOING_C_DIFF_DB:
		    //client checksum db 15%
		    notifyProgress(virtualTaskProgressNumber + 5 + (int) (position * 15));
			break;
		case STATUS_ONGOING_C_DIFF_NET:
		    //client checksum net 10%
		    notifyProgress(virtualTaskProgressNumber + 20 + (int) (position * 10));
			break;
		case STATUS_ONGOING_G_BACKUP:
		    //group backup 5%
		    notifyProgress(virtualTaskProgressNumber + (int) (position * 5));
			break;
		case STATUS_ONGOING_C_BACKUP_DB:
		    //contact backup db 25%
		    notifyProgress(virtualTaskProgressNumber + 30 + (int) (position * 25));
			break;
		case STATUS_ONGOING_C_BACKUP_NET:
		    //contact backup net 20%
		    notifyProgress(virtualTaskProgressNumber + 55 + (int) (position * 20));
			break;
		case STATUS_ONGOING_P_BACKUP:
		    //contact photo 20%
			notifyProgress(virtualTaskProgressNumber + 75 + (int) (position * 20));
			break;
		case Integer.MAX_VALUE:
			notifyProgress(100f);
			break;
		}
	}

	/**
	 * These overrides give the parent phases the step ids that select their bands in
	 * notifyStepProgress.
	 */
	@Override
	protected int getGroupProgressStauts() {
		return STATUS_ONGOING_G_BACKUP;
	}

	@Override
	protected int getPhotoProgressStauts() {
		return STATUS_ONGOING_P_BACKUP;
	}

	@Override
	protected int getChecksumDBProgressStatus() {
		return STATUS_ONGOING_C_DIFF_DB;
	}
	
	@Override
	protected int getChecksumNETProgressStatus() {
		return STATUS_ONGOING_C_DIFF_NET;
	}
}
