package com.lenovo.leos.cloud.lcp.common.util;

import android.os.Environment;

import java.io.File;

/**
 * The device's shared storage: where it is and how much room is left on it.
 */
public final class ExternalStorage {

	private ExternalStorage() {
	}

	public static String getStorageRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * The mounted system storage, or null when there is none.
	 */
	public static String getSystemDefaultStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? getStorageRootPath() : null;
	}

	/**
	 * Bytes free on the storage that holds path.
	 */
	public static long getStorageSize(String path) {
		return new File(path).getUsableSpace();
	}

	/**
	 * Kilobytes free on the storage that holds file.
	 */
	public static long getSystemAvailableSize(File file) {
		File existing = file;
		while (existing != null && !existing.exists()) {
			existing = existing.getParentFile();
		}
		return existing == null ? 0 : existing.getUsableSpace() / 1024;
	}

	/**
	 * The device has one shared storage, so it is the biggest.
	 */
	public static String getBiggestStorageRootPath() {
		return getStorageRootPath();
	}

	public static long getBiggestStorageAvailableSpace() {
		return getStorageSize(getBiggestStorageRootPath());
	}
}
