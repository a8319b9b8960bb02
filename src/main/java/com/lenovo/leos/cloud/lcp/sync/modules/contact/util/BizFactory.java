package com.lenovo.leos.cloud.lcp.sync.modules.contact.util;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.RawContactDaoImpl;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

public final class BizFactory {
	private BizFactory() {
	}

	/**
	 * A contact DAO for the signed-in user.
	 */
	public static RawContactDao newRawContactDao() {
		return new RawContactDaoImpl(LsfWrapper.getUserName());
	}
}
