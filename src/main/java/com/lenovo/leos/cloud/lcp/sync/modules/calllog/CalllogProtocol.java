package com.lenovo.leos.cloud.lcp.sync.modules.calllog;

/**
 * A call-log request or response body.
 */
public interface CalllogProtocol {
	byte[] toBytes();
}
