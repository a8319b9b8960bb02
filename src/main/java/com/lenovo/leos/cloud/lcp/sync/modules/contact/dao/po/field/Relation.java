package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import android.provider.ContactsContract.CommonDataKinds;

/**
 * The type (data2) travels as its name, e.g. "RELATIVE"; data1 is the value.
 */
public class Relation extends Field {
	private static final long serialVersionUID = 1L;

	public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

	static {
		FLAG_2_TYPE.add(FLAG_CUSTOM, CommonDataKinds.Relation.TYPE_CUSTOM);
		FLAG_2_TYPE.add("ASSISTANT", CommonDataKinds.Relation.TYPE_ASSISTANT);
		FLAG_2_TYPE.add("BROTHER", CommonDataKinds.Relation.TYPE_BROTHER);
		FLAG_2_TYPE.add("CHILD", CommonDataKinds.Relation.TYPE_CHILD);
		FLAG_2_TYPE.add("DOMESTIC_PARTNER", CommonDataKinds.Relation.TYPE_DOMESTIC_PARTNER);
		FLAG_2_TYPE.add("FATHER", CommonDataKinds.Relation.TYPE_FATHER);
		FLAG_2_TYPE.add("FRIEND", CommonDataKinds.Relation.TYPE_FRIEND);
		FLAG_2_TYPE.add("MANAGER", CommonDataKinds.Relation.TYPE_MANAGER);
		FLAG_2_TYPE.add("MOTHER", CommonDataKinds.Relation.TYPE_MOTHER);
		FLAG_2_TYPE.add("PARENT", CommonDataKinds.Relation.TYPE_PARENT);
		FLAG_2_TYPE.add("PARTNER", CommonDataKinds.Relation.TYPE_PARTNER);
		FLAG_2_TYPE.add("REFERRED_BY", CommonDataKinds.Relation.TYPE_REFERRED_BY);
		FLAG_2_TYPE.add("RELATIVE", CommonDataKinds.Relation.TYPE_RELATIVE);
		FLAG_2_TYPE.add("SISTER", CommonDataKinds.Relation.TYPE_SISTER);
		FLAG_2_TYPE.add("SPOUSE", CommonDataKinds.Relation.TYPE_SPOUSE);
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
