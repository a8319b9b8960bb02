/*
 * Decides whether the contact server is reachable by sending a blocking GET to its checknetwork
 * path. TaskNetworkKeeper's polling thread and NetworkTaskExecutor's notify pool call it from
 * worker threads.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.util;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus40XException;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public final class NetWorkUtil {
	
	private NetWorkUtil(){
		
	}

	public static final String TAG = "NetWorkUtil";
	
	public static final String SERVER_REACHABLE_FLAG = "pimapiok";
	
	
	public static final String TOUCH_SERVER_URL = "checknetwork";
	
	public static boolean isServerReachable(){
		boolean result = false;
		try {
			// try to reach server,blocking method
			LogUtil.devDebug(TAG, "start checknetwork");

			HttpRequestMachine httpRequestMachine = new HttpRequestMachine();

			HttpResponse httpResponse  = httpRequestMachine.get(
		              new BizURIRoller(LDSUtil
		            		  .getContactServer(), TOUCH_SERVER_URL));
			
			// A 200 counts as reachable only if the body is empty or contains pimapiok in any
			// letter case; a 200 with any other text returns false.
			if(httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				 String returnValue = IOUtil.readText(AndroidHttpClient
			                .getUngzippedContent(httpResponse.getEntity()));
				 
				 if (TextUtils.isEmpty(returnValue) ||
						 returnValue.toLowerCase(Locale.ENGLISH).contains(SERVER_REACHABLE_FLAG)) {
			        	
			        result = true;
				 }else{
					 result = false;
				 }
			}else{
				// A null or non-200 response is released here. The 200 path reads the entity
				// instead.
				HttpRequestMachine.recycleHttpResponse(httpResponse);
				result = false;
			}
			
		} catch (HttpStatus40XException e) {
			// the server answered, so it is reachable
			result = true;
		}catch (UnknownHostException e) {
			// Unknown host, socket and other I/O failures all mean unreachable. Exceptions outside
			// IOException are not caught here.
			result = false;
		} catch (SocketException e) {
			result = false;
		} catch (IOException e) {
			result = false;
		}
		return result;
	}
}
