/*
 * Represents a lunar-birthday item whose value travels through the base data1 and "v" handling and
 * whose flag is fixed to NA_FLAG when read from a row.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;

public class LunarBirthday extends Field {
	
	private static final long serialVersionUID = -4800810923359849408L;

	public LunarBirthday(){
		this.mimetype = MIMETYPE_LUNAR_BIRTHDAY;
	}
	
	/**
	 * Writes no type columns, so data2 and data3 stay unset in the row.
	 */
	protected void flagToData(Data data) {
		// NO-OP
	}
	
	protected void fetchFlagFromData(Data data) {
        this.flag = NA_FLAG;
	}

}
