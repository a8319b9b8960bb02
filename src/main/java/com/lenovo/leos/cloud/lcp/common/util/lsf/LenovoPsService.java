package com.lenovo.leos.cloud.lcp.common.util.lsf;

import android.content.Context;
import android.os.Bundle;

import java.util.Locale;

/**
 * The sign-in service the SDK asks for the user, the login status (2 = online) and service tickets.
 */
public interface LenovoPsService {

	/**
	 * Gets the outcome of an asynchronous ticket request.
	 */
	interface LsfOnAuthenListener {
		void onFinished(boolean ok, String st);
	}

	/**
	 * Gets the user's account information.
	 */
	interface Callback {
		void callback(Object ukiInfo);
	}

	void init(Context bindServiceContext);

	void asyncGetST(Context context, String reamId, LsfOnAuthenListener listener, boolean fromServer, Bundle option);

	String getST(Context context, String reamId, boolean fromServer);

	String getStData(String rid, boolean force);

	void getStData(Context context, String rid, LsfOnAuthenListener listener, boolean fromServer);

	String getLastErrorString();

	String getDeviceId(Context ctx);

	String getDeviceId();

	String getUserId(Context context);

	String getUserName(Context context);

	String getUserName();

	boolean isOnline();

	void showAccountPage(Context activity, String contactRid);

	int getStatus(Context context);

	int getStatus();

	void asyncAutoRegisterLogin(Context context, String reamId, LsfOnAuthenListener listener, boolean fromServer, Bundle option);

	String[] getServerAddresses(String sid);

	String[] getServerAddresses(String sid, Locale locale);

	String getRegistLogcation(String st, String rid);

	void getUkiInfo(Callback callback);

	void getUkiInfo(Context context, Callback callback);
}
