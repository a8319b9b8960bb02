/*
 * Singleton front end to the analytics tracker. It forwards lifecycle, page and user-action calls
 * and logs any exception they throw. Every custom event goes through trackEvent(event, label,
 * value, params), which adds token, version and channel extras from getParamMap and files the
 * event under the SYNCit category. Task and external events are counted as background tasks and
 * handed to the asynchronous track utilities together with the current failed URL. Package name,
 * version name and version code are read lazily from the package manager and cached in fields.
 */
package com.lenovo.leos.cloud.lcp.common.track;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.httpclient.URIRollerUtil;
import com.lenovo.leos.cloud.lcp.common.util.BackgroundTaskUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.PhotoSettingManager;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.net.URI;
import java.util.Map;

public final class TrackServiceImpl implements TrackService {
	private static final String TAG = "TrackServiceImpl";
	private static TrackServiceImpl instance = null;
	/**
	 * Set once in the constructor by matching the package name against the known sync package
	 * names; it decides how the version is named and whether a channel extra is added.
	 */
	private boolean isLeSyncApp = false;

	/**
	 * checkLesyncApp runs at the first getInstance, so ContextUtil must already have a context;
	 * otherwise packageName() is null and the flag stays false.
	 */
	private TrackServiceImpl() {
		checkLesyncApp();
	}

	private void checkLesyncApp() {
		String packageName = packageName();
		for(String lesyncPackage : PhotoSettingManager.LENOVO_SYNC_PACKAGE_NAME){
			if (lesyncPackage.equals(packageName)) {
				isLeSyncApp = true;
				break;
			}
		}
	}

	public static TrackServiceImpl getInstance() {
		if (instance == null) {
			instance = new TrackServiceImpl();
		}

		return instance;
	}

	@Override
	public String getApplicationToken() {
		return AnalyticsTracker.getInstance().getApplicationToken();
	}

