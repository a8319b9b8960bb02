package com.lenovo.leos.cloud.lcp.sync.modules.settings.pack;

import com.lenovo.leos.cloud.lcp.common.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the entries of a downloaded settings package.
 */
public class SettingPackageFileReader {

	private final String packageFilePath;
	private ZipFile zip;

	public SettingPackageFileReader(String packageFilePath) throws IOException {
		this.packageFilePath = packageFilePath;
		zip = new ZipFile(packageFilePath);
	}

	/**
	 * Null when the package has no such entry.
	 */
	public byte[] getEntry(String name) throws IOException {
		ZipEntry entry = zip.getEntry(name);
		if (entry == null) {
			return null;
		}
		InputStream in = zip.getInputStream(entry);
		try {
			return IOUtil.readBytes(in);
		} finally {
			IOUtil.close(in);
		}
	}

	public void close() {
		if (zip != null) {
			try {
				zip.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			zip = null;
		}
	}

	public void removePackageFile() {
		new File(packageFilePath).delete();
	}
}
