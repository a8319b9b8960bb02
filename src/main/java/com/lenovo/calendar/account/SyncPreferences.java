/*
 * Keeps the auto-sync flag in the private "sync_name" preferences under the key
 * "auto_sync_status". It also maps the exceptions thrown when starting a sync to integer codes,
 * and checks whether any activity handles the cloud sync-setting action.
 */
package com.lenovo.calendar.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.sync.exception.DuplicateTaskException;
import com.lenovo.leos.cloud.lcp.sync.exception.UnSupportedTaskTypeException;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.CalendarAutoSyncController;

import java.util.List;

public final class SyncPreferences {

	private static String prefsName = "sync_name";
	private static String autoSyncKey = "auto_sync_status";

	protected static boolean isAutoSyncOn(Context context) {
		SharedPreferences mSetting = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);

		// Returns false when the flag has never been saved.
		return mSetting.getBoolean(autoSyncKey, false);
	}

	protected static boolean saveAutoSync(Context context, boolean isAutoSync) {
		SharedPreferences mSetting = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSetting.edit();
		editor.putBoolean(autoSyncKey, isAutoSync);
		// commit writes synchronously and returns false if the write failed. The caller uses this
		// result to decide whether to update the sync controller.
		return editor.commit();
	}

	/**
	 * Returns 0 when doSync returns normally, 1 for an unsupported task type, 2 for a duplicate
	 * task, and 3 for any other exception, whose stack trace is printed. The specific catches must
	 * stay ahead of the general Exception catch, or they would never be reached.
	 */
	protected static int runSync(ProgressListener syncListener) {
		int ret = 0;
		try {
			CalendarAutoSyncController.doSync(syncListener);
		} catch (UnSupportedTaskTypeException e) {
			ret = 1;
			// ignore not support type exception
		} catch (DuplicateTaskException e) {
			ret = 2;
		} catch (Exception e) {
			e.printStackTrace();
			ret = 3;
		}
		return ret;
	}
	
	public static boolean isSyncSettingAvailable(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent showCloundIntent = new Intent("com.lenovo.leos.cloud.sync.intent.action.SYNC_SETTING");
		List<ResolveInfo> list = pm.queryIntentActivities(showCloundIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// MATCH_DEFAULT_ONLY keeps only activities that accept implicit intents, the way
		// startActivity resolves them. A true result therefore means the action can be launched.
		return list.size() > 0;
	}

}
