package com.lenovo.leos.cloud.lcp.sync.modules.contact.util;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The visible raw contacts by id, read once per sync and dropped when it ends.
 */
public final class ContactRuntimeCacheHolder {
	private static final ContactRuntimeCacheHolder INSTANCE = new ContactRuntimeCacheHolder();
	private Map<Integer, RawContact> visible;

	private ContactRuntimeCacheHolder() {
	}

	public static ContactRuntimeCacheHolder getInstance() {
		return INSTANCE;
	}

	public synchronized void clearCache() {
		visible = null;
	}

	/**
	 * Reads the contacts again when the cache is empty.
	 */
	public synchronized void tryRereshContactCache() {
		if (visible == null) {
			final Map<Integer, RawContact> map = new LinkedHashMap<Integer, RawContact>();
			BizFactory.newRawContactDao().traverseRawContacts(new RawContactDao.RawContactVisitor() {
				@Override
				public boolean onVisit(RawContact rawContact, int index, int totalSize) {
					map.put(rawContact.cid, rawContact);
					return true;
				}
			}, "deleted=0", null);
			visible = map;
		}
	}

	public synchronized Map<Integer, RawContact> getVisilableRawcontacts() {
		tryRereshContactCache();
		return visible;
	}
}
