/*
 * Holds the app selection in one static list shared by the whole process; callers read copies and
 * replace or shrink the list through these static methods.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.util;

import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppChooserUtils {

	private static List<AppInfo> appList = new ArrayList<AppInfo>();
	
	private AppChooserUtils() {
		
	}
	
	/**
	 * Returns a new list, so changes the caller makes do not reach the shared selection.
	 */
	public static List<AppInfo> getAppList() {
		List<AppInfo> list = new ArrayList<AppInfo>();
		if(appList!=null && appList.size()>0) {
			list.addAll(appList);
		}
		return list;
	}
	
	/**
	 * Copies the given elements in after clearing; null just empties the selection.
	 */
	public static void setAppList(List<AppInfo> appList) {
		AppChooserUtils.appList.clear();
		if(appList!=null) {
			AppChooserUtils.appList.addAll(appList);
		}
	}
	
	public static AppInfo getAppInfoByPosition(int position) {
		if(appList != null && position<appList.size()){
			return appList.get(position);
		}else {
			return null;
		}
	}
	
	public static int getAppCount() {
		return appList ==null ? 0 : appList.size();
		
	}
	
	/**
	 * Removes the first element equal to the argument, if any.
	 */
	public static void removeApp(AppInfo appInfo){
		if(appList!=null){
			appList.remove(appInfo);
		}
	}
	
	
	
}
