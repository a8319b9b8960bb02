package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util;

import android.content.ContentValues;

import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.SmsDaoV2;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.Set;

/**
 * After a restore, marks the restored conversations seen, so the host raises no notification for
 * messages that were read before.
 */
public final class SmsRestoreProcessor {
	public interface Callback {
		void progress(int step, int total);

		boolean isCancelled();
	}

	private SmsRestoreProcessor() {
	}

	public static void processAfterRestore(Set<String> addresses, Callback callback) {
		ContentValues values = new ContentValues();
		values.put("seen", 1);
		int total = addresses.size();
		int step = 0;
		for (String address : addresses) {
			if (callback.isCancelled()) {
				return;
			}
			ContextUtil.getContext().getContentResolver().update(SmsDaoV2.SMS_URI, values, "address=? and read=1",
					new String[] { address });
			callback.progress(++step, total);
		}
	}
}
