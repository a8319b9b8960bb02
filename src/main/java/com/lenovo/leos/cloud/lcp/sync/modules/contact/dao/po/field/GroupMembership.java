package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;

/**
 * Membership of a group: data1 is the local group row id; on the wire the tasks put the group's
 * server id in its place.
 */
public class GroupMembership extends Field {
	private static final long serialVersionUID = 1L;

	public GroupMembership() {
		this.mimetype = MIMETYPE_GROUP;
	}

	protected void flagToData(Data data) {
	}

	protected void fetchFlagFromData(Data data) {
		this.flag = NA_FLAG;
	}
}
