package com.lenovo.leos.cloud.lcp.sync.modules.autosync.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Tells the kind of the current connection and whether it meets a network strategy.
 */
public final class Networks {

	private Networks() {
	}

	/**
	 * The strategy a connection of this type fulfils: Wi-Fi, 3G (or faster) or 2G.
	 */
	public static NetworkStrategyEnum isConnectionFastByNetworkStrategy(int type, int subType) {
		if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
			return NetworkStrategyEnum.WIFI;
		}
		switch (subType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NetworkStrategyEnum.NW2G;
		default:
			return NetworkStrategyEnum.NW3G;
		}
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	/**
	 * True when connected by a network at least as fast as the strategy asks (null asks for Wi-Fi).
	 */
	public static boolean isConnectionByNetworkStrategy(Context context, NetworkStrategyEnum strategy) {
		NetworkInfo info = activeNetwork(context);
		if (info == null) {
			return false;
		}
		NetworkStrategyEnum network = isConnectionFastByNetworkStrategy(info.getType(), info.getSubtype());
		return network.ordinal() >= (strategy == null ? NetworkStrategyEnum.WIFI : strategy).ordinal();
	}

	public static boolean isWIFI(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
