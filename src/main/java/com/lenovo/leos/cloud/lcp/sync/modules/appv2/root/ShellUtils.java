package com.lenovo.leos.cloud.lcp.sync.modules.appv2.root;

import android.os.Environment;

import java.io.File;

public class ShellUtils {

	private ShellUtils() {
	}

	/**
	 * Where app packages are kept for the root shell and the system installer: a folder on the SD
	 * card, which both can reach. Data archives stay in the app's own folder (BackupUtils).
	 */
	public static String getShellOutputPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "LeSync/app");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
