package com.lenovo.leos.cloud.lcp.common.httpclient;

import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpAbortException;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * CMT客户端Http连接工厂
 * 重用connection 
 */
public final class HttpClientFactory {

	private static final String TAG = "HttpClientFactory";

	private static String defaultUserAgent = "LCP-SDK HttpClient Model";
	
	private static LCPHttpClient client = null;

	private HttpClientFactory() {
	}

	/**
	 * One client is shared by all callers. The userAgent argument and the default agent are used
	 * only when the client is created, so later userAgent values are ignored and netType reflects
	 * the network at that moment, e.g. "device|appPkgName:pkg|appVerName:1.0|netType:3".
	 */
	public static HttpClient getHttpClient(String userAgent) {
		synchronized (HttpClientFactory.class) {
			if (client == null) {
				String device = LogUtil.ApkEnviroment.getDevice();
				StringBuilder userAgentBuilder = new StringBuilder();
				userAgentBuilder.append(device).append("|") ;
				userAgentBuilder.append("appPkgName:").append(LogUtil.ApkEnviroment.getPackageName())
							.append("|") ;
				userAgentBuilder.append("appVerName:").append(LogUtil.ApkEnviroment.getAppVersionName())
				.append("|") ;
				userAgentBuilder.append("netType:").append(ConnectivityUtil.getNetwordTypeEnum());
				defaultUserAgent = userAgentBuilder.toString();
				initHttpClient(userAgent);
			}
			return client;
		}
	}

	public static HttpClient getHttpClient() {
		return getHttpClient(null);
	}

	/**
	 * A null userAgent falls back to the default agent built from device info.
	 */
	private static void initHttpClient(String userAgent) {
		if (userAgent == null) {
			userAgent = defaultUserAgent;
		}

		Log.d("UserAgent",userAgent);
		client = LCPHttpClient.newInstance(userAgent);

		// 设定HTTP访问出错后的重试行为
		client.setHttpRequestRetryHandler(new MyHttpRequestRetryHandler());
	}

	/**
	 * 访问HTTP请求失败重试Handler处理
	 */
	private static class MyHttpRequestRetryHandler extends
			DefaultHttpRequestRetryHandler {
		@Override
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext httpContext) {
			Log.d(TAG,
					"HttpClient retryRequest, as exception: ",
					exception);

			if (exception == null) {
				throw new IllegalArgumentException(
						"Exception parameter may not be null");
			}
			if (httpContext == null) {
				throw new IllegalArgumentException(
						"HTTP context may not be null");
			}
			// executionCount counts attempts from 1. The no-arg DefaultHttpRequestRetryHandler
			// allows 3 retries.
			if (executionCount > getRetryCount()) {
				// Do not retry if over max retry count
				return false;
			}

			// 不支持重试类型的异常时直接返回false,特殊的异常只需抛出即可

			if (exception instanceof ConnectException) {
				return false;
			}

			if (exception instanceof HttpAbortException) {
				return false;
			}

			if (exception instanceof NoHttpResponseException) {
				// Retry if the server dropped connection on us
				return true;
			}
			if (exception instanceof UnknownHostException) {
				// Retry if we can't resolve the host name
				return true;
			}
			if (exception instanceof SocketException) {
				// Retry if the server reset connection on us
				return true;
			}

			// Other exceptions follow the parent handler's rules.
			return super.retryRequest(exception, executionCount, httpContext);
		}
	}

	/**
	 * Clearing the field makes the next getHttpClient call build a new client with a freshly built
	 * user agent.
	 */
	public static synchronized void destroyHttpClient() {
		try {
			if( client != null ) {
				client.close();
			}
			client = null;
		} catch (Exception e) {
			Log.w(TAG, "Unexcepted Exception in method destroyHttpClient", e);
		}
	}
}
