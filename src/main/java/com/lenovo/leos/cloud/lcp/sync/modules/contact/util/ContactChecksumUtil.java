/*
 * Turns a contact's field list and starred flag into one checksum string. buildBaseChecksumString
 * sorts the fields and writes one "mimetype:flag:value" line for each field it keeps, then adds a
 * final star line. ChecksumUtil hashes that text into an array, and unionCheckSumCode joins its
 * first two entries with "$".
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.util;

import com.lenovo.leos.cloud.lcp.common.util.JSONUtil;
import com.lenovo.leos.cloud.lcp.common.util.StringUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Field;

import java.util.Collections;
import java.util.List;

public class ContactChecksumUtil {

	public static String computeChecksumString(boolean starred,List<Field> fields){
		return unionCheckSumCode(computeChecksum(starred, fields));
	}
	//检验用
	public static String[] computeChecksum(boolean starred,List<Field> fields){
		String checksumStr = buildBaseChecksumString(fields, starred);
		return ChecksumUtil.computeChecksum(checksumStr);
	}
	
	/**
	 * 计算checksum的基本字符串信息，根据Field
	 */
	private static String buildBaseChecksumString(List<Field> fields,boolean starred){
		// Sorts the caller's list in place, so the text follows Field's natural order rather than
		// the order the fields arrived in.
		Collections.sort(fields);//排序
		StringBuilder sb = new StringBuilder();
		for(Field f : fields){
			String val = f.toString();
			// Group and photo fields, blank text and empty values are all skipped, so adding or
			// changing them never changes the checksum.
			if(Field.MIMETYPE_GROUP.equals(f.mimetype))continue;
			if(Field.MIMETYPE_PHOTO.equals(f.mimetype))continue;
			if(StringUtil.isBlank(val))continue;
			if(JSONUtil.isEmpty(f.value))continue;
			sb.append(f.mimetype).append(":").append(f.flag).append(":");
			if(f.value != null){
				sb.append(f.toString());
			}
			sb.append('\n');
		}
		// The star line is always written, even for an empty field list, so starring or unstarring
		// a contact on its own changes the checksum.
		sb.append("star:").append(starred?"true":"false").append('\n');
		return sb.toString();
	}
	
	public static String unionCheckSumCode(String[] checksum){
		// The array needs at least two entries; for example {"a","b"} becomes "a$b".
		return checksum[0]+"$"+checksum[1];
	}
}
