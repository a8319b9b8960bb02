package com.lenovo.leos.cloud.lcp.sync.modules.settings.pack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds the zip package uploaded with the settings: one entry per file a setting refers to.
 */
public class SettingPackageFileWriter {

	private final String packageFilePath;
	private ZipOutputStream zip;

	public SettingPackageFileWriter() throws IOException {
		packageFilePath = SettingFileUtil.getPackageFilePath();
		zip = new ZipOutputStream(new FileOutputStream(packageFilePath));
	}

	public void putEntry(String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/**
	 * Closing twice is harmless; the task closes before uploading and again when it ends.
	 */
	public void close() {
		if (zip != null) {
			try {
				zip.close();
			} catch (IOException e) {
				e.printStackTrace();
				zip = null;
				throw new IllegalStateException("Could not finish settings package", e);
			}
			zip = null;
		}
	}

	public void removePackageFile() {
		new File(packageFilePath).delete();
	}

	public String getPackageFilePath() {
		return packageFilePath;
	}
}
