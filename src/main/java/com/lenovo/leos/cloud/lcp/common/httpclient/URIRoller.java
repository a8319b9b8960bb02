package com.lenovo.leos.cloud.lcp.common.httpclient;

import java.io.Serializable;
import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Gives a request its address: the first one, then, after a failure, the next one, until none is left (null).
 */
public interface URIRoller extends Serializable {

	URI roll(Exception e);

	void rollHttpRequest(HttpRequestBase httpReq, Exception e);

	void recordException(Exception e);

	/**
	 * Rolls through a fixed list of addresses.
	 */
	public static class DefaultURIRoller implements URIRoller {

		private static final long serialVersionUID = 1L;

		private final String[] uris;
		private int index = 0;

		public DefaultURIRoller(String... uris) {
			this.uris = uris;
		}

		@Override
		public URI roll(Exception e) {
			if (e != null) {
				index++;
			}
			return index < uris.length ? URI.create(uris[index]) : null;
		}

		@Override
		public void rollHttpRequest(HttpRequestBase httpReq, Exception e) {
			URI uri = roll(e);
			httpReq.setURI(uri);
			URIRollerUtil.setCurrentRolledUri(uri);
		}

		@Override
		public void recordException(Exception e) {
		}
	}
}
