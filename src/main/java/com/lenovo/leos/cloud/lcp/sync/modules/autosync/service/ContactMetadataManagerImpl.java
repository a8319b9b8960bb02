/*
 * Compares the device's raw contacts with the per-user snapshot in PrivateContactData to find
 * additions, updates and deletions since the last sync. All three public methods share one walk
 * over the contacts. Contacts without a source id count as new. Synced ones whose version differs
 * from the snapshot count as deleted when flagged, or as updated when checkContactBeModified sees
 * a changed checksum. Snapshot ids never visited count as deleted. checkBackup counts everything,
 * checkNeedBackup stops at the first change, and checkPrepareLocal collects ids instead of counts.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.autosync.service;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.autosync.util.AutoBackupConstants;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact.ContactChangeVerifyChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.PrivateContactData;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.RawContactDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.CheckSumVO;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactMetadataManagerImpl implements ContactMetadataManager {
	private Context context = ContextUtil.getContext();
	
	public ContactMetadataManagerImpl(){
		assert context != null;
	}
	
	@Override
	public BackupResult checkBackup() {
		// backuped becomes true when the current user matches the stored last-sync user (default
		// "-1"), or when any synced contact is met during the walk.
		final String currentUser = LsfWrapper.getUserName();
		final RawContactDao dao = new RawContactDaoImpl(currentUser);
		final BackupResult info = new BackupResult();
		String lastSyncUser = SettingTools.readString("CONTACT_LAST_SYNC_USER", "-1");
		if(currentUser != null && currentUser.equalsIgnoreCase(lastSyncUser)){
			info.backuped = true;
		}
		// The snapshot branch runs only for a named user with stored sync data; otherwise every
		// local contact counts as an addition.
		if (!TextUtils.isEmpty(currentUser) && PrivateContactData.containsContactSid(currentUser)) {

			// Starts as every snapshot id. The walk removes each synced contact it meets, so
			// whatever remains exists in the snapshot but no longer on the device.
			final Set<Integer> tempIds = new HashSet<Integer>();
			
			Map<Integer, String> contactMap = PrivateContactData.getClonedContactData(currentUser).keyMap();
			
			if(contactMap != null){
				Set<Integer> allIds = contactMap.keySet();
				for (Integer cid : allIds) {
					tempIds.add(cid);
				}
			}
			
			dao.traverseRawContacts(new RawContactDao.RawContactVisitor() {
				@Override
				public boolean onVisit(RawContact r, int count, int total) {
					// A contact with no source id has never been synced; it counts as an addition
					// unless it is already marked deleted.
					if (TextUtils.isEmpty(r.sourceid)) {
						if (r.deleted == 0) {
							info.opAdd++;
						}
					} else {
						info.backuped = true;
						Integer verInt = PrivateContactData.getRawContactVersion(r.cid, currentUser);
						tempIds.remove(r.cid);
						// When the snapshot holds no version for the contact, nothing is compared
						// and the contact adds nothing.
						if (verInt != null && r.version != verInt.intValue()) {
							if (r.deleted == 0) {
								if (checkContactBeModified(context, r))
									info.opUpdate++;
							} else {
								info.opDelete++;
							}
						}
					}
					return true;
				}
			}, null, null);
			// Example: snapshot ids {1,2,3}. Local contact 1 is unchanged, contact 2 has a new
			// version with deleted set, and contact 4 has no source id. That gives opAdd 1, and
			// opDelete 1 plus the leftover id 3, so 2.
			info.opDelete += tempIds.size();
		} else {
			int count = dao.queryLocalContactNumber();
			// A negative count from the DAO is clamped to zero.
			if (count < 0) {
				count = 0;
			}
			info.opAdd = count;
		}

		// The server version is fetched only when there is pending work; with nothing pending,
		// sameVersion keeps its default true.
		if (info != null && (info.opAdd != 0 || info.opUpdate != 0 || info.opDelete != 0)) {
			Long serverVersion = ContactUtil.getServerVersion();
			long lastVersion = SettingTools.readLong(AutoBackupConstants.CONTACT_AUTO_SYNC_LAST_LOCAL_VERSION, -2L);
			info.sameVersion = serverVersion.longValue() == lastVersion ? true : false;
		}

		return info;
	}

	
	/**
	 * Rebuilds the checksum of this one contact and compares it with the one stored for the user.
	 * A missing checksum on either side, or equal checksums, counts as unmodified, so a version
	 * change alone does not make an update.
	 */
	private boolean checkContactBeModified(Context context, final RawContact r) {

		ContactChangeVerifyChecksumBuilder builder = new ContactChangeVerifyChecksumBuilder(null);
		Map<Integer, CheckSumVO> tempMap = builder.buidChecksum(String.valueOf(r.cid)).allContactChecksumObjectMap;
		final CheckSumVO newCheckSumVO = tempMap.get(r.cid);
		final CheckSumVO oldCheckSumVO = PrivateContactData.getContactChecksumMap(LsfWrapper.getUserName()).get(r.cid);

		if (newCheckSumVO == null || oldCheckSumVO == null || newCheckSumVO.equals(oldCheckSumVO)) {
			return false;
		}

		return true;
	}


	@Override
	public boolean checkNeedBackup() {
		// True when the early-stopping walk found any add, update or delete.
		return check(checkNeedBackupResult(context));
	}
	
	private boolean check(BackupResult info) {
		return info != null && (info.opAdd != 0 || info.opUpdate != 0 || info.opDelete != 0);
	}

	/**
	 * Applies the same rules as checkBackup, but never computes sameVersion and sets backuped only
	 * from synced contacts met, not from the last-sync user.
	 */
	private BackupResult checkNeedBackupResult(final Context context) {
		final String currentUser = LsfWrapper.getUserName();
		final RawContactDao dao = new RawContactDaoImpl(currentUser);
		final BackupResult info = new BackupResult();
		if (!TextUtils.isEmpty(currentUser) && PrivateContactData.containsContactSid(currentUser)) {
			final Set<Integer> tempIds = new HashSet<Integer>();
			Map<Integer, String> contactMap = PrivateContactData.getClonedContactData(currentUser).keyMap();
			if(contactMap != null){
				Set<Integer> allIds = new HashSet<Integer>(contactMap.keySet());
				for (Integer cid : allIds) {
					tempIds.add(cid);
				}
			}
			dao.traverseRawContacts(new RawContactDao.RawContactVisitor() {

				// 发现第一个变动后即停止遍历
				@Override
				public boolean onVisit(RawContact r, int count, int total) {
					if (TextUtils.isEmpty(r.sourceid)) {
						if (r.deleted == 0) {
							info.opAdd++;
							return false;
						}
					} else {
						info.backuped = true;
						Integer verInt = PrivateContactData.getRawContactVersion(r.cid, currentUser);
						tempIds.remove(r.cid);
						if (verInt != null && r.version != verInt.intValue()) {
							if (r.deleted != 0) {
								info.opDelete++;
								return false;
							} else {
								if (checkContactBeModified(context, r)) {
									info.opUpdate++;
									return false;
								}
							}
						}
					}
					return true;
				}
			}, null, null);
			// After an early stop, snapshot ids not yet visited remain in tempIds and are added
			// here too, so these counts show whether something changed, not how many.
			info.opDelete += tempIds.size();
		} else {
			int count = dao.queryLocalContactNumber();
			if (count < 0) {
				count = 0;
			}
			info.opAdd = count;
		}

		return info;
	}

	/**
	 * Returns lists under "ptadd" and "ptmodif" (local contact ids) and "ptdelete" (server source
	 * ids parsed as integers). With no snapshot for the user, all three lists are empty, unlike
	 * checkBackup.
	 */
	@Override
	public Map<String, List<Integer>> checkPrepareLocal() {
		final String currentUser = LsfWrapper.getUserName();
		final RawContactDao dao = new RawContactDaoImpl(currentUser);
		final List<Integer> opAdd = new ArrayList<Integer>();
		final List<Integer> opUpdate = new ArrayList<Integer>();
		final List<Integer> opDelete = new ArrayList<Integer>();

		if (!TextUtils.isEmpty(currentUser) && PrivateContactData.containsContactSid(currentUser)) {
			final Set<Integer> tempIds = new HashSet<Integer>();
			Map<Integer, String> tmpContactMap = PrivateContactData.getClonedContactData(currentUser).keyMap();
			if (tmpContactMap != null) {
				Set<Integer> allIds = new HashSet<Integer>(tmpContactMap.keySet());
				for (Integer cid : allIds) {
					tempIds.add(cid);
				}
			}

			// The walk here is given the selection deleted=0, whereas the other methods pass none.
			dao.traverseRawContacts(new RawContactDao.RawContactVisitor() {
				@Override
				public boolean onVisit(RawContact r, int count, int total) {
					if (TextUtils.isEmpty(r.sourceid)) {
						if (r.deleted == 0) {
							opAdd.add(r.cid);
						}
					} else {
						Integer verInt = PrivateContactData.getRawContactVersion(r.cid, currentUser);
						tempIds.remove(r.cid);
						if (verInt != null && r.version != verInt.intValue()) {
							if (r.deleted == 0) {
								if (checkContactBeModified(context, r)){
									opUpdate.add(r.cid);
								}
							} else {
								// Deletions are reported by source id, and a non-numeric source id
								// makes Integer.valueOf throw NumberFormatException.
								opDelete.add(Integer.valueOf(r.sourceid));
							}
						}
					}
					return true;
				}
			}, "deleted=0", null);
			// Snapshot ids not visited are mapped back to their source ids; ids with no stored
			// source id are dropped.
			for (Integer cid : tempIds) {
				String sid = PrivateContactData.getContactSid(cid, currentUser);
				if (!TextUtils.isEmpty(sid)){
					opDelete.add(Integer.valueOf(sid));
				}
			}
		}
		Map<String, List<Integer>> resultInfo = new HashMap<String, List<Integer>>();
		resultInfo.put("ptadd", opAdd);
		resultInfo.put("ptmodif", opUpdate);
		resultInfo.put("ptdelete", opDelete);
		return resultInfo;
	}

}
