/*
 * Helpers for the Wi-Fi config sync: a cached package name, timestamp comparison with a
 * three-second tolerance, and setting a file's modification time, falling back to root touch
 * commands. WifiConfPreference stores the last sync time and version in SharedPreferences whose
 * file name and keys both carry the package name as a prefix. WifiConfSysSettings keeps one static
 * LCPSettings connection: open() must come before the getters and setters and close() after them,
 * and without a connection the getters return false and the setters do nothing.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.root.RootUtils;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class Misc {
	/**
	 * Cached after the first non-empty lookup; it stays null while no context is available.
	 */
	static String packageName = null;

	public static String packageName() {
		if (TextUtils.isEmpty(packageName)) {
			Context context = ContextUtil.getContext();
			if (context != null) {
				packageName = context.getPackageName();
			}
		}
		return packageName;
	}

	/**
	 * Both times are truncated to seconds before comparing: 10000 and 13999 give 10 and 13, a
	 * difference of -3, so the result is 0; 10000 and 14000 give -4, so the result is -1.
	 */
	public static int timeCompare(long l1, long l2) {
		long l1Sec = l1 / 1000;
		long l2Sec = l2 / 1000;
		long diff = l1Sec-l2Sec;
		int result = 0;
		if (-3L <= diff && diff <= 3L) {
			result = 0;
		} else if (diff < -3L) {
			result = -1;
		} else if (diff > 3L) {
			result = 1;
		}

		return result;
	}

	/**
	 * A missing file is left alone; each step below runs only when the one before it did not leave
	 * the file's time within the timeCompare tolerance.
	 */
	public static void changeLastModifyTime(String fileName, long lastModify) {

		boolean setReady = false;
		File cache = new File(fileName);
		if (cache.exists()) {
			// 路径加引号，防止被shell解析
			String quotedPath = "'" + fileName.replace("'", "'\\''") + "'";
			boolean res = cache.setLastModified(lastModify);
			// A true return is not trusted on its own: the time is read back and compared with
			// tolerance, because the file system may store it differently.
			if (res && timeCompare(lastModify, cache.lastModified()) == 0) {
				setReady = true;
			}

			if (!setReady) {
				Date date = new Date(lastModify);

				// Formats the target time in local time as yyyyMMdd.HHmmss for the first touch
				// attempt.
				String lastModifyStr = DateFormat.format("yyyyMMdd.HHmmss",date)
						.toString();
				try {
					RootUtils.getInstance().runRootCommand(
							"touch  -t " + lastModifyStr + "  " + quotedPath);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (timeCompare(lastModify, cache.lastModified()) == 0) {
					setReady = true;
				}

			}
			if (!setReady) {
				try {
					// The last attempt passes the time as whole seconds and is not rechecked;
					// errors from both root commands are only printed.
					RootUtils.getInstance().runRootCommand(
							"touch  -t " + lastModify / 1000 + "  " + quotedPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public static class WifiConfPreference {
		public static long lastSyncTime() {
			// Returns 0 when nothing was saved or the preferences cannot be read.
			return read("persistedTimeStamp", 0L);
		}

		public static void newLastSyncTime(long t) {
			save("persistedTimeStamp", t);
		}
		public static int lastSyncVersion(){
			return readInt("confVersion",0);
		}
		public static void newLastSyncVersion(int val){
			save("confVersion",val);
		}
		public static void cleanAllPref() {
			remove("persistedTimeStamp");
			remove("confVersion");
		}

		/**
		 * The file name is the package name plus ".wifi_preference"; the helpers below also prefix
		 * each key, so "confVersion" is stored as "<package>.confVersion".
		 */
		static SharedPreferences getPreference() throws PackageManager.NameNotFoundException {
			Context context = ContextUtil.getContext();

			String prefName = new StringBuilder().append(packageName())
					.append(".").append("wifi_preference").toString();
			return context.getSharedPreferences(prefName,
					Context.MODE_PRIVATE);
		}

		/**
		 * commit writes synchronously; any exception is logged at debug level and dropped, so
		 * callers cannot tell whether the value was saved.
		 */
		static void save(String key, int value) {
			try {
				String k = new StringBuilder().append(packageName())
						.append(".").append(key).toString();
				SharedPreferences.Editor editor = getPreference().edit();
				editor.putInt(k, value);
				editor.commit();
			} catch (Exception e) {
				LogUtil.d("WIFICONF",
						"Unexcepted Exception in method save int:" + key);
			}
		}
		/**
		 * Returns the default on any exception, including a value stored under the same key with
		 * another type.
		 */
		static int readInt(String key, int defVal) {
			int retVal = defVal;
			try {
				String k = new StringBuilder().append(packageName())
						.append(".").append(key).toString();
				retVal = getPreference().getInt(k, defVal);
			} catch (Exception e) {
				LogUtil.d("WIFICONF",
						"Unexcepted Exception in method readint:" + key);
			}
			return retVal;
		}
		static void save(String key, long value) {
			try {
				String k = new StringBuilder().append(packageName())
						.append(".").append(key).toString();
				SharedPreferences.Editor editor = getPreference().edit();
				editor.putLong(k, value);
				editor.commit();
			} catch (Exception e) {
				LogUtil.d("WIFICONF",
						"Unexcepted Exception in method save int:" + key);
			}
		}

		static long read(String key, long defVal) {
			long retVal = defVal;
			try {
				String k = new StringBuilder().append(packageName())
						.append(".").append(key).toString();
				retVal = getPreference().getLong(k, defVal);
			} catch (Exception e) {
				LogUtil.d("WIFICONF",
						"Unexcepted Exception in method readint:" + key);
			}
			return retVal;
		}

		static void remove(String key) {
			try {
				String k = new StringBuilder().append(packageName())
						.append(".").append(key).toString();
				SharedPreferences.Editor editor = getPreference().edit();
				editor.remove(k);
				editor.commit();
			} catch (Exception e) {
				LogUtil.d("WIFICONF",
						"Unexcepted Exception in method save int:" + key);
			}

		}
	}
	public static class WifiConfSysSettings {
		/**
		 * Shared by all the static methods below; it stays null until open succeeds.
		 */
		static WifiConfDeputy.LCPSettings lcpSettings = null;

		/**
		 * Returns whether a connection is held; a failed connect is logged instead of thrown.
		 */
		public static boolean open() {
			try {
				lcpSettings = WifiConfDeputy.LCPSettings.connect();
			} catch (Exception e) {
				LogUtil.w(e);
			}
			return lcpSettings != null;
		}

		public static void close() {
			if (lcpSettings != null ) {
				lcpSettings.close();
			}

		}

		public static boolean wifiScanAlwaysEnabled() {
			if (lcpSettings != null ) {
				try {
					return lcpSettings.getWifiScanAlwaysEnabled();
				} catch (Exception e) {
					LogUtil.w(e);
				}
			}
			return false;
		}

		public static void wifiScanAlwaysEnabled(boolean en) {
			if (lcpSettings != null ) {
				try {
					lcpSettings.setWifiScanAlwaysEnabled(en);
				} catch (Exception e) {
					LogUtil.w(e);
				}
			}
		}

		public static void prepareDeputy() {
			WifiConfDeputy.prepareDeputy();
		}

		public static boolean wifiOn() {
			if (lcpSettings != null ) {
				try {
					return lcpSettings.getWifiOn();
				} catch (Exception e) {
					LogUtil.w(e);
				}
			}
			return false;
		}

		public static void wifiOn(boolean en) {
			if (lcpSettings != null ) {
				try {
					lcpSettings.setWifiOn(en);
				} catch (Exception e) {
					LogUtil.w(e);
				}
			}
		}
	}
}
