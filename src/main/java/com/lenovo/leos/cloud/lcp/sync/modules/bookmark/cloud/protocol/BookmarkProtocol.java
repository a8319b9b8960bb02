/*
 * Collects the JSON key names shared by the bookmark request and response classes, so both sides
 * of each call spell fields the same way.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.protocol;

import com.lenovo.leos.cloud.lcp.sync.modules.common.Protocol;

public interface BookmarkProtocol extends Protocol {

	public static final String KEY_TITLE = "title";
	public static final String KEY_DATA = "data";
	public static final String KEY_RESULT = "result";
	public static final String KEY_URL = "url";
	public static final String KEY_VISITS = "visits";
	public static final String KEY_DATE = "date";
	public static final String KEY_FAVICON = "favicon";
	public static final String KEY_CHECKSUM = "checksum";
	public static final String KEY_VERSION = "version";
	
	/**
	 * Titles in the checksum reply are sorted into these lists. The sync task sends c_add and
	 * c_diff entries as backed, s_add and s_diff entries as revert, and c_del entries as delete,
	 * and it removes s_del titles locally.
	 */
	public static final String KEY_S_ADD = "s_add";
	public static final String KEY_C_ADD = "c_add";
	public static final String KEY_S_DEL = "s_del";
	public static final String KEY_C_DEL = "c_del";
	public static final String KEY_S_DIFF = "s_diff";
	public static final String KEY_C_DIFF = "c_diff";
	
	public static final String KEY_SID = "sid";
	public static final String KEY_DEVICE_ID = "device_id";
	public static final String KEY_BACKED = "backed";
	public static final String KEY_REVERT = "revert";
	public static final String KEY_DELETE = "delete";
	public static final String KEY_EXTEND = "extend";
	public static final String KEY_ERROR = "error";

}
