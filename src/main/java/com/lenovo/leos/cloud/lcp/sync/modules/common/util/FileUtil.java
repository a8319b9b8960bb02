package com.lenovo.leos.cloud.lcp.sync.modules.common.util;

import java.io.File;

/**
 * File helpers of the task modules.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * Deletes a file or a folder with all it holds.
	 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}
}
