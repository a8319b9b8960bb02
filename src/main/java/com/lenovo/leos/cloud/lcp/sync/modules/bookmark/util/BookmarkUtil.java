/*
 * Helpers for bookmark sync: a checksum over a bookmark's url and favicon, UTF-8 bytes of any
 * object's string form, and a URI roller built from the app config server and the current Lenovo
 * ID.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.bookmark.util;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.util.CrcAdlerUtil;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.io.UnsupportedEncodingException;

public final class BookmarkUtil {
	private BookmarkUtil() {
	}

	/**
	 * 计算url与base64Favicon的checksum<br>
	 * 如果url与base64Favicon中的一个非空即可<br>
	 */
	public static String buildMarkChecksum(String url, String base64Favicon) {
		// A single null part is joined as the text null, so url "abc" with a null favicon is
		// hashed as "abcnull".
		if (TextUtils.isEmpty(url) && TextUtils.isEmpty(base64Favicon)) {// 至少有一个非空
			throw new IllegalArgumentException("url and favicon is empty");
		}
		byte[] bytes = getBytes(url + base64Favicon);
		String crc = CrcAdlerUtil.crc32(bytes);
		String adler = CrcAdlerUtil.adler32(bytes);
		// The result is the CRC32 string followed by the Adler-32 string, both taken over the same
		// UTF-8 bytes.
		return crc + adler;

	}



	public static byte[] getBytes(Object obj) {
		// A null object gives null rather than the bytes of the text null, so callers must handle
		// a null array.
		if (obj == null) {
			return null;
		}
		String str = obj.toString();
		try {
			return str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e);
			throw new IllegalArgumentException(e);
		}

	}

	public static URIRoller getBookmarkURIRoller(Context context,
			String requestUrl) {
		LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
		return new BizURIRoller(LDSUtil.getAppConfigServer(), requestUrl,
				lenovoId, "contact.cloud.lps.lenovo.com");
	}
}
