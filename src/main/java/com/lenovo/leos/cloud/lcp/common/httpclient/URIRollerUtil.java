package com.lenovo.leos.cloud.lcp.common.httpclient;

import java.net.URI;

/**
 * The address the current thread requested last, for error reports.
 */
public final class URIRollerUtil {

	private static final ThreadLocal<URI> CURRENT = new ThreadLocal<URI>();

	private URIRollerUtil() {
	}

	public static void setCurrentRolledUri(URI uri) {
		CURRENT.set(uri);
	}

	public static void setCurrentRolledUri(String uri) {
		CURRENT.set(uri == null ? null : URI.create(uri));
	}

	public static URI currentRolledUri() {
		return CURRENT.get();
	}
}
