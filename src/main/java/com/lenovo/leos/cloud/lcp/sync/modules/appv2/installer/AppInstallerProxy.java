package com.lenovo.leos.cloud.lcp.sync.modules.appv2.installer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.root.RootUtils;

import java.io.File;
import java.io.IOException;

/**
 * Installs and removes apps: silently through the package manager command of the root shell, or
 * by handing the APK to the system installer.
 */
public class AppInstallerProxy {

	public static final int INSTALL_OK = 1;
	public static final int INSTALL_FAILED = -1;
	public static final int INSTALL_BY_SYSTEM = 0;

	public int slientInstallApk(Context context, File apk) {
		try {
			if (RootUtils.getInstance().isRooted()
					&& RootUtils.getInstance().runRootCommand("pm install -r '" + apk.getAbsolutePath() + "'")) {
				return INSTALL_OK;
			}
		} catch (IOException e) {
			LogUtil.w(e);
		}
		return INSTALL_FAILED;
	}

	public int systemInstallApk(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return INSTALL_BY_SYSTEM;
	}

	public boolean tryUnInstall(Context context, String packageName) throws IOException {
		return RootUtils.getInstance().isRooted() && RootUtils.getInstance().runRootCommand("pm uninstall " + packageName);
	}
}
