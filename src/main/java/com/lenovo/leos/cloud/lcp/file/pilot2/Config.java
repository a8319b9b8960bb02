package com.lenovo.leos.cloud.lcp.file.pilot2;

/**
 * Where the pilot storage servers are. PilotUtils.loadPilotParameter fills it.
 */
public class Config {

	public static final Config DEFAULT = new Config();

	private String[] servers = new String[0];

	public synchronized String[] getServers() {
		return servers;
	}

	public synchronized void setServers(String[] servers) {
		this.servers = servers;
	}
}
