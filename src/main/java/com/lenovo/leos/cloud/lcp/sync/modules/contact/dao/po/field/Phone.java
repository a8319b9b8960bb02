package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import android.provider.ContactsContract.CommonDataKinds;

/**
 * The type (data2) travels as its name, e.g. "MOBILE"; data1 is the value.
 */
public class Phone extends Field {
	private static final long serialVersionUID = 1L;

	public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

	static {
		FLAG_2_TYPE.add(FLAG_CUSTOM, CommonDataKinds.Phone.TYPE_CUSTOM);
		FLAG_2_TYPE.add("HOME", CommonDataKinds.Phone.TYPE_HOME);
		FLAG_2_TYPE.add("MOBILE", CommonDataKinds.Phone.TYPE_MOBILE);
		FLAG_2_TYPE.add("WORK", CommonDataKinds.Phone.TYPE_WORK);
		FLAG_2_TYPE.add("FAX_WORK", CommonDataKinds.Phone.TYPE_FAX_WORK);
		FLAG_2_TYPE.add("FAX_HOME", CommonDataKinds.Phone.TYPE_FAX_HOME);
		FLAG_2_TYPE.add("PAGER", CommonDataKinds.Phone.TYPE_PAGER);
		FLAG_2_TYPE.add("OTHER", CommonDataKinds.Phone.TYPE_OTHER);
		FLAG_2_TYPE.add("CALLBACK", CommonDataKinds.Phone.TYPE_CALLBACK);
		FLAG_2_TYPE.add("CAR", CommonDataKinds.Phone.TYPE_CAR);
		FLAG_2_TYPE.add("COMPANY_MAIN", CommonDataKinds.Phone.TYPE_COMPANY_MAIN);
		FLAG_2_TYPE.add("ISDN", CommonDataKinds.Phone.TYPE_ISDN);
		FLAG_2_TYPE.add("MAIN", CommonDataKinds.Phone.TYPE_MAIN);
		FLAG_2_TYPE.add("OTHER_FAX", CommonDataKinds.Phone.TYPE_OTHER_FAX);
		FLAG_2_TYPE.add("RADIO", CommonDataKinds.Phone.TYPE_RADIO);
		FLAG_2_TYPE.add("TELEX", CommonDataKinds.Phone.TYPE_TELEX);
		FLAG_2_TYPE.add("TTY_TDD", CommonDataKinds.Phone.TYPE_TTY_TDD);
		FLAG_2_TYPE.add("WORK_MOBILE", CommonDataKinds.Phone.TYPE_WORK_MOBILE);
		FLAG_2_TYPE.add("WORK_PAGER", CommonDataKinds.Phone.TYPE_WORK_PAGER);
		FLAG_2_TYPE.add("ASSISTANT", CommonDataKinds.Phone.TYPE_ASSISTANT);
		FLAG_2_TYPE.add("MMS", CommonDataKinds.Phone.TYPE_MMS);
	}

	public Phone() {
		this.mimetype = MIMETYPE_PHONE;
	}

	protected Integer getTypeId(String flagName) {
		return FLAG_2_TYPE.getV(flagName);
	}

	protected String getFlagName(int typeId) {
		return FLAG_2_TYPE.getK(typeId);
	}

	protected String getNullFlagValue() {
		return "MOBILE";
	}
}
