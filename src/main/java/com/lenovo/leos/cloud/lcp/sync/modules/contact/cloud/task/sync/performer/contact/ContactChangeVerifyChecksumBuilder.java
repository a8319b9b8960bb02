/*
 * Computes a contact checksum from its data fields and starred flag, leaving out group membership
 * and photo fields. The fields are sorted, so the result does not depend on the order they were
 * loaded in. Each remaining field becomes a "mimetype:flag:value" line, and a closing "star:true"
 * or "star:false" line is added before the string is handed to ChecksumUtil.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact;

import com.lenovo.leos.cloud.lcp.common.util.JSONUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.Task;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Field;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ChecksumUtil;

import java.util.Collections;
import java.util.List;

public class ContactChangeVerifyChecksumBuilder extends ContactChecksumBuilder {

	public ContactChangeVerifyChecksumBuilder(Task parentTask) {
		super(parentTask);
	}

	@Override
	public String[] computeChecksum(RawContact rawContact, List<Field> fields) {
		return computeBaseChecksum(rawContact, fields);
	}

	private String[] computeBaseChecksum(RawContact rawContact,List<Field> fields) {
		final String checksumStr = buildBaseChecksumString(fields,rawContact.starred == 1);
		return ChecksumUtil.computeChecksum(checksumStr);
	}

	private String buildBaseChecksumString(List<Field> fields,boolean starred) {
		// The caller's list is sorted in place by Field's natural ordering.
		Collections.sort(fields);
		final StringBuilder sb = new StringBuilder();
		for (Field f : fields) {
			final String val = f.toString();
			// Fields whose text is blank or whose value is empty add nothing, so an empty field
			// and a missing field give the same checksum.
			if (!Field.MIMETYPE_GROUP.equals(f.mimetype) && !Field.MIMETYPE_PHOTO.equals(f.mimetype) && !isBlank(val) && !JSONUtil.isEmpty(f.value)) {
				sb.append(f.mimetype).append(":").append(f.flag).append(":");
				if (f.value != null) {
					sb.append(f.toString());
				}
				sb.append('\n');
			}
		}
		// With no qualifying fields, the string is just "star:false\n" or "star:true\n".
		sb.append("star:").append(starred ? "true" : "false").append('\n');
		return sb.toString();
	}
}
