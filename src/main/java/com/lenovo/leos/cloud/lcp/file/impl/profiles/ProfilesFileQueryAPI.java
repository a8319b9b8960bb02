package com.lenovo.leos.cloud.lcp.file.impl.profiles;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.resultCode.ResultCodeUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Finds the newest record of a profile: GET v1/profile/latest?key=&category= on the app config
 * server. A profile never stored gives null with error 0.
 */
public class ProfilesFileQueryAPI {

	private int lastError;

	public static ProfilesFileQueryAPI getInstance(Context context) {
		return new ProfilesFileQueryAPI();
	}

	private ProfilesFileQueryAPI() {
	}

	public ProfilesBackupInfo queryLatestProfile(String key, String category) {
		lastError = 0;
		try {
			String url = "v1/profile/latest?key=" + URLEncoder.encode(key, "UTF-8")
					+ (category == null ? "" : "&category=" + URLEncoder.encode(category, "UTF-8"));
			BizURIRoller roller = new BizURIRoller(LDSUtil.getAppConfigServer(), url,
					LcpConfigHub.init().getLenovoId(), ProfilesFileAPIImpl.REALM);
			JSONObject answer = new JSONObject(new HttpRequestMachine().getForText(roller));
			lastError = answer.optInt("result", -1);
			if (lastError == 0 && answer.has("data_id")) {
				return new ProfilesBackupInfo(answer);
			}
		} catch (Exception e) {
			lastError = ResultCodeUtil.parseResultCode(e);
		}
		return null;
	}

	public int getLastError() {
		return lastError;
	}
}
