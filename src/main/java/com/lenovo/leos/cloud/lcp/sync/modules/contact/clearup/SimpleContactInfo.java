package com.lenovo.leos.cloud.lcp.sync.modules.contact.clearup;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact as a merge record shows it: raw contact id, name and phone numbers.
 */
public class SimpleContactInfo {
	public int cid;
	public String name;
	public List<String> phoneNumber = new ArrayList<String>();
}
