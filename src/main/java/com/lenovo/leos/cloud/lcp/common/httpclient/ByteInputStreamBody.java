package com.lenovo.leos.cloud.lcp.common.httpclient;

import com.lenovo.leos.cloud.lcp.common.util.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * A multipart body read into memory first, so its length is known.
 */
public class ByteInputStreamBody extends InputStreamBody {

	private final byte[] data;

	public ByteInputStreamBody(InputStream in, String filename) throws IOException {
		this(IOUtil.readBytes(in), filename);
	}

	private ByteInputStreamBody(byte[] data, String filename) {
		super(new ByteArrayInputStream(data), filename);
		this.data = data;
	}

	@Override
	public long getContentLength() {
		return data.length;
	}
}
