package com.lenovo.leos.cloud.lcp.sync.modules.appv2.dao;

import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppDataPathDbInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;

import java.util.List;
import java.util.Map;

/**
 * The table of app data paths the server hands out (v3/appdatadir).
 */
public interface AppDataPathDBDao {

	void insert(AppDataPathDbInfo app);

	void insert(List<AppDataPathDbInfo> apps);

	void deleteByList(List<AppInfo> apps);

	void deleteByPackageName(String[] packageNames);

	void deleteByPackageName(String packageName);

	void deleteAll();

	Map<String, String> getPackageDataPath(String[] packageNames);

	String getPackageDataPath(String packageName);

	Map<String, String> getPackageDataPath(List<AppInfo> apps);

	String getPackageDataPath(AppInfo app);

	Map<String, AppDataPathDbInfo> getAppDataPathDbInfo(String[] packageNames);

	AppDataPathDbInfo getAppDataPathDbInfo(String packageName);

	Map<String, AppDataPathDbInfo> getAppDataPathDbInfo(List<AppInfo> apps);

	AppDataPathDbInfo getAppDataPathDbInfo(AppInfo app);
}
