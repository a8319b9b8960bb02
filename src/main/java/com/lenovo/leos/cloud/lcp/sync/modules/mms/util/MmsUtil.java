package com.lenovo.leos.cloud.lcp.sync.modules.mms.util;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import org.json.JSONObject;

public final class MmsUtil {
	private MmsUtil() {
	}

	/**
	 * 查询云端彩信条数. Returns -1 on any failure or when result is not 0.
	 */
	public static int doQueryMmsCloudCount() {
		try {
			BizURIRoller roller = new BizURIRoller(LDSUtil.getMmsServer(), "count", LcpConfigHub.init().getLenovoId(),
					"contact.cloud.example");
			JSONObject json = new JSONObject(new HttpRequestMachine().getForText(roller));
			if (json.optInt("result", -1) == 0) {
				return Integer.parseInt(json.optString("count"));
			}
			LogUtil.e("MmsUtil 返回结果错误,result:" + json.opt("result"));
		} catch (Exception e) {
			LogUtil.w(e);
		}
		return -1;
	}
}
