package com.lenovo.leos.cloud.lcp.common.wificfg;

import org.antlr.runtime.RecognitionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A wpa_supplicant configuration: its key=value lines and its network blocks, in one map keyed by
 * the line's key or the block's ssid.
 */
public class WifiConf {

	public Map<String, WifiConfProp> properties = new LinkedHashMap<String, WifiConfProp>();

	/**
	 * Blank lines and # comments are skipped; any other line must be key=value, "network={" or
	 * the "}" that closes a block.
	 */
	public static WifiConf fromStream(InputStream in) throws IOException, RecognitionException {
		WifiConf conf = new WifiConf();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		WifiConfGroup group = null;
		String line;
		int lineNo = 0;
		while ((line = reader.readLine()) != null) {
			lineNo++;
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			if (group == null && line.replace(" ", "").equals("network={")) {
				group = new WifiConfGroup();
			} else if (group != null && line.equals("}")) {
				conf.properties.put(group.ssid == null ? "#group" + lineNo : group.ssid, group);
				group = null;
			} else {
				int eq = line.indexOf('=');
				if (eq <= 0) {
					throw syntaxError(lineNo);
				}
				WifiConfProp prop = new WifiConfProp(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				if (group == null) {
					conf.properties.put(prop.key, prop);
				} else {
					group.properties.put(prop.key, prop);
					if ("ssid".equals(prop.key)) {
						group.ssid = prop.value;
					}
				}
			}
		}
		if (group != null) {
			throw syntaxError(lineNo);
		}
		return conf;
	}

	private static RecognitionException syntaxError(int lineNo) {
		RecognitionException e = new RecognitionException();
		e.line = lineNo;
		return e;
	}

	public List<WifiConfGroup> groups() {
		List<WifiConfGroup> groups = new ArrayList<WifiConfGroup>();
		for (WifiConfProp prop : properties.values()) {
			if (prop instanceof WifiConfGroup) {
				groups.add((WifiConfGroup) prop);
			}
		}
		return groups;
	}

	public List<WifiConfProp> lineProps() {
		List<WifiConfProp> props = new ArrayList<WifiConfProp>();
		for (WifiConfProp prop : properties.values()) {
			if (!(prop instanceof WifiConfGroup)) {
				props.add(prop);
			}
		}
		return props;
	}

	public String lineProps2Str() {
		StringBuilder text = new StringBuilder();
		for (WifiConfProp prop : lineProps()) {
			text.append(prop).append('\n');
		}
		return text.append('\n').toString();
	}
}
