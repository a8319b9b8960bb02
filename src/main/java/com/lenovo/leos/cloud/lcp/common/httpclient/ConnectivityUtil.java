/*
 * Classifies the active network through the platform connectivity service, taken from the shared
 * application context. getNetwordType packs two flags into an int. getNetwordTypeEnum maps the
 * connection to the 2G, 3G or Wi-Fi codes, treating any mobile link that isConnectionFast rejects
 * as 2G. Both methods catch every exception and return 0 in that case, and also return 0 when
 * there is no active network.
 */
package com.lenovo.leos.cloud.lcp.common.httpclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

public class ConnectivityUtil {

	private final static int TYPE_2G = 1;
	private final static int TYPE_3G = 2;
	private final static int TYPE_WIFI = 3;
	/**
	 * 获取 当前连接数据请求接入点类型
	 * @return bit1: 是否已连接; bit0: 是否为WIFI连接; 无网络信息时为0
	 */
	public static int getNetwordType() {
		int type = 0;
		try {
			Context appContext = ContextUtil.getContext();
			ConnectivityManager connectivity = (ConnectivityManager) appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				if (info.isConnected()) {
					type += 1;
				}
				// Being connected sets the value to 1 before the shift, so the connected flag
				// lands in bit 1. Connected Wi-Fi gives 3, connected mobile gives 2, a
				// disconnected Wi-Fi entry gives 1, and no active network gives 0.
				type = type << 1;
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					type += 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	/**
	 * 获取 当前连接数据请求接入点类型
	 * @return  1:2G连接数据通道  2:3G连接数据通道;3:WIFI连接数据通道 返回0 表示无连接或异常
	 */
	public static int getNetwordTypeEnum() {
		int type = 0;
		try {
			Context appContext = ContextUtil.getContext();
			ConnectivityManager connectivity = (ConnectivityManager) appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.isConnected()) {
					if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						type = TYPE_WIFI;
					} else {
						// A mobile link counts as 3G only when isConnectionFast accepts its
						// subtype. Any subtype not listed there falls into 2G.
						if (is2GNetWork(info)) {
							type = TYPE_2G;
						} else {
							type = TYPE_3G;
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	private static boolean is2GNetWork(NetworkInfo info) {
		// Returns false unless the state is CONNECTED, so a link in any other state is not
		// reported as 2G.
		if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
			int type = info.getType();
			int subType = info.getSubtype();
			boolean fast = isConnectionFast(type, subType);
			if (!fast) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	private static boolean isConnectionFast(int type, int subType) {
		// WIFI
		if (type == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		// GPRS
		else if (type == ConnectivityManager.TYPE_MOBILE) {
			// Only EVDO revisions 0 and A, HSDPA, HSPA, HSUPA and UMTS count as fast. 1xRTT, CDMA,
			// EDGE, GPRS and every unlisted subtype return false.
			switch (subType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return false;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return false;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return false;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return true;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return false;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return true;
			default:
				return false;			}
		} else {
			return false;
		}
	}

}
