package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A whole contact as the protocol carries it: raw contact id (cid), server id (sourceid), the
 * operation the server reports (op) and its fields.
 */
public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;

	public int cid;
	public int starred;
	public String sourceid;
	public String op;
	public List<Field> fields = new ArrayList<Field>();
	public List<Field> groups = new ArrayList<Field>();
	public Field portrait;
	public Field structName;
}
