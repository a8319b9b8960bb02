/*
 * Parses one recommendation response whose app details sit as flat keys on the root JSON object,
 * and turns them into a CloudAppInfo with a Version.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.recommend;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.CloudAppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.Version;

import org.json.JSONException;

public class LeNoteResultJson extends RecommendResultJson {
	public static final String URL = "http://recommend-api.example/adpserver/GetVIByAKSimpFPC?AppKey=YOUR_APP_KEY&ChannelKey=app_lenovopim";
	public static final String PKG_NAME = "com.lenovo.supernote";
	
	/**
	 * The fields below are JSON key names rather than values, except resultCode, which is the
	 * value expected under resultKey.
	 */
	private String resultKey = "RES";
	private String resultCode = "SUCCESS";
	
	private String appSize = "Size";
	private String appUrl = "DownloadURL";
	private String appVersionCode = "VerCode";
	private String appVersionName = "VerName";
	private String fileName = "FileName";

	public LeNoteResultJson(String bodyString) {
		super(bodyString);
	}

	/**
	 * A missing or mistyped key throws JSONException, which discards the partly built object and
	 * returns null. Only the package, url, version code, version name and size are filled in.
	 */
	@Override
	public CloudAppInfo getRecommendApp(String pkName) {
		CloudAppInfo cloudAppInfo = null;
		try {
			cloudAppInfo = new CloudAppInfo();
			cloudAppInfo.setPackageName(pkName);
			Version version = new Version();
			version.setUrl(root.getString(appUrl));
			version.setVersionCode(root.getInt(appVersionCode));
			version.setVersionName(root.getString(appVersionName));
			version.setSize(root.getLong(appSize));
			cloudAppInfo.setVersion(version);
		} catch (JSONException e) {
			cloudAppInfo = null;
			LogUtil.w(pkName + ":getRecommendApp fail!");
		}
		return cloudAppInfo;
	}

	@Override
	public boolean isResultSuccess() {
		if (root == null) {
			return false;
		}
		// optString returns an empty string when the key is absent, so a missing result key counts
		// as failure.
		return resultCode.equals(root.optString(resultKey));
	}

	/**
	 * If the file name key is missing, it falls back to the package name plus .apk, so
	 * com.example.app becomes com.example.app.apk.
	 */
	@Override
	public String getDownApkFileName(String pkName) {
		String downApkFileName = "";
		try {
			downApkFileName = root.getString(fileName);
		} catch (JSONException e) {
			e.printStackTrace();
			downApkFileName = pkName+".apk";
		}
		return downApkFileName;
	}

}
