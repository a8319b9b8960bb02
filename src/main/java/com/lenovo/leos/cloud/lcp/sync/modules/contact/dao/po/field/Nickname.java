package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import android.provider.ContactsContract.CommonDataKinds;

/**
 * The type (data2) travels as its name, e.g. "DEFAULT"; data1 is the value.
 */
public class Nickname extends Field {
	private static final long serialVersionUID = 1L;

	public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

	static {
		FLAG_2_TYPE.add(FLAG_CUSTOM, CommonDataKinds.Nickname.TYPE_CUSTOM);
		FLAG_2_TYPE.add("DEFAULT", CommonDataKinds.Nickname.TYPE_DEFAULT);
		FLAG_2_TYPE.add("OTHER_NAME", CommonDataKinds.Nickname.TYPE_OTHER_NAME);
		FLAG_2_TYPE.add("MAIDEN_NAME", CommonDataKinds.Nickname.TYPE_MAIDEN_NAME);
		FLAG_2_TYPE.add("SHORT_NAME", CommonDataKinds.Nickname.TYPE_SHORT_NAME);
		FLAG_2_TYPE.add("INITIALS", CommonDataKinds.Nickname.TYPE_INITIALS);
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
