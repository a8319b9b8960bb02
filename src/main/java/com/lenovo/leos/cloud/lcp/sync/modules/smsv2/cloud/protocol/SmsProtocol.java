package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol;

/**
 * An SMS request or response body.
 */
public interface SmsProtocol {
	byte[] toBytes();
}
