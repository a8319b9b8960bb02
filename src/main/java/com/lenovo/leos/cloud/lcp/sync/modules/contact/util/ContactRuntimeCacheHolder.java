package com.lenovo.leos.cloud.lcp.sync.modules.contact.util;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The visible raw contacts by id, with their data rows, read once per sync and dropped when it ends.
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
	 * Reads the contacts again.
	 */
	public synchronized void tryRereshContactCache() {
		final Map<Integer, RawContact> map = new LinkedHashMap<Integer, RawContact>();
		BizFactory.newRawContactDao().fastTraverseVisibleContact(new RawContactDao.ContactVisitor() {
			@Override
			public boolean onVisit(RawContact rawContact, List<Data> dataList, int index, int totalSize) {
				map.put(rawContact.cid, rawContact);
				return true;
			}
		});
		visible = map;
	}

	/**
	 * @return null until the cache is read
	 */
	public synchronized Map<Integer, RawContact> getVisilableRawcontacts() {
		return visible;
	}
}
