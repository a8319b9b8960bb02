package com.lenovo.leos.cloud.lcp.sync.modules.settings.pack;

import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;

public class SettingFileUtil {

	private SettingFileUtil() {
	}

	/**
	 * The one place the settings package is built and unpacked: setting.zip in the app's cache.
	 */
	public static String getPackageFilePath() {
		return new File(ContextUtil.getContext().getCacheDir(), "setting.zip").getAbsolutePath();
	}
}
