/*
 * Reads authorization-related values: the first Authorization header of a request, and the
 * installed version name of the package named by LENOVO_ID_PKG_NAME. getLenovoIdTgt always returns
 * null.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;

public class AuthorizationUtil {
	
	public static final String LENOVO_ID_PKG_NAME = "com.lenovo.lsf";

	public static String getLenovoIdTgt(){
		return null;
	}
	
	/**
	 * Returns null when the request has no Authorization header. If there are several, only the
	 * first is read.
	 */
	public static String getAuthHeaderValue(HttpRequestBase httpReq){
		String authHeaderValue = null;
		Header authHeader = httpReq.getFirstHeader("Authorization");
		if(authHeader!=null){
			authHeaderValue = authHeader.getValue();
		}
		return authHeaderValue;
	}
	
	public static String getLenovoIdApkVersion() {
		// This value is returned if the lookup throws, for example when the package is not
		// installed. A package whose version name is null or empty yields the text "null" instead.
		String versionName = "com";
		try {
			Context context = ContextUtil.getContext();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(LENOVO_ID_PKG_NAME, 0);
			versionName = packageInfo.versionName;
		    if (versionName != null && versionName.length() > 0) {    
		    	return versionName;
		    } else {
				versionName = "null";
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
