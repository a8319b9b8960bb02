package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po;

import java.io.Serializable;

/**
 * The Adler-32 of a contact's photo as the phone and the server last knew it.
 */
public class ContactPortrait implements Serializable {
	private static final long serialVersionUID = 1L;

	public int cid;
	public String serverAdler;
	public String clientAdler;

	public static ContactPortrait build(int cid, String serverAdler, String clientAdler) {
		ContactPortrait portrait = new ContactPortrait();
		portrait.cid = cid;
		portrait.serverAdler = serverAdler;
		portrait.clientAdler = clientAdler;
		return portrait;
	}
}
