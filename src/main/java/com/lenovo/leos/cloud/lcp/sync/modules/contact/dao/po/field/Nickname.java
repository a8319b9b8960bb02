package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

/**
 * The type (data2) travels as its name, e.g. "DEFAULT"; data1 is the value.
 */
public class Nickname extends Field {
	private static final long serialVersionUID = 1L;

	public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

	static {
		FLAG_2_TYPE.add(FLAG_CUSTOM, 0);
		FLAG_2_TYPE.add("DEFAULT", 1);
		FLAG_2_TYPE.add("OTHER_NAME", 2);
		FLAG_2_TYPE.add("MAIDEN_NAME", 3);
		FLAG_2_TYPE.add("SHORT_NAME", 4);
		FLAG_2_TYPE.add("INITIALS", 5);
	}

	public Nickname() {
		this.mimetype = MIMETYPE_NICKNAME;
	}

	protected Integer getTypeId(String flagName) {
		return FLAG_2_TYPE.getV(flagName);
	}

	protected String getFlagName(int typeId) {
		return FLAG_2_TYPE.getK(typeId);
	}

	protected String getNullFlagValue() {
		return "DEFAULT";
	}
}
