package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import android.provider.ContactsContract.CommonDataKinds;

/**
 * The type (data2) travels as its name, e.g. "BIRTHDAY"; data1 is the value.
 */
public class Event extends Field {
	private static final long serialVersionUID = 1L;

	public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

	static {
		FLAG_2_TYPE.add(FLAG_CUSTOM, CommonDataKinds.Event.TYPE_CUSTOM);
		FLAG_2_TYPE.add("ANNIVERSARY", CommonDataKinds.Event.TYPE_ANNIVERSARY);
		FLAG_2_TYPE.add("OTHER", CommonDataKinds.Event.TYPE_OTHER);
		FLAG_2_TYPE.add("BIRTHDAY", CommonDataKinds.Event.TYPE_BIRTHDAY);
	}

	public Event() {
		this.mimetype = MIMETYPE_EVENT;
	}

	protected Integer getTypeId(String flagName) {
		return FLAG_2_TYPE.getV(flagName);
	}

	protected String getFlagName(int typeId) {
		return FLAG_2_TYPE.getK(typeId);
	}

	protected String getNullFlagValue() {
		return "BIRTHDAY";
	}
}
