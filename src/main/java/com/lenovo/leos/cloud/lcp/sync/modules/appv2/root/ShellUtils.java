package com.lenovo.leos.cloud.lcp.sync.modules.appv2.root;

import android.os.Environment;

import java.io.File;

public class ShellUtils {

	private ShellUtils() {
	}

	/**
	 * Where the root shell writes app packages and data archives: a folder on the SD card, which
	 * both the shell and the app can reach.
	 */
	public static String getShellOutputPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "LeSync/app");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
