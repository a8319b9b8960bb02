package com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.impl;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.sync.modules.common.Task;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.PrivateContactData;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.ContactMetadataManager;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo.LocalChange;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.BizFactory;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Compares the visible raw contacts with what PrivateContactData kept at the last sync: a contact
 * without server id is new, one whose version moved is changed, and a kept server id whose contact
 * is gone is deleted.
 */
public class ContactMetadataManagerImpl implements ContactMetadataManager {
	private static final ContactMetadataManagerImpl INSTANCE = new ContactMetadataManagerImpl();
	private LocalChange lastest;

	public static ContactMetadataManagerImpl getInstance() {
		return INSTANCE;
	}

	@Override
	public synchronized LocalChange getLastestLocalChange(Task task) {
		if (lastest == null) {
			String user = LsfWrapper.getUserName();
			LocalChange change = new LocalChange();
			Map<Integer, String> kept = new HashMap<Integer, String>(PrivateContactData.getClonedContactData(user).keyMap());
			final List<RawContact> visible = new ArrayList<RawContact>();
			BizFactory.newRawContactDao().traverseRawContacts(new RawContactDao.RawContactVisitor() {
				@Override
				public boolean onVisit(RawContact rawContact, int index, int totalSize) {
					visible.add(rawContact);
					return true;
				}
			}, "deleted=0", null);
			for (RawContact rc : visible) {
				String sid = kept.remove(rc.cid);
				if (TextUtils.isEmpty(sid)) {
					sid = rc.sourceid;
				}
				if (TextUtils.isEmpty(sid)) {
					change.caddList.add(rc.cid);
				} else if (!Integer.valueOf(rc.version).equals(PrivateContactData.getRawContactVersion(rc.cid, user))) {
					change.diffList.add(Long.valueOf(sid));
				} else {
					change.sidList.add(Long.valueOf(sid));
				}
				if (task != null && task.isCancelled()) {
					return change;
				}
			}
			for (String sid : kept.values()) {
				change.delList.add(Long.valueOf(sid));
			}
			lastest = change;
		}
		return lastest;
	}

	@Override
	public synchronized void resetLastestLocalChange() {
		lastest = null;
	}
}
