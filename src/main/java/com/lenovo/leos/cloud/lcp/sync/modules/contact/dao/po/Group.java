package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po;

/**
 * One row of the groups table; cid is its _id and sourceid the server's id.
 */
public class Group {
	public int cid;
	public String title;
	public int deleted;
	public String sourceid;
}
