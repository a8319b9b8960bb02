/*
 * Maps the integer network strategy codes 1, 2 and 3 to enum constants.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.autosync.util;

public enum NetworkStrategyEnum {
	NW2G(1), NW3G(2), WIFI(3);

	private Integer networkStrategy;

	private NetworkStrategyEnum(Integer networkStrategy) {
		this.networkStrategy = networkStrategy;
	}

	/**
	 * Null or 0, which resolveJson stores when the server omits the strategy, becomes 3 and so
	 * WIFI. Codes outside 1 to 3, such as 5, return null.
	 */
	public static NetworkStrategyEnum getEnum(Integer networkStrategy) {
		if (networkStrategy == null || networkStrategy == 0) {
			networkStrategy = 3;
		}
		for (NetworkStrategyEnum networkStrategyEnum : NetworkStrategyEnum
				.values()) {
			if (networkStrategyEnum.getNetworkStrategy() != null
					&& networkStrategyEnum.getNetworkStrategy().equals(
							networkStrategy)) {
				return networkStrategyEnum;
			}
		}
		return null;
	}

	public Integer getNetworkStrategy() {
		return networkStrategy;
	}

	public void setNetworkStrategy(Integer networkStrategy) {
		this.networkStrategy = networkStrategy;
	}
	
}
