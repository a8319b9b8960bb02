package com.lenovo.leos.cloud.lcp.file.entity;

import java.io.File;

/**
 * A file to store, with its content type and meta info.
 */
public class FileEntity<M extends MetaInfo> extends Entity<M> {

	private final File file;
	private final String contentType;

	public FileEntity(File file, String contentType) {
		this(file, null, contentType);
	}

	public FileEntity(File file, M metaInfo) {
		this(file, metaInfo, "application/octet-stream");
	}

	public FileEntity(File file, M metaInfo, String contentType) {
		super(metaInfo);
		this.file = file;
		this.contentType = contentType;
	}

	public File getFile() {
		return file;
	}

	public String getContentType() {
		return contentType;
	}
}
