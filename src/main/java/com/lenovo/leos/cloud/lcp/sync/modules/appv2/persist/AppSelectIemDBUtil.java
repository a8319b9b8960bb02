/*
 * Keeps one table of selected apps as a snapshot of either a cloud list or a local list, and
 * rebuilds app model objects from it. Each add method first empties the table and then
 * bulk-inserts converted rows, so the table holds only the rows of the last non-empty list passed
 * in. getAll turns the rows back into local or cloud models, depending on the list type the caller
 * asks for. Every public method logs and swallows exceptions instead of throwing them.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.persist;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppStatus;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.CloudAppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.LocalAppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.Version;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils.LocalAppUtils;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public class AppSelectIemDBUtil {

	/**
	 * Created eagerly. Instance field initializers run before the constructor body, so context is
	 * already set when the constructor builds the DAO from it.
	 */
	private static final AppSelectIemDBUtil single = new AppSelectIemDBUtil();

	private AppSelectItemDao appTaskInfoDao;

	private Context context = ContextUtil.getContext();

	private AppSelectIemDBUtil() {
		appTaskInfoDao = new AppSelectItemDao(context);
	}

	public static AppSelectIemDBUtil getInstance() {
		return single;
	}

	/**
	 * Looks only at the first stored row and returns true when its dataSize is positive. For rows
	 * from a cloud list that field holds the zipped data size, and for local rows it holds the app
	 * data size. An empty table or any exception gives false.
	 */
	public boolean isAppDataTask() {
		boolean ret = false;
		try {
			AppSelectItem ti = appTaskInfoDao.queryByFirst();
			if (ti != null && ti.dataSize > 0) {
				ret = true;
			}
		} catch (Exception e) {
			LogUtil.w(e);
		}
		return ret;
	}

	public void remove(String packageName) {
		try {
			appTaskInfoDao.delete(packageName);
		} catch (Exception e) {
			LogUtil.w(e);
		}
	}

	/**
	 * A null or empty list returns early and leaves the existing rows in place instead of clearing
	 * them.
	 */
	public void addCloudListAndDeleteOld(List<CloudAppInfo> apps) {
		if (apps == null || apps.size() == 0) {
			return;
		}
		try {
			deleteAll();
			List<AppSelectItem> list = new ArrayList<AppSelectItem>();
			for (CloudAppInfo app : apps) {
				list.add(asAppTaskInfo(app));
			}
			appTaskInfoDao.insert(list);
		} catch (Exception e) {
			LogUtil.w(e);
		}
	}

	public void addLocalListAndDeleteOld(List<LocalAppInfo> apps) {
		if (apps == null || apps.size() == 0) {
			return;
		}
		try {
			deleteAll();
			List<AppSelectItem> list = new ArrayList<AppSelectItem>();
			for (LocalAppInfo app : apps) {
				list.add(asAppTaskInfo(app));
			}
			appTaskInfoDao.insert(list);
		} catch (Exception e) {
			LogUtil.w(e);
		}
	}

	/**
	 * listType 1 rebuilds LocalAppInfo objects and any other value rebuilds CloudAppInfo objects.
	 * If an exception occurs, the method returns whatever it collected before the failure, which
	 * may be an empty list.
	 */
	public List<AppInfo> getAll(int listType) {
		List<AppInfo> list = new ArrayList<AppInfo>();
		try {
			List<AppSelectItem> appTaskInfos = appTaskInfoDao.queryAll();
			if (appTaskInfos != null && appTaskInfos.size() > 0) {
				for (AppSelectItem appTageInfo : appTaskInfos) {
					AppInfo appinfo = null;
					if (listType == 1) {
						appinfo = getLocalAppInfo(appTageInfo);
					} else {
						appinfo = getCloudApp(appTageInfo);
					}
					if (appinfo != null) {
						list.add(appinfo);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.w(e);
		}
		return list;
	}

	private void deleteAll() {
		try {
			appTaskInfoDao.deleteAll();
		} catch (Exception e) {
			LogUtil.w(e);
		}
	}

	/**
	 * Stores the status as its numeric value so that getLocalAppInfo can map it back through its
	 * switch.
	 */
	private AppSelectItem asAppTaskInfo(LocalAppInfo app) {
		AppSelectItem appTaskInfo = new AppSelectItem();
		appTaskInfo.packageName = app.getPackageName();
		appTaskInfo.appStatus = app.getAppStatus().value();
		appTaskInfo.dataBackupTime = app.getDataBackupTime();
		appTaskInfo.dataSize = app.getAppDataSize();
		appTaskInfo.excludeDataDir = app.getExcludeDataDir();
		appTaskInfo.dataDir = app.getDataDir();
		appTaskInfo.appName = app.getName();
		appTaskInfo.checkSum = app.getPKMD5();
		return appTaskInfo;
	}

	/**
	 * Cloud rows reuse dataSize for the zipped size and keep the unzipped size in realsize.
	 * checkSum, size, time and the version fields come from the nested Version, so getCloudApp can
	 * rebuild that object field by field.
	 */
	private AppSelectItem asAppTaskInfo(CloudAppInfo app) {
		AppSelectItem item = new AppSelectItem();
		item.packageName = app.getPackageName();
		item.appName = app.getName();
		item.iconUrl = app.getIconUrl();
		item.dataUrl = app.getDataurl();
		item.realsize = app.getAppDataSize();
		item.dataSize = app.getZipedAppDataSize();
		item.backup = app.getVersion().isBackup();
		item.checkSum = app.getVersion().getMd5();
		item.size = app.getVersion().getSize();
		item.time = app.getVersion().getTime();
		item.url = app.getVersion().getUrl();
		item.match = app.getVersion().getMatch();
		item.versionCode = app.getVersion().getVersionCode();
		item.versionName = app.getVersion().getVersionName();
		return item;
	}

	/**
	 * Prefers the cached local app for the package. When there is none, it falls back to a new
	 * object that carries only the package, name and checksum from the row. In both cases the data
	 * fields and the status from the row are then set on it, so the method never returns null.
	 */
	private LocalAppInfo getLocalAppInfo(AppSelectItem appSelectItem) {
		LocalAppInfo appInfo = LocalAppUtils.getAppInfoFromCache(context,
				appSelectItem.packageName);
		if (appInfo == null) {
			appInfo = new LocalAppInfo();
			appInfo.setPackageName(appSelectItem.packageName);
			appInfo.setName(appSelectItem.appName);
			appInfo.setPKMD5(appSelectItem.checkSum);
		}
		appInfo.setDataDir(appSelectItem.dataDir);
		appInfo.setExcludeDataDir(appSelectItem.excludeDataDir);
		appInfo.setDataBackupTime(appSelectItem.dataBackupTime);
		appInfo.setAppDataSize(appSelectItem.dataSize);
		// Reverses the numeric status stored by asAppTaskInfo: a stored 2 becomes NEW_VERSION and
		// -1 becomes NOT_EXISTS. A value outside these cases leaves whatever status the object
		// already had.
		switch (appSelectItem.appStatus) {
		case 0:
			appInfo.setAppStatus(AppStatus.EXISTS);
			break;
		case 1:
			appInfo.setAppStatus(AppStatus.BACKUPED);
			break;
		case 2:
			appInfo.setAppStatus(AppStatus.NEW_VERSION);
			break;
		case 3:
			appInfo.setAppStatus(AppStatus.NOT_INSTALL);
			break;
		case 4:
			appInfo.setAppStatus(AppStatus.INSTALLED);
			break;
		case 5:
			appInfo.setAppStatus(AppStatus.NOT_COMPATIBLE);
			break;
		case 6:
			appInfo.setAppStatus(AppStatus.LOCAL_NOT_INSTALL);
			break;
		case 7:
			appInfo.setAppStatus(AppStatus.NOT_COMPATIBLE_NEW);
			break;
		case 8:
			appInfo.setAppStatus(AppStatus.LOCAL_NEW_APP);
			break;
		case 9:
			appInfo.setAppStatus(AppStatus.CLOUD_RECOMMEND_APP);
			break;
		case -1:
			appInfo.setAppStatus(AppStatus.NOT_EXISTS);
			break;
		}
		return appInfo;
	}

	/**
	 * Builds a fresh object from the row alone, without looking up installed state.
	 */
	private CloudAppInfo getCloudApp(AppSelectItem app) {
		CloudAppInfo cloudApp = new CloudAppInfo();
		cloudApp.setPackageName(app.packageName);
		cloudApp.setName(app.appName);
		cloudApp.setIconUrl(app.iconUrl);
		cloudApp.setDataurl(app.dataUrl);
		cloudApp.setAppDataSize(app.realsize);
		cloudApp.setZipedAppDataSize(app.dataSize);

		Version version = new Version();

		version.setBackup(app.backup);
		version.setMd5(app.checkSum);
		version.setSize(app.size);
		version.setTime(app.time);
		version.setUrl(app.url);
		version.setMatch(app.match);
		version.setVersionCode(app.versionCode);
		version.setVersionName(app.versionName);
		cloudApp.setVersion(version);
		return cloudApp;
	}

}
