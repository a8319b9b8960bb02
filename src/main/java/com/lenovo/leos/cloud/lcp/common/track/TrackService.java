package com.lenovo.leos.cloud.lcp.common.track;

/**
 * Reports the SDK's usage events (task results, clicks, pages) to the analytics service.
 */
public interface TrackService {

	String getApplicationToken();

	void initialize();

	void setUserId(String userId, String userIdType);

	void setUserId(String userId);

	void trackTaskEvent(String event, int resultCode, int cost, int number);

	void trackClickEvent(String event, int resultCode);

	void trackPause();

	void trackResume();

	void trackPagePause(String pageName);

	void trackPageResume(String pageName);

	void trackUserAction(String userActionName, String pageName);

	void trackUserAdvice(String msgHead, String msgBody);

	boolean isTrackerInitialized();

	void trackEvent(String event, String label, int value, int number);

	void trackEvent(String event, String label, int value, TrackParamMap trackParam);

	void tractExternalEvent(String event, int resultCode, int cost, int number, String fileSize, String exceptionMsg);

	void enableReport();

	void disableReport();
}
