/*
 * Plain holder for one call-log row. A comparator orders rows by number, and a uid built from the
 * number, the time in seconds and the type identifies a call.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calllog.dao.po;

import android.provider.CallLog.Calls;

import java.io.Serializable;
import java.util.Comparator;

public class Calllog {

	public int id;
	public long clientId;
	public String number;
	/**
	 * Boxed, so uid unboxes it when dividing.
	 */
	public Long date;
	public int type;
	public String contentType;
	public long duration;
	public int isNew;
	public int isRead;
	public String cachedName;
	public String defaultSortOrder;
	public int cachedNumberType;
	public String cachedNumberLabel;
	/**
	 * Starts as the platform's allowed presentation until a caller assigns another value.
	 */
	public int presentation = Calls.PRESENTATION_ALLOWED;

	public static class CalllogComparator implements Serializable,
			Comparator<Calllog> {
		private static final long serialVersionUID = -5082909758223074149L;

		@Override
		public int compare(Calllog lhs, Calllog rhs) {
			// Calllog does not override equals, so this shortcut only matches the same instance or
			// two nulls.
			if ((lhs == null && rhs == null)
					|| (lhs != null && rhs != null && lhs.equals(rhs))) {
				return 0;
			}
			// Nulls sort after non-null rows, and a null number compares as an empty string.
			if (rhs == null) {
				return -1;
			} else if (lhs == null) {
				return 1;
			}

			String left = lhs.number == null ? "" : lhs.number;
			String right = rhs.number == null ? "" : rhs.number;

			return left.compareTo(right);
		}
	};

	@Override
	public String toString() {
		StringBuilder t = new StringBuilder();
		t.append("_id:").append(id);
		t.append("client_id:").append(clientId).append(',');
		t.append("type:").append(type).append(",");
		t.append("number:").append(number).append(',');
		t.append("date:").append(date).append(',');
		t.append("is_read:").append(isRead).append(',');
		t.append("cached_name:").append(cachedName).append(',');
		t.append("duration:").append(duration).append(',');
		t.append("is_new:").append(isNew).append(',');
		t.append("default_sort_rder:").append(defaultSortOrder).append(',');
		t.append("content_type:").append(contentType).append(',');
		t.append("cached_number_type:").append(cachedNumberType).append(',');
		t.append("cached_number_label").append(cachedNumberLabel);
		return t.toString();
	}

	public String uid() {
		StringBuilder uidBuilder = new StringBuilder();
		if (number != null) {
			for (int i = 0, length = number.length(); i < length; i++) {
				char c = number.charAt(i);
				if (c != ' ')
					uidBuilder.append(c);
			}
		}

		// Spaces are removed and milliseconds are truncated to seconds. For example, number "138
		// 0013", date 1700000000123 and type 2 give "138001317000000002".
		uidBuilder.append(date / 1000).append(type);
		return uidBuilder.toString();
	}

}
