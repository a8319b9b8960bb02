package com.lenovo.leos.cloud.lcp.sync.modules.appv2.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.lenovo.leos.cloud.lcp.sync.modules.appv2.root.RootUtils;

import java.io.File;
import java.io.IOException;

/**
 * An app whose APK the app can't read itself: the root shell copies it to the cache folder, and
 * the copy stands for it.
 */
public class FileAppInfo extends LocalAppInfo {

	public FileAppInfo(Context context, ApplicationInfo info) throws IOException {
		super(context, readableCopy(context, info));
	}

	private static ApplicationInfo readableCopy(Context context, ApplicationInfo info) throws IOException {
		File copy = new File(context.getCacheDir(), info.packageName + ".apk");
		RootUtils root = RootUtils.getInstance();
		if (!root.runRootCommand("cat '" + info.publicSourceDir + "' > '" + copy.getAbsolutePath() + "'")
				|| !root.runRootCommand("chmod 644 '" + copy.getAbsolutePath() + "'") || copy.length() == 0) {
			throw new IOException("APK not readable: " + info.publicSourceDir);
		}
		ApplicationInfo readable = new ApplicationInfo(info);
		readable.publicSourceDir = copy.getAbsolutePath();
		return readable;
	}
}
