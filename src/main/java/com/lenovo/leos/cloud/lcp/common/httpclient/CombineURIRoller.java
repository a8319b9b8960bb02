/*
 * Wraps another roller and appends a fixed sub path to every address it yields. rollHttpRequest
 * applies the combined address to the request and records it through URIRollerUtil.
 * recordException does nothing, so failures are not passed on to the root roller.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient;

import com.lenovo.leos.cloud.lcp.common.util.StringUtil;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * 在根 URIRoller 的地址后拼接子路径
 */
public class CombineURIRoller implements URIRoller {

	private static final long serialVersionUID = 1L;
	
	private URIRoller rootRoller;
	private String subUri;
	
	public CombineURIRoller(URIRoller rootRoller, String subUri) {
		assert (rootRoller != null);
		assert (subUri != null);
		this.rootRoller = rootRoller;
		this.subUri = subUri;
	}
	
	@Override
	public void rollHttpRequest(HttpRequestBase httpReq, Exception e) {
		if(httpReq == null){
			return;
		}
		URI newUri = roll(e);
		httpReq.setURI(newUri);
		// When the root is a HostURIRoller with a non-blank hostname, that name is sent as the
		// Host header. The request then names that host whatever address the URI holds.
		if(rootRoller instanceof HostURIRoller){
			HostURIRoller hostRoller = (HostURIRoller)rootRoller;
			if(StringUtil.isNotBlank(hostRoller.getHostname())){
				httpReq.setHeader("Host", hostRoller.getHostname());
			}
		}
		
		URIRollerUtil.setCurrentRolledUri(newUri);
	}
	
	@Override
	public URI roll(Exception e) {
		URI rootUri = rootRoller.roll(e);
		if(rootUri==null){
			return null;
		}
		String uriStr = rootUri.toString();
		uriStr += subUri;
		return URI.create(uriStr);
	}

	@Override
	public void recordException(Exception e) {
		// do nothing
		
	}

}
