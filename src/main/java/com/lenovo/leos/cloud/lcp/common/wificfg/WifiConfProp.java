package com.lenovo.leos.cloud.lcp.common.wificfg;

/**
 * One key=value line of a wpa_supplicant configuration.
 */
public class WifiConfProp {

	public String key;
	public String value;

	public WifiConfProp() {
	}

	public WifiConfProp(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
