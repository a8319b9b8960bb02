package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

/**
 * The type (data2) travels as its name, e.g. "HOMEPAGE"; data1 is the value.
 */
public class Website extends Field {
	private static final long serialVersionUID = 1L;

	public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

	static {
		FLAG_2_TYPE.add(FLAG_CUSTOM, 0);
		FLAG_2_TYPE.add("HOMEPAGE", 1);
		FLAG_2_TYPE.add("BLOG", 2);
		FLAG_2_TYPE.add("PROFILE", 3);
		FLAG_2_TYPE.add("HOME", 4);
		FLAG_2_TYPE.add("WORK", 5);
		FLAG_2_TYPE.add("FTP", 6);
		FLAG_2_TYPE.add("OTHER", 7);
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
