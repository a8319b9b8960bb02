package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the raw_contacts table; cid is its _id and sourceid the server's id (sid).
 */
public class RawContact {
	public int cid;
	public int contactId;
	public int starred;
	public int deleted;
	public int dirty;
	public int version;
	public String sourceid;
	public List<Data> dataFields = new ArrayList<Data>();

	public RawContact() {
	}

	public RawContact(int cid, String sid) {
		this.cid = cid;
		this.sourceid = sid;
	}

	public RawContact(int cid, Long sid) {
		this(cid, sid == null ? null : String.valueOf(sid));
	}
}
