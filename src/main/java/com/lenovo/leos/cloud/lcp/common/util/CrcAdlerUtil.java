/*
 * Computes CRC32 and Adler-32 checksums of byte arrays, files and streams. The crc32 and adler32
 * digests come back as 8-character uppercase hex, built by splitting the 32-bit value into
 * big-endian bytes. The file, stream and getAdlerByFile(byte[]) variants give the Adler value as a
 * decimal string or a long instead.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

public final class CrcAdlerUtil {

	private CrcAdlerUtil(){
		
	}
	
	private static final int BYTE_MASK = 0xFF;
	
	public static String crc32(byte[] input) {
		CRC32 crc = new CRC32();
		crc.update(input);
		// The long checksum is cut to its low 32 bits, which hold the whole value; e.g. 0x0A0B0C0D
		// becomes bytes 0A,0B,0C,0D and then "0A0B0C0D".
		return base16(int2ByteArray((int)crc.getValue()));
	}
		
	public static String adler32(byte[] input) {
		Adler32 adler = new Adler32();
		adler.update(input);
		return base16(int2ByteArray((int)adler.getValue()));
	}
	
	private static String base16(byte[] data) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < data.length; i++) {
			// Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"), and a one-digit
			// result like "a" is padded to "0a", so every byte gives exactly two characters.
			String temp = Integer.toHexString(data[i] & BYTE_MASK);
			if (temp.length() == 1) temp = '0' + temp;
			sb.append(temp.toUpperCase(Locale.ENGLISH));
		}

		return sb.toString();
	}
	

	private static byte[] int2ByteArray(int num) {
		byte[] b = new byte[4];
		b[0] = (byte) (num >>> 24);
		b[1] = (byte) (num >>> 16);
		b[2] = (byte) (num >>> 8);
		b[3] = (byte) (num);
		return b;
	}
	
	public static String getAdlerByFile(String srcPath) {
		return getAdlerByFile(new File(srcPath));
	}	
	
	public static String getAdlerByFile(byte[] data) {
		Adler32 adler = new Adler32();
		adler.update(data);
		return String.valueOf(adler.getValue());
	}
	
	/**
	 * Returns "" when the file is null, missing or cannot be read; otherwise it returns the
	 * decimal Adler-32 value.
	 */
	public static String getAdlerByFile(File srcFile) {
		String adler = "";
		if ((srcFile != null) && srcFile.exists()) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(srcFile);
				adler = String.valueOf(computeAdler32(fis));
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return adler;
	}
	
	/**
	 * Reads in 10 KB chunks and closes the stream in the finally block even on error, so the
	 * caller must not reuse the stream afterwards.
	 */
	public static long computeAdler32(InputStream inputStream) throws IOException {
		try {
			Adler32 adler = new Adler32();
			int bufferSize = 10 * 1024;
			byte[] bf = new byte[bufferSize];
			int len;
			while ((len = inputStream.read(bf, 0, bufferSize)) != -1) {
				adler.update(bf, 0, len);
			}
			return adler.getValue();
		} finally {
			IOUtil.close(inputStream);
		}
	}
	
	public static long computeAdler32(byte[] inputBytes){
		Adler32 adler = new Adler32();
		adler.update(inputBytes);
		return adler.getValue();
	}	
}
