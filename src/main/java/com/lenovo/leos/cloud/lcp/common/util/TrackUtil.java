/*
 * Builds tracking type names by putting the current app's label, cleaned of ideographic spaces, in
 * place of the "DEFAULT" placeholder.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

public final class TrackUtil {

	private TrackUtil() {
	}
	
	public static String buildDefaultTrackType(String triggerName) {
		CharSequence appName = getAppName();
		// Every "DEFAULT" occurrence is replaced, e.g. "DEFAULT_SYNC" with label "Photos" becomes
		// "Photos_SYNC"; a null or empty name or label returns triggerName unchanged.
		if (!(TextUtils.isEmpty(triggerName) || TextUtils.isEmpty(appName))) {
			return triggerName.replace("DEFAULT", appName);
		}
		return triggerName;

	}

	public static CharSequence getAppName() {
		CharSequence appName = null;
		Context ctx = ContextUtil.getContext();
		// Null without a context; otherwise the label, which may be empty after filtering.
		if (ctx != null) {
			PackageManager pm = ctx.getPackageManager();
			appName = pm.getApplicationLabel(ctx.getApplicationInfo());
			appName=filtrationChar(appName);
		}
		return appName;
	}

	/**
	 * 去掉全角空格并去掉首尾空白
	 */
	private static String filtrationChar(CharSequence text) {
		if(TextUtils.isEmpty(text)) {
			return "";
		}
		
		// Trims, drops every U+3000 character and trims again, so a label made only of such spaces
		// becomes "".
		char[] temp = text.toString().trim().toCharArray();
		StringBuilder builder = new StringBuilder();
		for(char c: temp) {
			if(c <= 0xFF) {   
				builder.append(c);
			} else {
				if(c == '\u3000') {
					continue; // 全角空格
				}
				builder.append(c);
			}
		}
		if(builder.length() == 0) {
			return "";
		}
		return builder.toString().trim();
	}
}