	@Override
	public void initialize() {
		Context context = ContextUtil.getContext();
		try {
			AnalyticsTracker.getInstance().initialize(context);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void setUserId(String userId, String userIdType) {
		try {
			AnalyticsTracker.getInstance().setUserId(userId, userIdType);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void setUserId(String userId) {
		try {
			AnalyticsTracker.getInstance().setUserId(userId);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * A null params gets a fresh map, while a given map is modified and returned. For the sync app
	 * the version name is the package's versionName. For any other app it is getOtherAppName(),
	 * and a SPECIAL_CHANNEL extra holding the package name is added.
	 */
	private ParamMap getParamMap(ParamMap params) {
		ParamMap paramsTemp = params == null ? new ParamMap() : params;
		paramsTemp.putExtra("SPECIAL_TOKEN", "YOUR_ANALYTICS_TOKEN");
		String verName = null;
		
        if (!TextUtils.isEmpty(verName())) {
          verName = verName();
        }
        
        if(!isLeSyncApp){
          verName = getOtherAppName();
        }
        
        if(!TextUtils.isEmpty(verName)){
          paramsTemp.putExtra("SPECIAL_V_NAME", verName);
        }
        
        if (!TextUtils.isEmpty(verCode())) {
            paramsTemp.putExtra("SPECIAL_V_CODE", verCode());
          }
        if (!TextUtils.isEmpty(packageName())&&!isLeSyncApp) {
            paramsTemp.putExtra("SPECIAL_CHANNEL", packageName());
          }
		return paramsTemp;
	}

	/**
	 * Takes the part after the last dot of the package name plus an underscore, then appends the
	 * fixed suffix. com.example.notes gives notes_2.3.4; no package name or no dot gives just
	 * 2.3.4.
	 */
	private String getOtherAppName(){
	  StringBuffer name=new StringBuffer();
	  String pkName=packageName();
	  if(!TextUtils.isEmpty(pkName)){
	    int lastIndex=pkName.lastIndexOf(".");
		if(lastIndex!=-1){
		  String appName=pkName.substring(lastIndex+1);
          name.append(appName);
          name.append("_");
		}
	  }

      name.append("2.3.4");

	  return name.toString();
	}

	/**
	 * Puts the count in slot 4 and sends it with an empty label and value 0.
	 */
	public void TrackEvent(String event, int count) {

		ParamMap param = new ParamMap();
		param.put(4, "dataNumber", String.valueOf(count));
		trackEvent(event, "", 0, param);
	}

	/**
	 * for SYNCit statistics
	 */
	void trackEvent(String event, String label, int value, ParamMap params) {
		// The dev log prints only the extras; paramsTemp is never null here, since getParamMap
		// always returns a map.
		ParamMap paramsTemp = getParamMap(params);
		AnalyticsTracker.getInstance().trackEvent("SYNCit", event, label,
				value, paramsTemp);
		LogUtil.devDebug("SYNCit",
				event
						+ ","
						+ label
						+ ","
						+ value
						+ ","
						+ (paramsTemp == null ? "null" : paramsTemp
								.getExtraParams().toString()));
	}

	@Override
	public void trackTaskEvent(String event, int resultCode, int cost,
			int number) {
		// The counter is increased here and decreased by the queued Runnable after sending, so it
		// stays raised while the event waits in the pool.
		BackgroundTaskUtil.getInstance().increaseBackgroundTask();
		AsyncTaskEventTrackUtil.track(event, resultCode, cost, number,
				getFailedUrl(), TrackExceptionUtil.getRootCauseMessage());

	}

	// rolled uri is the failed url when exception occured.
	private String getFailedUrl() {
		// Returns an empty string when no URI has been rolled.
		URI u = URIRollerUtil.currentRolledUri();
		return u == null ? "" : u.toString();
	}

	@Override
	public void trackClickEvent(final String event, final int resultCode) {
		try {
			ParamMap param = new ParamMap();
			param.put(1, "userName", LsfWrapper.getUserName());
			trackEvent(event, String.valueOf(resultCode), 0, param);
		} catch (NoClassDefFoundError e) {
			Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void trackPause() {
		Context context = ContextUtil.getContext();
		try {
			AnalyticsTracker.getInstance().trackPause(context);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void trackResume() {
		Context context = ContextUtil.getContext();
		try {
			AnalyticsTracker.getInstance().trackResume(context);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void trackPagePause(String pageName) {
		try {
			AnalyticsTracker.getInstance().trackPagePause(pageName);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void trackPageResume(String pageName) {
		try {
			AnalyticsTracker.getInstance().trackPageResume(pageName);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void trackUserAction(String userActionName, String pageName) {
		try {
			AnalyticsTracker.getInstance().trackUserAction(userActionName,
					pageName);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void trackUserAdvice(String msgHead, String msgBody) {
		try {
			if (!TextUtils.isEmpty(msgHead) && !TextUtils.isEmpty(msgBody)) {
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public boolean isTrackerInitialized() {
		return AnalyticsTracker.getInstance().isTrackerInitialized();
	}

	/**
	 * Cache fields, filled on the first successful lookup; while a value is empty, every call
	 * retries the lookup, for example while no context is available.
	 */
	String versionName = null;
	String versionCode = null;
	String packageName = null;

	String verName() {
		if (TextUtils.isEmpty(versionName)) {
			Context context = ContextUtil.getContext();
			if (context != null) {
				try {
					PackageInfo pInfo = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0);
					if (pInfo != null) {
						versionName = pInfo.versionName;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		return versionName;
	}

	String verCode() {
		if (TextUtils.isEmpty(versionCode)) {
			Context context = ContextUtil.getContext();
			if (context != null) {
				try {
					PackageInfo pInfo = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0);
					if (pInfo != null) {
						versionCode = String.valueOf(pInfo.versionCode);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		return versionCode;
	}

	String packageName() {
		if (TextUtils.isEmpty(packageName)) {
			Context context = ContextUtil.getContext();
			if (context != null) {
				packageName = context.getPackageName();
			}
		}

		return packageName;
	}

	@Override
	public void trackEvent(String event, String label, int value, int number) {
		ParamMap param = new ParamMap();
		param.put(4, "dataNumber", String.valueOf(number));
		trackEvent(event, label, value, param);
	}

	@Override
	public void trackEvent(String event, String label, int value,
			TrackParamMap trackParam) {
		ParamMap param = getTrackParamMap(trackParam);
		trackEvent(event, label, value, param);
	}

	private ParamMap getTrackParamMap(TrackParamMap trackParam) {
		ParamMap param = null;
		// A null trackParam yields null, which getParamMap then replaces with an empty map.
		if (trackParam != null) {
			param = new ParamMap();
			Map<String, String> extraParam = trackParam.getExtraParam();
			param.putExtras(extraParam);
			String[] keyArray = trackParam.getParamKey();
			String[] valueArray = trackParam.getParamValue();

			// Precondition: the value array is at least as long as the key array. Pairs whose key
			// and value are both empty are skipped, but i is still used as the slot, so keys [a,
			// "", c] with values [x, "", z] fill slots 0 and 2.
			for (int i = 0; i < keyArray.length; i++) {
				String key = keyArray[i];
				String value = valueArray[i];
				if (TextUtils.isEmpty(key) && TextUtils.isEmpty(value)) {
					continue;
				}

				param.put(i, key, value);
			}
		}

		return param;
	}

	@Override
	public void tractExternalEvent(String event, int resultCode, int cost,
			int number, String fileSize, String exceptionMsg) {
		// Balanced by the decrease in the external track Runnable.
		BackgroundTaskUtil.getInstance().increaseBackgroundTask();
		AsyncExternalTrackUtil.track(event, resultCode, cost, number,
				getFailedUrl(), fileSize, exceptionMsg);
	}

	@Override
	public void enableReport() {
		AnalyticsTracker.getInstance().enableReport();
	}

	@Override
	public void disableReport() {
		AnalyticsTracker.getInstance().disableReport();
	}

}
