/*
 * Commits batches of contacts-provider operations and stores the last server version seen.
 * commitOperations sends the pending list to the ContactsContract authority in one applyBatch
 * call, logs any failure and rethrows it as ClientDbException, and empties the list in every case.
 * The version pair writes and reads a long under one settings key.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public final class ContactDButil {
	public static final int DB_COMMIT_SIZE = 50;
	
	private ContactDButil() {
	}

	public static ContentProviderResult[] commitOperations(
			List<ContentProviderOperation> ops) throws ClientDbException {
		// Uses the application-wide context from ContextUtil.
		return commitOperations(ContextUtil.getContext(), ops);
	}

	public static ContentProviderResult[] commitOperations(Context context,
			List<ContentProviderOperation> ops) throws ClientDbException {
		ContentProviderResult[] result = null;
		try {
			// The list is copied into a new ArrayList because applyBatch takes an ArrayList.
			result = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, new ArrayList<ContentProviderOperation>(ops));
		} catch (RemoteException e) {
			LogUtil.e(e);
			throw new ClientDbException(e);
		} catch (OperationApplicationException e) {// Apply操作异常
			LogUtil.e(e);
			throw new ClientDbException(e);
		} catch (Exception e) {
			LogUtil.e(e);
			throw new ClientDbException(e);
		} finally {
			// Because the list is cleared in finally, the caller can reuse it for the next batch,
			// but after a failure the queued operations are gone and must be rebuilt.
			ops.clear(); // 不论成败，都清理记录
		}
		return result;
	}

	public static void writeLastServerVersion(Context context, long version) {
		// Must use the same key as readLastServerVersion; if one key changes, the other must
		// change with it.
		SettingTools.saveLong("CONTACT_LAST_SYNC_SERVER_VERSION2", version);
	}

	public static long readLastServerVersion() {
		// Returns 0 when no version has been saved yet.
		return SettingTools.readLong("CONTACT_LAST_SYNC_SERVER_VERSION2", 0);
	}
}
