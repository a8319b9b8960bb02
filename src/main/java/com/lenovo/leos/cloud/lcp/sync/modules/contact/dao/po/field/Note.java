package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;

/**
 * A note has no type: data1 only.
 */
public class Note extends Field {
	private static final long serialVersionUID = 1L;

	public Note() {
		this.mimetype = MIMETYPE_NOTES;
	}

	protected void flagToData(Data data) {
	}

	protected void fetchFlagFromData(Data data) {
		this.flag = NA_FLAG;
	}
}
