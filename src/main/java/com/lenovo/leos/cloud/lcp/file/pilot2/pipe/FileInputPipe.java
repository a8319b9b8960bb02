package com.lenovo.leos.cloud.lcp.file.pilot2.pipe;

import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.FileBaseBreakpointSupport;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileInputPipe extends InputPipe {

	private final File file;
	private final String contentType;

	public FileInputPipe(File file, String contentType, FileBaseBreakpointSupport breakpointSupport) {
		super(breakpointSupport);
		this.file = file;
		this.contentType = contentType;
	}

	public File getFile() {
		return file;
	}

	public String getContentType() {
		return contentType;
	}

	@Override
	public long contentLength() {
		return file.length();
	}

	@Override
	public byte[] read(long offset, int length) throws IOException {
		byte[] data = new byte[length];
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(offset);
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}
}
