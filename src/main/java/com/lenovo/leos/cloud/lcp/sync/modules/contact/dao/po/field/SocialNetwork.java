package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;

/**
 * A vendor row with no type: data1 only.
 */
public class SocialNetwork extends Field {
	private static final long serialVersionUID = 1L;

	public SocialNetwork() {
		this.mimetype = MIMETYPE_SOCIALNETWORK;
	}

	protected void flagToData(Data data) {
	}

	protected void fetchFlagFromData(Data data) {
		this.flag = NA_FLAG;
	}
}
