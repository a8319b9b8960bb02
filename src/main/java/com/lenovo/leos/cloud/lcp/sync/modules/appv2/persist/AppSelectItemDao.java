/*
 * Thin data-access wrapper over a generic helper for AppSelectItem rows. Its writes are
 * synchronized on the DAO instance and its reads are not.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.persist;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.sync.modules.common.persist.CustomDBHelper;

import java.util.Collections;
import java.util.List;

public class AppSelectItemDao {

	private CustomDBHelper<AppSelectItem> customDBHelper;

	public AppSelectItemDao(Context context) {
		this.customDBHelper = new CustomDBHelper<AppSelectItem>(
				AppSelectItem.class);
	}

	public AppSelectItem queryByFirst() {
		return customDBHelper.queryByFirst(true);
	}

	/**
	 * Deleting by package first keeps at most one row per package for single inserts. The list
	 * insert below does no such check.
	 */
	public synchronized void insert(AppSelectItem info) {
		if (info != null) {
			delete(info.packageName);
			customDBHelper.save(info);
		}
	}

	public synchronized void insert(List<AppSelectItem> list) {
		if (list != null) {
			customDBHelper.save(list);
		}
	}

	public synchronized void delete(String packageName) {
		customDBHelper.deleteBy("package_name = ?", new Object[] { packageName });
	}

	public synchronized void deleteAll() {
		customDBHelper.deleteAll();
	}

	public AppSelectItem queryByPackageName(String packageName) {
		return customDBHelper.querySingleBy("package_name = ?",
				new Object[] { packageName }, false);
	}

	/**
	 * On a query error it prints the stack trace and returns an immutable empty list, so callers
	 * get no exception from this method.
	 */
	public List<AppSelectItem> queryAll() {
		List<AppSelectItem> list;
		try {
			list = customDBHelper.queryAll();
		} catch (Exception e) {
			e.printStackTrace();
			list = Collections.emptyList();
		}
		return list;
	}

}
