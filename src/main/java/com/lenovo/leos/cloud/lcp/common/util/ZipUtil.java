package com.lenovo.leos.cloud.lcp.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the log folder and deletes folders.
 */
public final class ZipUtil {

	private ZipUtil() {
	}

	public static void delFolder(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					delFolder(f.getAbsolutePath());
				} else {
					f.delete();
				}
			}
		}
		dir.delete();
	}

	/**
	 * Puts the files of srcDir (not its sub-folders) into a new zip file.
	 */
	public static void createZip(String srcDir, String zipPath) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			File[] files = new File(srcDir).listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile() && !f.getAbsolutePath().equals(new File(zipPath).getAbsolutePath())) {
						zip.putNextEntry(new ZipEntry(f.getName()));
						FileInputStream in = new FileInputStream(f);
						try {
							byte[] buf = new byte[8192];
							int n;
							while ((n = in.read(buf)) != -1) {
								zip.write(buf, 0, n);
							}
						} finally {
							in.close();
						}
						zip.closeEntry();
					}
				}
			}
		} finally {
			zip.close();
		}
	}
}
