package com.lenovo.leos.cloud.lcp.common;

import java.util.Map;

/**
 * Answers a question a task asks its caller while it runs, e.g. the track type to use.
 */
public interface ProblemResolver {

	Object resolve(String problem, Map<String, Object> context);
}
