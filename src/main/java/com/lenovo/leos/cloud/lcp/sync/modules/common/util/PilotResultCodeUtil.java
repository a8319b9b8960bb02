/*
 * Converts a pilot transfer result into a result code. It points URIRollerUtil at the first
 * non-empty pilot URL, then returns the code parsed from the first recorded exception, or 0 when
 * no exception was recorded.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.util;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.httpclient.URIRollerUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.resultCode.ResultCode;
import com.lenovo.leos.cloud.lcp.common.util.resultCode.ResultCodeUtil;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotFuture;

import java.net.URI;
import java.util.List;

/**
 * 将PilotResult转为结果码。
 *
 */
public class PilotResultCodeUtil implements ResultCode {

	
	
	public static int parsePilotResult(PilotFuture.PilotResult pilotResult){
		for (String pilotUrl: pilotResult.getPilotUrls()) {
			
			if (!TextUtils.isEmpty(pilotUrl)) {
			    // URI.create throws IllegalArgumentException for a malformed URL, and this method
			    // does not catch it.
			    URIRollerUtil.setCurrentRolledUri(URI.create(pilotUrl));
				break;
			}
			
		}
		
		int resultCode = 0;
		List<Exception> errExceptions = pilotResult.getExceptions();

		for (Exception e : errExceptions) {
			LogUtil.e(e);

			resultCode = ResultCodeUtil.parseResultCode(e);// 只取第一个异常的错误码
			
			break;// 取到了就行。
		}
		
		return resultCode;
	}
}
