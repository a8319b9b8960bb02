package com.lenovo.leos.cloud.lcp.sync.modules.appv2.model;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * What the local and the cloud copy of an app have in common. Two apps are equal when their
 * package names are.
 */
public abstract class AppInfo implements Parcelable {

	protected String name;
	protected String packageName;
	protected ApplicationInfo appInfo;
	protected Drawable icon;
	protected long size;
	protected AppStatus appStatus;
	protected Long appDataSize;
	protected Long zipedDataSize;
	protected String dataBackupTime;

	public abstract String getVersionName();

	public abstract int getVersionCode();

	public abstract JSONObject asJson();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ApplicationInfo getAppInfo() {
		return appInfo;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public long getSize() {
		return size;
	}

	public AppStatus getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(AppStatus appStatus) {
		this.appStatus = appStatus;
	}

	/**
	 * 0 when unknown.
	 */
	public long getAppDataSize() {
		return appDataSize == null ? 0 : appDataSize;
	}

	public void setAppDataSize(long appDataSize) {
		this.appDataSize = appDataSize;
	}

	public long getZipedAppDataSize() {
		return zipedDataSize == null ? 0 : zipedDataSize;
	}

	public void setZipedAppDataSize(long zipedDataSize) {
		this.zipedDataSize = zipedDataSize;
	}

	public String getDataBackupTime() {
		return dataBackupTime;
	}

	public void setDataBackupTime(String dataBackupTime) {
		this.dataBackupTime = dataBackupTime;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AppInfo && TextUtils.equals(getPackageName(), ((AppInfo) o).getPackageName());
	}

	@Override
	public int hashCode() {
		String pn = getPackageName();
		return pn == null ? 0 : pn.hashCode();
	}
}
