/*
 * Turns exceptions from network, storage, authentication and business code into integer result
 * codes, and classifies those codes afterwards. parseResultCode tests the exception and its direct
 * cause against a fixed, ordered chain of types, where the first match decides the code. The
 * remaining helpers check a code against the values and ranges that parseResultCode produces, to
 * separate auth, network and business failures.
 */
package com.lenovo.leos.cloud.lcp.common.util.resultCode;

import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.exception.CompressException;
import com.lenovo.leos.cloud.lcp.common.exception.NoneDataRuntimrException;
import com.lenovo.leos.cloud.lcp.common.exception.NoneEnoughSpaceException;
import com.lenovo.leos.cloud.lcp.common.exception.ServerRuntimeException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpAbortException;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus401Exception;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus403Exception;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatusXXXException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

public class ResultCodeUtil implements ResultCode{
	
	/**
	 * Only the exception and its immediate cause are examined; when nothing matches, the default
	 * -2 is returned. Order matters because several types are IOException subclasses: a
	 * FileNotFoundException gives 8 because its branch precedes the generic IOException branch,
	 * which would give 699. A null argument throws NullPointerException at getCause.
	 */
	public static int parseResultCode(Exception exception) {
		int result = -2;
		Throwable cause = exception.getCause();
		if(exception instanceof CancellationException || (cause!=null && cause instanceof CancellationException)){
			result = 1;
		} else if(exception instanceof HttpAbortException || (cause!=null && cause instanceof HttpAbortException)){
			result = 1;
		} else if(exception instanceof UserCancelException || (cause!=null && cause instanceof UserCancelException)){
			result = 1;
		}else if(exception instanceof AuthenticationException || (cause!=null && cause instanceof AuthenticationException)){
			result = 4;
		}else if(exception instanceof HttpStatus401Exception || (cause!=null && cause instanceof HttpStatus401Exception)){
			result = 4;
		}else if(exception instanceof HttpStatus403Exception || (cause!=null && cause instanceof HttpStatus403Exception)){
			result = 11;
		}else if(exception instanceof HttpStatusXXXException){
			result = ((HttpStatusXXXException) exception).getStatusCode();
		}else if(cause!=null && cause instanceof HttpStatusXXXException){
			result = ((HttpStatusXXXException)cause).getStatusCode();
		}else if(exception instanceof FileNotFoundException || (cause!=null && cause instanceof FileNotFoundException) ){
			result = 8;
		}else if(exception instanceof NoneEnoughSpaceException || (cause!=null && cause instanceof NoneEnoughSpaceException)){
			result = 7;
		}else if(exception instanceof UnknownHostException || (cause!=null && cause instanceof UnknownHostException)) {
			result = 6;
		}else if(exception instanceof HttpHostConnectException || (cause!=null && cause instanceof HttpHostConnectException)){
			result = 601;
		}else if(exception instanceof SocketException || (cause!=null && cause instanceof SocketException)){
			result = 602;
		}else if(exception instanceof SocketTimeoutException || (cause!=null && cause instanceof SocketTimeoutException)){
			result = 603;
		} else if (exception instanceof ConnectTimeoutException || (cause!=null && cause instanceof ConnectTimeoutException)){
			result = 604;
		} else if(exception instanceof NoHttpResponseException || (cause!=null && cause instanceof NoHttpResponseException)){
			result = 605;
		} else if(exception instanceof ConnectException || (cause!=null && cause instanceof ConnectException)){
			result = 606;
		}else if(exception instanceof CompressException || (cause!=null && cause instanceof CompressException)){
			result = 14;
		} else if(exception instanceof IOException || (cause!=null && cause instanceof IOException)) {
			// Generic IOExceptions are split by message text: a disk-full message gives 7, the
			// same code as NoneEnoughSpaceException, and anything else gives 699.
			result = onNoneSpaceIOException(exception) ? 7 : 699;
		} else if (exception instanceof NoneDataRuntimrException || (cause!=null && cause instanceof NoneDataRuntimrException)) {
			result = 17;
		} else if (exception instanceof ServerRuntimeException || (cause!=null && cause instanceof ServerRuntimeException)) {
			result = 5;
		} else if (exception instanceof BusinessException || (cause!=null && cause instanceof BusinessException)) {
			// When both the exception and its cause are BusinessExceptions, the outer one's result
			// code is used as is.
			BusinessException ex = null;
			if(exception instanceof BusinessException){
				ex = (BusinessException) exception; 
			}else if(cause!=null && cause instanceof BusinessException){
				ex = (BusinessException)cause;
			}
			if(ex!=null){
				result = ex.getResultCode();	
			}
		} else if (exception instanceof JSONException || (cause!=null && cause instanceof JSONException)) {
			// JSON 解析异常保持默认结果
			result = -2;
		} else if (exception instanceof ClientDbException || (cause!=null && cause instanceof ClientDbException)) {
			result = 201;
		}else if(exception instanceof NullPointerException || (cause!=null && cause instanceof NullPointerException)){
			result = 2;
		}
		return result;
	}
	
	/**
	 * 判断IOException是因为空间不足而发生
	 */
	public static boolean onNoneSpaceIOException(Exception ex) {
    	// Only the given exception's toString, which is its class name plus message, is searched;
    	// its cause is not consulted.
    	String exStr = ex.toString();    	
    	return exStr.contains("enough space") || exStr.contains("No space left on device");
    }
	
	/**
	 * 判断是否为认证错误
	 * @param resultCode 错误码
	 */
	public static boolean isAuthError(int resultCode){
		// 4 is the code parseResultCode gives for AuthenticationException and HTTP 401.
		return resultCode == 4;
	}
	
	public static boolean isResultNetErr(int resultCode){
		// Network codes are 6 (unknown host), 601 to 606 (connect, socket, timeout, no response)
		// and 699 (other IO); for example 603 from a SocketTimeoutException is true, while 7 from
		// a full disk is false.
		return resultCode==699 || resultCode==6 || (resultCode>=601 && resultCode<=606);
	}
	
	public static boolean isResultBizErr(int resultCode) {
		// Covers 400 to 499, which parseResultCode yields from HTTP status exceptions or
		// BusinessException codes in that range; 11, the code for HTTP 403, is not included.
		return resultCode >= 400 && resultCode < 500;
		
	}
}
