package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol;

import java.nio.charset.Charset;

/**
 * The body SmsUtil.buildNearSmsListReq makes: time range, keyword, limit and offset.
 */
public class SmsRestoreNearRequest implements SmsProtocol {
	private final String body;

	public SmsRestoreNearRequest(String body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return body;
	}

	@Override
	public byte[] toBytes() {
		return body.getBytes(Charset.forName("UTF-8"));
	}
}
