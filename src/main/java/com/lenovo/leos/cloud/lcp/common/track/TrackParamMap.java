package com.lenovo.leos.cloud.lcp.common.track;

import java.util.Map;

/**
 * An event's numbered key/value slots and its extra params.
 */
public interface TrackParamMap {

	Map<String, String> getExtraParam();

	String[] getParamKey();

	String[] getParamValue();
}
