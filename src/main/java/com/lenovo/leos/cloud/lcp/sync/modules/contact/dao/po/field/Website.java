package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import android.provider.ContactsContract.CommonDataKinds;

/**
 * The type (data2) travels as its name, e.g. "HOMEPAGE"; data1 is the value.
 */
public class Website extends Field {
	private static final long serialVersionUID = 1L;

	public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

	static {
		FLAG_2_TYPE.add(FLAG_CUSTOM, CommonDataKinds.Website.TYPE_CUSTOM);
		FLAG_2_TYPE.add("HOMEPAGE", CommonDataKinds.Website.TYPE_HOMEPAGE);
		FLAG_2_TYPE.add("BLOG", CommonDataKinds.Website.TYPE_BLOG);
		FLAG_2_TYPE.add("PROFILE", CommonDataKinds.Website.TYPE_PROFILE);
		FLAG_2_TYPE.add("HOME", CommonDataKinds.Website.TYPE_HOME);
		FLAG_2_TYPE.add("WORK", CommonDataKinds.Website.TYPE_WORK);
		FLAG_2_TYPE.add("FTP", CommonDataKinds.Website.TYPE_FTP);
		FLAG_2_TYPE.add("OTHER", CommonDataKinds.Website.TYPE_OTHER);
	}

	public Website() {
		this.mimetype = MIMETYPE_WEBSITES;
	}

	protected Integer getTypeId(String flagName) {
		return FLAG_2_TYPE.getV(flagName);
	}

	protected String getFlagName(int typeId) {
		return FLAG_2_TYPE.getK(typeId);
	}

	protected String getNullFlagValue() {
		return "HOMEPAGE";
	}
}
