package com.lenovo.leos.cloud.lcp.sync.modules.appv2.root;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.LocalAppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils.AppUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.IOException;

/**
 * Packs an app's data folder into an archive, and unpacks it back, with the root shell and the
 * busybox copied to the app's files folder. An app's files are named after its package: its APK
 * in the storage folder, its data archives in the app's own files folder, out of other apps' reach.
 */
public class BackupUtils {

	private final String storage;
	private final File dataStorage = new File(ContextUtil.getContext().getFilesDir(), "LeSync/app");
	private volatile boolean aborted;

	public BackupUtils(String storage) {
		this.storage = storage;
		new File(storage).mkdirs();
		dataStorage.mkdirs();
	}

	public void abort() {
		aborted = true;
		ShellInterface shell = RootUtils.getInstance().getShell();
		if (shell != null) {
			shell.abort();
		}
	}

	public File getApkFile(String packageName) {
		return new File(storage, packageName + ".apk");
	}

	/**
	 * The archive a restore downloads and unpacks.
	 */
	public File getDataFile(String packageName) {
		return new File(dataStorage, packageName + ".tgz");
	}

	/**
	 * The archive a backup packs, named after its backup time.
	 */
	public File getDataFile(String packageName, String time) {
		return new File(dataStorage, packageName + "_" + time + ".tgz");
	}

	public File getFailedDataFile(AppInfo app) {
		return new File(dataStorage, app.getPackageName() + ".failed.tgz");
	}

	private static String busybox() {
		return ContextUtil.getContext().getFilesDir() + "/busybox";
	}

	private static String quote(String path) {
		return "'" + path.replace("'", "'\\''") + "'";
	}

	/**
	 * Packs the app's data folder, leaving out the folders the server named as excluded and the
	 * cache.
	 */
	public boolean backupDataToSD(LocalAppInfo app, String time) throws IOException {
		ApplicationInfo info = app.getAppInfo();
		if (aborted || info == null || TextUtils.isEmpty(info.dataDir)) {
			return false;
		}
		final StringBuilder excludes = new StringBuilder(" --exclude=./cache");
		if (!TextUtils.isEmpty(app.getExcludeDataDir())) {
			AppUtil.traverseValidatedDataDir(app.getExcludeDataDir(), new AppUtil.Visitor() {
				@Override
				public void visit(String dir) {
					excludes.append(" --exclude=").append(quote("./" + dir));
				}
			});
		}
		return RootUtils.getInstance().runRootCommand(busybox() + " tar -czf "
				+ quote(getDataFile(app.getPackageName(), time).getAbsolutePath()) + excludes + " -C "
				+ quote(info.dataDir) + " .");
	}

	public boolean restoreDataFromSD(String packageName, int uid) throws IOException {
		try {
			ApplicationInfo info = ContextUtil.getContext().getPackageManager().getApplicationInfo(packageName, 0);
			return unpack(getDataFile(packageName), info.dataDir, uid);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean restoreDataFromSD(LocalAppInfo app, File dataFile, int uid) throws IOException {
		ApplicationInfo info = app.getAppInfo();
		return info != null && unpack(dataFile, info.dataDir, uid);
	}

	private boolean unpack(File dataFile, String dataDir, int uid) throws IOException {
		if (aborted || !dataFile.isFile() || TextUtils.isEmpty(dataDir)) {
			return false;
		}
		RootUtils root = RootUtils.getInstance();
		return root.runRootCommand(busybox() + " tar -xzf " + quote(dataFile.getAbsolutePath()) + " -C " + quote(dataDir))
				&& root.runRootCommand(busybox() + " chown -R " + uid + ":" + uid + " " + quote(dataDir));
	}

	public void recycleDataFile(AppInfo app, File dataFile) {
		dataFile.delete();
	}
}
