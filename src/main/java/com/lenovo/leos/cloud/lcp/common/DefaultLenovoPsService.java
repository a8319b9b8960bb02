/*
 * Supplies a do-nothing account service, which the configuration hub's constructor installs until
 * a real service is set. Every void method ignores its arguments and returns without calling any
 * listener or callback. Every query for a token, id, address list, location or error text returns
 * null, both status queries return 0, and isOnline reports false. The only non-null string comes
 * from the no-argument getUserName, which returns a fixed placeholder name.
 */
package com.lenovo.leos.cloud.lcp.common;

import android.content.Context;
import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.util.lsf.LenovoPsService;

import java.util.Locale;

public class DefaultLenovoPsService implements LenovoPsService {
	
	/**
	 * This is returned only by getUserName() without a context; the overload that takes a context
	 * still returns null.
	 */
	private static final String DEFAULT_USER_NAME = "default";

	@Override
	public void init(Context bindServiceContext) {

	}

	/**
	 * The listener is never invoked, so a caller waiting on it for a token will not be notified.
	 */
	@Override
	public void asyncGetST(Context context, String reamId,
			LsfOnAuthenListener listener, boolean fromServer, Bundle option) {

	}

	@Override
	public String getST(Context context, String reamId, boolean fromServer) {
		return null;
	}

	@Override
	public String getStData(String rid, boolean force) {
		return null;
	}

	@Override
	public String getLastErrorString() {
		return null;
	}

	@Override
	public String getDeviceId(Context ctx) {
		return null;
	}

	@Override
	public String getDeviceId() {
		return null;
	}

	@Override
	public String getUserId(Context context) {
		return null;
	}

	@Override
	public String getUserName(Context context) {
		return null;
	}

	@Override
	public String getUserName() {
		return DEFAULT_USER_NAME;
	}

	@Override
	public boolean isOnline() {
		return false;
	}

	@Override
	public void showAccountPage(Context activity, String contactRid) {

	}

	@Override
	public int getStatus(Context context) {
		return 0;
	}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public void asyncAutoRegisterLogin(Context context, String reamId,
			LsfOnAuthenListener listener, boolean fromServer, Bundle option) {

	}

	@Override
	public String[] getServerAddresses(String sid) {
		return null;
	}

	@Override
	public String[] getServerAddresses(String sid, Locale locale) {
		return null;
	}

	@Override
	public String getRegistLogcation(String st, String rid) {
		return null;
	}

	@Override
	public void getUkiInfo(Callback callback) {

	}

	@Override
	public void getUkiInfo(Context context, Callback callback) {

	}

	@Override
	public void getStData(Context context, String rid, LsfOnAuthenListener listener, boolean fromServer) {

	}

}
