package com.lenovo.leos.cloud.lcp.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzips request bodies and unzips answers; data that isn't gzip throws IllegalStateException.
 */
public final class GzipUtil {

	private GzipUtil() {
	}

	public static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out);
		gz.write(data);
		gz.close();
		return out.toByteArray();
	}

	public static byte[] ungzip(byte[] data) throws IOException {
		if (data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) {
			throw new IllegalStateException("not gzip data");
		}
		return IOUtil.readBytes(new GZIPInputStream(new ByteArrayInputStream(data)), -1, true);
	}
}
