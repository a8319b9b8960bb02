package com.lenovo.leos.cloud.lcp.common.wificfg;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A network={...} block, known by its ssid (as written, with its quotes).
 */
public class WifiConfGroup extends WifiConfProp {

	public String ssid;
	public Map<String, WifiConfProp> properties = new LinkedHashMap<String, WifiConfProp>();

	public WifiConfGroup() {
		super("network", null);
	}

	@Override
	public String toString() {
		StringBuilder block = new StringBuilder("network={\n");
		if (properties != null) {
			for (WifiConfProp prop : properties.values()) {
				block.append('\t').append(prop).append('\n');
			}
		}
		return block.append("}\n").toString();
	}
}
