package com.lenovo.lsf.lenovoid;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the sign-in SDK: one local account, signed in or not. login/logout are what a test
 * calls; the account page signs the local account (the last one signed in) back in. Both hand the
 * status change to the listener the SDK registered. A ticket is made per user and realm and changes
 * with each login.
 */
public final class LenovoIDApi {

	private static String userName;
	private static String account = "local";
	private static int loginCount;
	private static OnLogoutFinishListener logoutFinishListener;

	private LenovoIDApi() {
	}

	public static void login(String user) {
		synchronized (LenovoIDApi.class) {
			userName = account = user;
			loginCount++;
		}
		statusChanged();
	}

	public static void logout() {
		synchronized (LenovoIDApi.class) {
			userName = null;
		}
		statusChanged();
	}

	private static void statusChanged() {
		OnLogoutFinishListener listener = logoutFinishListener;
		if (listener != null) {
			listener.onLogoutFinish();
		}
	}

	public static void setLogoutFinishListener(OnLogoutFinishListener listener) {
		logoutFinishListener = listener;
	}

	public static void init(Context context, String appId, String channel) {
	}

	public static LOGIN_STATUS getStatus(Context context) {
		return userName != null ? LOGIN_STATUS.ONLINE : LOGIN_STATUS.OFFLINE;
	}

	public static String getUserName(Context context) {
		return userName;
	}

	public static synchronized String getStData(Context context, String realm, boolean fromServer) {
		return userName == null ? null : "ST:" + userName + ":" + realm + ":" + loginCount;
	}

	public static void getStData(Context context, String realm, OnAuthenListener listener, boolean fromServer) {
		getStData(context, realm, listener, fromServer, null);
	}

	public static void getStData(Context context, String realm, OnAuthenListener listener, boolean fromServer, Bundle trace) {
		String st = getStData(context, realm, fromServer);
		if (listener != null) {
			listener.onFinished(st != null, st);
		}
	}

	public static void getStDataByQuickLogin(Context context, String realm, OnAuthenListener listener, boolean fromServer, Bundle trace) {
		getStData(context, realm, listener, fromServer, trace);
	}

	public static String getDeviceId(Context context) {
		return "local-device";
	}

	public static void showAccountPage(Context context, String realm) {
		if (userName == null) {
			login(account);
		}
	}

	public static String getLastErrorString(Context context) {
		return userName == null ? "not signed in" : null;
	}

	public static String getRegistLogcation(Context context, String realm, String locale) {
		return userName == null ? null : "local";
	}

	public static AccountInfo getUserId(Context context, String st, String realm) {
		return userName == null ? null : new AccountInfo(String.valueOf(Math.abs(userName.hashCode())));
	}

	public static void getUkiInfo(Context context, OnUkiInfoListener listener, String realm) {
		listener.onResult(userName == null ? null : new UkiInfo(userName));
	}
}
