package com.lenovo.leos.cloud.lcp.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class IOUtil {

	private IOUtil() {
	}

	/**
	 * Closes each stream that isn't null, ignoring failures.
	 */
	public static void close(Closeable... closeables) {
		for (Closeable c : closeables) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
					LogUtil.w(e);
				}
			}
		}
	}

	/**
	 * Closes the stream on another thread, so a blocked read or write doesn't hold the caller.
	 */
	public static void asynchronousClose(final Closeable closeable) {
		new Thread() {
			@Override
			public void run() {
				close(closeable);
			}
		}.start();
	}

	public static byte[] readBytes(InputStream in) throws IOException {
		return readBytes(in, -1, false);
	}

	/**
	 * Reads the stream up to max bytes (all of it when max < 0), closing it afterwards when close is set.
	 */
	public static byte[] readBytes(InputStream in, int max, boolean close) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((max < 0 || out.size() < max)
					&& (n = in.read(buf, 0, max < 0 ? buf.length : Math.min(buf.length, max - out.size()))) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			if (close) {
				close(in);
			}
		}
		return out.toByteArray();
	}

	public static String readText(InputStream in) throws IOException {
		return new String(readBytes(in), "UTF-8");
	}

	/**
	 * Copies the input to the output and closes both.
	 */
	public static void fromTo(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			close(in, out);
		}
	}
}
