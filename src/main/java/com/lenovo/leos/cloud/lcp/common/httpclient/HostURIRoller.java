package com.lenovo.leos.cloud.lcp.common.httpclient;

/**
 * A roller whose requests carry their own Host header.
 */
public interface HostURIRoller extends URIRoller {

	String getHostname();
}
