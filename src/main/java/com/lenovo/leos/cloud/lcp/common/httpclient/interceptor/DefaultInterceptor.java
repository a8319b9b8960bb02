package com.lenovo.leos.cloud.lcp.common.httpclient.interceptor;

import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Lets every request go as it is.
 */
public class DefaultInterceptor implements HttpRequestMachine.RequestIntercepter {

	@Override
	public boolean beforeRequest(HttpRequestBase request, Exception e) {
		return false;
	}

	@Override
	public void afterRequest(HttpRequestBase request, HttpResponse response) {
	}
}
