package com.lenovo.leos.cloud.lcp.common.httpclient;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

/**
 * The SDK's shared HTTP client: pooled connections for the task threads, one user agent, timeouts.
 */
@SuppressWarnings("deprecation")
public class LCPHttpClient extends DefaultHttpClient {

	private LCPHttpClient() {
		super(new PoolingClientConnectionManager());
	}

	public static LCPHttpClient newInstance(String userAgent) {
		LCPHttpClient client = new LCPHttpClient();
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 20000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		return client;
	}

	@Override
	public void close() {
		getConnectionManager().shutdown();
	}
}
