package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

/**
 * The type (data2) travels as its name, e.g. "MOBILE"; data1 is the value.
 */
public class Phone extends Field {
	private static final long serialVersionUID = 1L;

	public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

	static {
		FLAG_2_TYPE.add(FLAG_CUSTOM, 0);
		FLAG_2_TYPE.add("HOME", 1);
		FLAG_2_TYPE.add("MOBILE", 2);
		FLAG_2_TYPE.add("WORK", 3);
		FLAG_2_TYPE.add("FAX_WORK", 4);
		FLAG_2_TYPE.add("FAX_HOME", 5);
		FLAG_2_TYPE.add("PAGER", 6);
		FLAG_2_TYPE.add("OTHER", 7);
		FLAG_2_TYPE.add("CALLBACK", 8);
		FLAG_2_TYPE.add("CAR", 9);
		FLAG_2_TYPE.add("COMPANY_MAIN", 10);
		FLAG_2_TYPE.add("ISDN", 11);
		FLAG_2_TYPE.add("MAIN", 12);
		FLAG_2_TYPE.add("OTHER_FAX", 13);
		FLAG_2_TYPE.add("RADIO", 14);
		FLAG_2_TYPE.add("TELEX", 15);
		FLAG_2_TYPE.add("TTY_TDD", 16);
		FLAG_2_TYPE.add("WORK_MOBILE", 17);
		FLAG_2_TYPE.add("WORK_PAGER", 18);
		FLAG_2_TYPE.add("ASSISTANT", 19);
		FLAG_2_TYPE.add("MMS", 20);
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
