package com.lenovo.leos.cloud.lcp.sync.modules.mms.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs a message's files into one zip and unpacks it into a folder.
 */
public class ZipManager {

	public void zip(Map<String, byte[]> entries, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				out.putNextEntry(new ZipEntry(entry.getKey()));
				out.write(entry.getValue());
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}

	public void releaseZipToFile(String zipPath, String dirPath) throws IOException {
		File dir = new File(dirPath);
		dir.mkdirs();
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(dir, new File(entry.getName()).getName());
				OutputStream out = new FileOutputStream(file);
				try {
					copy(in, out);
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}

	public static byte[] read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
