/*
 * Anonymous-login request bean whose LPRequestConfig names the login URL, LPReplyAnonLogin as the
 * reply type, DES for the reply and MD5 for signing, with each data field marked LPBodyField.
 */
package com.lenovo.token.http.message.bean.send;

import android.os.Build;

import com.lenovo.token.http.message.annotation.LPBodyField;
import com.lenovo.token.http.message.annotation.LPEncrypt;
import com.lenovo.token.http.message.annotation.LPRequestConfig;
import com.lenovo.token.http.message.bean.in.LPReplyAnonLogin;

/**
 * 匿名登录的请求
 */
@LPRequestConfig(url = "https://login.example/login/noaccount/token", replyClass = LPReplyAnonLogin.class, replyEncrypt = LPEncrypt.DES, sign = LPEncrypt.MD5)
public class LPReqAnonLogin extends LPBaseReq {

	/**
	 * 设备唯一识别ID
	 */
	@LPBodyField
	public String deviceid;
	/**
	 * IMEI
	 */
	@LPBodyField
	public String imei;
	/**
	 * 扩展信息
	 */
	@LPBodyField
	public String info;

	/**
	 * 手机操作系统+系统版本
	 */
	@LPBodyField
	public String system;
	/**
	 * 手机型号
	 */
	@LPBodyField
	public String model;

	@LPBodyField
	public String st;

	@LPBodyField
	public String realm;

	/**
	 * This constructor leaves st and realm null.
	 */
	public LPReqAnonLogin(String deviceid, String imei, String info) {
		super();
		// Built from the API level with no space before the number, e.g. API level 30 gives
		// "Android SDK30".
		this.system = "Android SDK" + Build.VERSION.SDK_INT;
		this.model = Build.MODEL;
		this.deviceid = deviceid;
		this.imei = imei;
		this.info = info;
	}

	/**
	 * st and realm come between imei and info in the parameter order, so arguments must not be
	 * shifted when switching between the two constructors.
	 */
	public LPReqAnonLogin(String deviceid, String imei, String st, String realm,
			String info) {
		super();
		this.system = "Android SDK" + Build.VERSION.SDK_INT;
		this.model = Build.MODEL;
		this.deviceid = deviceid;
		this.imei = imei;
		this.info = info;
		this.st = st;
		this.realm = realm;
	}

}
