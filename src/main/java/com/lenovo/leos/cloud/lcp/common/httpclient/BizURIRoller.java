/*
 * Appends a fixed business path to each base address from the default roller, optionally switches
 * it to https, and adds token headers to the request. rollHttpRequest sets the URI from roll(),
 * records it through URIRollerUtil, then writes the headers. When built with an identity object
 * and a realm, it fetches the token at construction. It fetches the token again through
 * getSt(realmId, true) whenever roll() receives an HttpStatus401Exception, so headers written
 * afterwards carry the new token.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient;

import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus401Exception;
import com.lenovo.leos.cloud.lcp.common.util.StringUtil;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public class BizURIRoller extends URIRoller.DefaultURIRoller {

	private static final long serialVersionUID = 1L;
	
	private String bizUrl;
	@SuppressWarnings("unused")
	private boolean addLpsust = false;
	private String realmId;
	private LenovoId lenovoId;
	private String lpsust;
	private boolean ssl;
	
	public BizURIRoller(String[] uris, String bizUrl) {
		super(uris);
		this.bizUrl = bizUrl;
	}
	
	public BizURIRoller(String[] uris, String bizUrl, String lpsust) {
		this(uris, bizUrl);
		this.lpsust = lpsust;
	}

	public BizURIRoller(String[] uris, String bizUrl, LenovoId lenovoId, String realmId) {
		this(uris, bizUrl, lenovoId.getSt(realmId));
		this.lenovoId = lenovoId;
		this.realmId = realmId;
	}
	
	@Override
	public synchronized void rollHttpRequest(HttpRequestBase httpReq,
			Exception e) {
		if(httpReq == null){
			return;
		}
		URI newUri = roll(e);
		httpReq.setURI(newUri);
		
		URIRollerUtil.setCurrentRolledUri(newUri);
		
		wrapReqAuthorization(httpReq);
	}
	
	@Override
	public URI roll(Exception e){
		if(lenovoId != null && e instanceof HttpStatus401Exception){
			lpsust = lenovoId.getSt(realmId, true);
		}
		URI newUri = super.roll(e);
		if(newUri==null){
			return null;
		}
		String baseUri = newUri.toString();
		if(ssl){
			baseUri = baseUri.replace("http:", "https:");
		}
		newUri = URI.create(baseUri + bizUrl);
		return newUri;
	}

	public synchronized void setSsl(boolean ssl) {
		this.ssl = ssl;
	}
	
	private void wrapReqAuthorization(HttpRequestBase httpReq) {
		// Without a token, any existing headers are kept. With a token, both headers get the same
		// value, e.g. LenovoAuth LPSUST="abc".
		if(StringUtil.isNotBlank(lpsust)){
			StringBuilder authorizationBuf = new StringBuilder();
			authorizationBuf.append("LenovoAuth").append(" ");
			authorizationBuf.append("LPSUST")
				            .append("=").append("\"")
				            .append(lpsust).append("\"");
			httpReq.setHeader("Authorization", authorizationBuf.toString());
			//同时设置WS认证服务的Authorization头域
			httpReq.setHeader("X-Lenovows-Authorization", authorizationBuf.toString());
		}
	}


}
