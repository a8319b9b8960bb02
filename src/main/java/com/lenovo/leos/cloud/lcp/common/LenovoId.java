package com.lenovo.leos.cloud.lcp.common;

import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

import java.io.Serializable;

/**
 * Service tickets of the signed-in user, per realm.
 */
public interface LenovoId {

	String getSt(String realm);

	String getSt(String realm, boolean fromServer);

	/**
	 * Reads the tickets through LsfWrapper, which caches them per realm.
	 */
	public static class LenovoIdImpl implements LenovoId, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public String getSt(String realm) {
			return LsfWrapper.getST(realm, false);
		}

		@Override
		public String getSt(String realm, boolean fromServer) {
			return LsfWrapper.getST(realm, fromServer);
		}
	}
}
