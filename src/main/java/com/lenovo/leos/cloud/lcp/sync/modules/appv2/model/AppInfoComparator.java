package com.lenovo.leos.cloud.lcp.sync.modules.appv2.model;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders apps by name as the user's language sorts words.
 */
public class AppInfoComparator implements Comparator<AppInfo> {

	private final Collator collator = Collator.getInstance();

	@Override
	public int compare(AppInfo a, AppInfo b) {
		return collator.compare(a.getName() == null ? "" : a.getName(), b.getName() == null ? "" : b.getName());
	}
}
