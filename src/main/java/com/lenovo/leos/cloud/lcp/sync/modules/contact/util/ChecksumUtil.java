package com.lenovo.leos.cloud.lcp.sync.modules.contact.util;

import com.lenovo.leos.cloud.lcp.common.util.CrcAdlerUtil;

import java.nio.charset.Charset;

/**
 * Checksums of contact (and calendar, photo) data, on CrcAdlerUtil.
 */
public final class ChecksumUtil {
	private ChecksumUtil() {
	}

	/**
	 * @return the CRC-32 and the Adler-32 of the string's UTF-8 bytes, in that order
	 */
	public static String[] computeChecksum(String str) {
		byte[] bytes = str.getBytes(Charset.forName("UTF-8"));
		return new String[] { crc32(bytes), adler32(bytes) };
	}

	public static String adler32(byte[] input) {
		return CrcAdlerUtil.adler32(input);
	}

	public static String crc32(byte[] input) {
		return CrcAdlerUtil.crc32(input);
	}
}
