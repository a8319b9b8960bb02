package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import android.provider.ContactsContract.CommonDataKinds;

/**
 * The type (data2) travels as its name, e.g. "HOME"; data1 is the value.
 */
public class SipAddress extends Field {
	private static final long serialVersionUID = 1L;

	public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

	static {
		FLAG_2_TYPE.add(FLAG_CUSTOM, CommonDataKinds.SipAddress.TYPE_CUSTOM);
		FLAG_2_TYPE.add("HOME", CommonDataKinds.SipAddress.TYPE_HOME);
		FLAG_2_TYPE.add("WORK", CommonDataKinds.SipAddress.TYPE_WORK);
		FLAG_2_TYPE.add("OTHER", CommonDataKinds.SipAddress.TYPE_OTHER);
	}

	public SipAddress() {
		this.mimetype = MIMETYPE_SIPADDRESS;
	}

	protected Integer getTypeId(String flagName) {
		return FLAG_2_TYPE.getV(flagName);
	}

	protected String getFlagName(int typeId) {
		return FLAG_2_TYPE.getK(typeId);
	}

	protected String getNullFlagValue() {
		return "HOME";
	}
}
