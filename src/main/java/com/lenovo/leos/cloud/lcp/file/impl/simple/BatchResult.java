package com.lenovo.leos.cloud.lcp.file.impl.simple;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The outcome of a batch transfer: the keys that failed, with why.
 */
public class BatchResult {

	/**
	 * Gets each downloaded file's bytes, by its key.
	 */
	public interface BatchDownloadVisitor {
		void onVisit(String key, byte[] fileBytes) throws IOException, BusinessException;
	}

	private final Map<String, Exception> failures = new LinkedHashMap<String, Exception>();

	void fail(String key, Exception e) {
		failures.put(key, e);
	}

	public boolean isOK() {
		return failures.isEmpty();
	}

	public Map<String, Exception> getFailures() {
		return failures;
	}
}
