package com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.CloudAppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.LocalAppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.root.BackupUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.root.ShellUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps installed on the device, loaded once and kept by package name.
 */
public class LocalAppUtils {

	private static final Map<String, LocalAppInfo> appCache = new ConcurrentHashMap<String, LocalAppInfo>();

	private LocalAppUtils() {
	}

	/**
	 * Null when the package is not installed.
	 */
	public static LocalAppInfo tryToLoad(Context context, String packageName) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
			LocalAppInfo app = LocalAppInfo.newAppInfo(context, info);
			appCache.put(packageName, app);
			return app;
		} catch (PackageManager.NameNotFoundException e) {
			appCache.remove(packageName);
			return null;
		}
	}

	public static LocalAppInfo getAppInfoFromCache(Context context, String packageName) {
		LocalAppInfo app = appCache.get(packageName);
		return app != null ? app : tryToLoad(context, packageName);
	}

	public static List<AppInfo> localAppList(Context context, boolean withSystemApps) {
		return localAppList(context, withSystemApps, true);
	}

	/**
	 * The installed apps other than this one, system apps only when asked for; sorted by name when
	 * asked for.
	 */
	public static List<AppInfo> localAppList(Context context, boolean withSystemApps, boolean sorted) {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
			if (info.packageName.equals(context.getPackageName()) || (!withSystemApps && isSystemApp(info))) {
				continue;
			}
			LocalAppInfo app = LocalAppInfo.newAppInfo(context, info);
			appCache.put(info.packageName, app);
			apps.add(app);
		}
		if (sorted) {
			AppUtil.sort(apps);
		}
		return apps;
	}

	/**
	 * True when the package is installed at the given version code or a newer one.
	 */
	public static boolean isAppInstalled(Context context, String packageName, String versionCode) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionCode >= Integer.parseInt(versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/**
	 * The APK of an earlier, finished download of this version, or null.
	 */
	public static File tryLoadDownloadedApp(CloudAppInfo app) {
		File apk = new BackupUtils(ShellUtils.getShellOutputPath()).getApkFile(app.getPackageName());
		return apk.isFile() && apk.length() == app.getSize() ? apk : null;
	}

	public static void recycleAppFileSpace(File apk) {
		apk.delete();
	}

	public static boolean isSystemApp(ApplicationInfo info) {
		return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * The language tag the server names translations with, such as zh-CN.
	 */
	public static String getLanguage(Locale locale) {
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	public static String getDpi() {
		return String.valueOf(Resources.getSystem().getDisplayMetrics().densityDpi);
	}
}
