/*
 * Builds and caches, under the class lock, the installed apps that count as new since the saved
 * task time, marks each LOCAL_NEW_APP and sorts them. With no saved time every app counts as new.
 * Otherwise the apk file's modification time is compared before Gingerbread, and the package's
 * lastUpdateTime from Gingerbread on. The cache lasts until clearLocalNewAppsCache drops it.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils;

import android.annotation.SuppressLint;
import android.os.Build;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppStatus;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.LocalAppInfo;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class LocalAppLoader {

	public static final String APP_LAST_TASK_TIME = "APP_LAST_TASK_TIME";
	//cached newly installed local apps.
	private static List<AppInfo> localNewApps = null;

	private LocalAppLoader() {

	}

	public static @SuppressLint("NewApi")
	List<AppInfo> getLocalNewApps() {
		synchronized (LocalAppLoader.class) {
			// Callers get the cached list object itself, so changes one caller makes are seen by
			// later ones.
			if (localNewApps != null) {
				return localNewApps;
			}
			LogUtil.i("localNewAppInfos start:" + System.currentTimeMillis());
			// Filling happens inside the lock, so other callers of this method never see a partly
			// built list.
			localNewApps = new ArrayList<AppInfo>();
			List<AppInfo> appList = getLocalAppList();
			long lastTaskTime = SettingTools.readLong(APP_LAST_TASK_TIME, 0);
			LogUtil.devDebug("AppInfoLoader", "APP_LAST_TASK_TIME:" + lastTaskTime);
			if (lastTaskTime == 0) {
				for (AppInfo local : appList) {
					local.setAppStatus(AppStatus.LOCAL_NEW_APP);
					localNewApps.add(local);
				}
			} else {
				for (AppInfo local : appList) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
						//以apk的lastModified时间来判断新安装程序,这样能保证不会漏掉新安装的程序。						
						String filePath = local.getAppInfo().publicSourceDir;
						File file = new File(filePath);
						long lastModified = file.lastModified();
						if (lastModified > lastTaskTime) {
							local.setAppStatus(AppStatus.LOCAL_NEW_APP);
							localNewApps.add(local);
						}
					} else {
						//在2.3版本上，lastUpdateTime已经是正确的时间??(这个不确定。)需要验证。
						if (((LocalAppInfo) local).getPackageInfo().lastUpdateTime > lastTaskTime) {
							local.setAppStatus(AppStatus.LOCAL_NEW_APP);
							localNewApps.add(local);
						}
					}
				}
			}
			AppUtil.sort(localNewApps);
			LogUtil.i("localNewAppInfos end:" + System.currentTimeMillis());
		}
		return localNewApps;
	}

	public static void clearLocalNewAppsCache() {
		synchronized (LocalAppLoader.class) {
			if (localNewApps != null)
				localNewApps = null;
		}
	}

	public static List<AppInfo> getLocalAppList() {
		return LocalAppUtils.localAppList(ContextUtil.getContext(), false);
	}

	/**
	 * Marks every installed app LOCAL_NEW_APP with no time filter, no cache and no sort.
	 */
	public static List<AppInfo> getLocalAllAppList() {
		List<AppInfo> appList = new ArrayList<AppInfo>();
		List<AppInfo> allApps = getLocalAppList();
		for (AppInfo localAppInfo : allApps) {
			localAppInfo.setAppStatus(AppStatus.LOCAL_NEW_APP);
			appList.add(localAppInfo);
		}
		return appList;
	}

}
