/*
 * Finds and clears per-module folders under the app's internal files directory. clearBreakFile
 * removes the Photo and app folders and only logs a failure.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.util;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;

/**
 * 断点续传
 *
 */
public class BreakpointFileUtil {

	public static String getBreakFilePath(String module) {
		// The path ends with a separator, so module "Photo" gives "<filesDir>/Photo/", ready for a
		// file name to be appended.
		return ContextUtil.getContext().getFilesDir().getAbsolutePath()
				+ File.separator + module + File.separator;
	}
	
	public static void clearBreakFile(){
		try {
			FileUtil.deleteFile(new File(ContextUtil.getContext()
					.getFilesDir().getAbsolutePath(), "Photo"));
			FileUtil.deleteFile(new File(ContextUtil.getContext()
					.getFilesDir().getAbsolutePath(), "app"));
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
