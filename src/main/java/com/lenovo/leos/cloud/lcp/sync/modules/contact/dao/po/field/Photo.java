package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field;

import android.util.Base64;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;

/**
 * The contact's photo: data15 as bytes, carried as Base64 text.
 */
public class Photo extends Field {
	private static final long serialVersionUID = 1L;

	public Photo() {
		this.mimetype = MIMETYPE_PHOTO;
	}

	protected void flagToData(Data data) {
	}

	protected void fetchFlagFromData(Data data) {
		this.flag = NA_FLAG;
	}

	protected void fetchValueFromData(Data data) {
		value = data.data15 == null ? null : Base64.encodeToString(data.data15, Base64.NO_WRAP);
	}

	protected void valueToData(Data data) {
		data.data15 = value == null ? null : Base64.decode(value.toString(), Base64.NO_WRAP);
	}
}
