/*
 * Keeps a WiFi-only flag for each module and tests the current connection against a rule.
 * isConnection maps justWifi true to requiring WiFi and false to accepting 2G, 3G or WiFi. It then
 * compares that rule with the network type read from ConnectivityManager and classified by
 * Networks.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseBooleanArray;

import com.lenovo.leos.cloud.lcp.sync.modules.autosync.util.NetworkStrategyEnum;
import com.lenovo.leos.cloud.lcp.sync.modules.autosync.util.Networks;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

public final class UploadRuleUtil {
	private UploadRuleUtil(){}
	
	private static SparseBooleanArray justWifiMap;
	
	static{
		justWifiMap = new SparseBooleanArray(2);
	}
	
	/**
	 * Keys for the flag map, used with setJustWifi, justWifi and restore.
	 */
	public static int APP = 1;
	public static int PHOTO = 2;
	
	
	public static void setJustWifi(int key,boolean justWifi){
		justWifiMap.put(key, justWifi);
	}
	public static boolean justWifi(int key) {
		// An unset key defaults to true, so a module needs WiFi until setJustWifi says otherwise;
		// restore returns it to that default.
		return justWifiMap.get(key, true);
	}
	public static void restore(int key){
		justWifiMap.delete(key);
	}
	
	public static boolean isConnection(boolean justWifi) {
		boolean flag = false;
		NetworkStrategyEnum strategy = justWifi ? 
				NetworkStrategyEnum.WIFI : NetworkStrategyEnum.NW2G;
		// Get network type from os.
		NetworkStrategyEnum network = getNetworkStrategy(ContextUtil.getContext());
		
		// Verify the strategy.
		if (strategy != null && strategy == NetworkStrategyEnum.NW2G) {
			// A network that is disconnected or not classified is null and matches no rule, so
			// isConnection returns false.
			if (network == NetworkStrategyEnum.NW2G
					|| network == NetworkStrategyEnum.NW3G
					|| network == NetworkStrategyEnum.WIFI)
				flag = true;
		} else if (strategy != null && strategy == NetworkStrategyEnum.NW3G) {
			if (network == NetworkStrategyEnum.NW3G
					|| network == NetworkStrategyEnum.WIFI)
				flag = true;
		} else if (strategy != null && strategy == NetworkStrategyEnum.WIFI) {
			if (network == NetworkStrategyEnum.WIFI)
				flag = true;
		}
		return flag;
	}
	
	/**
	 * Return network type (generic) <br>
	 * WIFI <br>
	 * NW2G <br>
	 * NW3G <br>
	 * NULL
	 */
	private static NetworkStrategyEnum getNetworkStrategy(Context context) {
		NetworkStrategyEnum network = null;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan == null) {
			// Without a ConnectivityManager the network is treated as WiFi, which passes every
			// rule.
			network = NetworkStrategyEnum.WIFI;
		} else {
			NetworkInfo netInfo = conMan.getActiveNetworkInfo();
			// Any state other than CONNECTED leaves the result null.
			if (netInfo != null
					&& netInfo.getState() == NetworkInfo.State.CONNECTED) { // Connected
				int networkType = netInfo.getType();
				int networkSubType = netInfo.getSubtype();
				network = Networks.isConnectionFastByNetworkStrategy(
						networkType, networkSubType);
			}
		}
		return network;
	}

}
