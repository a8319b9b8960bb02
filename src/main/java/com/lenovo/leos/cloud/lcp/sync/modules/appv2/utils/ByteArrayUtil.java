package com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils;

public class ByteArrayUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private ByteArrayUtil() {
	}

	/**
	 * Big-endian, most significant byte first.
	 */
	public static byte[] int2ByteArray(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static String base16(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[2 * i] = HEX[(data[i] >> 4) & 0xf];
			out[2 * i + 1] = HEX[data[i] & 0xf];
		}
		return new String(out);
	}
}
