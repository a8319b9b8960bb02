package com.lenovo.leos.cloud.lcp.file.pilot2;

/**
 * Opens storage sessions with a service ticket of the given realm.
 */
public class Authenticator {

	private final Config config;

	public Authenticator(Config config) {
		this.config = config;
	}

	public CosOperator getOperatorByLpsust(String realm, String lpsust) {
		return new CosOperator(config, lpsust);
	}
}
