package com.lenovo.leos.cloud.lcp.sync.modules.appv2.persist;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.lenovo.leos.cloud.lcp.sync.modules.common.persist.DBModel;

/**
 * An app of the running or last app task, kept so an interrupted task can resume.
 */
@Table(name = "app_select_item")
public class AppSelectItem extends DBModel<AppSelectItem> {

	@Column(name = "package_name")
	public String packageName;
	@Column(name = "app_name")
	public String appName;
	@Column(name = "check_sum")
	public String checkSum;
	@Column(name = "data_dir")
	public String dataDir;
	@Column(name = "exclude_data_dir")
	public String excludeDataDir;
	@Column(name = "icon_url")
	public String iconUrl;
	@Column(name = "data_url")
	public String dataUrl;
	@Column(name = "url")
	public String url;
	@Column(name = "version_name")
	public String versionName;
	@Column(name = "app_status")
	public int appStatus;
	@Column(name = "match")
	public int match;
	@Column(name = "version_code")
	public int versionCode;
	@Column(name = "data_size")
	public long dataSize;
	@Column(name = "real_size")
	public long realsize;
	@Column(name = "size")
	public long size;
	@Column(name = "time")
	public long time;
	@Column(name = "backup")
	public boolean backup;
	@Column(name = "data_backup_time")
	public String dataBackupTime;

	@Override
	public AppSelectItem clone() {
		AppSelectItem item = new AppSelectItem();
		item.packageName = packageName;
		item.appName = appName;
		item.checkSum = checkSum;
		item.dataDir = dataDir;
		item.excludeDataDir = excludeDataDir;
		item.iconUrl = iconUrl;
		item.dataUrl = dataUrl;
		item.url = url;
		item.versionName = versionName;
		item.appStatus = appStatus;
		item.match = match;
		item.versionCode = versionCode;
		item.dataSize = dataSize;
		item.realsize = realsize;
		item.size = size;
		item.time = time;
		item.backup = backup;
		item.dataBackupTime = dataBackupTime;
		return item;
	}
}
