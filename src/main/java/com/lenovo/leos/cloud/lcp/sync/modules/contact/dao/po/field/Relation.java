package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

/**
 * The type (data2) travels as its name, e.g. "RELATIVE"; data1 is the value.
 */
public class Relation extends Field {
	private static final long serialVersionUID = 1L;

	public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

	static {
		FLAG_2_TYPE.add(FLAG_CUSTOM, 0);
		FLAG_2_TYPE.add("ASSISTANT", 1);
		FLAG_2_TYPE.add("BROTHER", 2);
		FLAG_2_TYPE.add("CHILD", 3);
		FLAG_2_TYPE.add("DOMESTIC_PARTNER", 4);
		FLAG_2_TYPE.add("FATHER", 5);
		FLAG_2_TYPE.add("FRIEND", 6);
		FLAG_2_TYPE.add("MANAGER", 7);
		FLAG_2_TYPE.add("MOTHER", 8);
		FLAG_2_TYPE.add("PARENT", 9);
		FLAG_2_TYPE.add("PARTNER", 10);
		FLAG_2_TYPE.add("REFERRED_BY", 11);
		FLAG_2_TYPE.add("RELATIVE", 12);
		FLAG_2_TYPE.add("SISTER", 13);
		FLAG_2_TYPE.add("SPOUSE", 14);
	}

	public Relation() {
		this.mimetype = MIMETYPE_RELATION;
	}

	protected Integer getTypeId(String flagName) {
		return FLAG_2_TYPE.getV(flagName);
	}

	protected String getFlagName(int typeId) {
		return FLAG_2_TYPE.getK(typeId);
	}

	protected String getNullFlagValue() {
		return "RELATIVE";
	}
}
