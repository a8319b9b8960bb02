/*
 * Static facade that looks up FileInfoDao for the given context on each call and forwards saving,
 * reading all, counting and deleting all rows to it.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.manager;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.dao.FileDbInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.dao.FileInfoDao;

import java.util.Set;

public final class FileDbManager {
	
	private FileDbManager() {
	}
	
	public static void save(Context context, FileDbInfo info) {
		FileInfoDao dao = FileInfoDao.getInstance(context);
		dao.addFileInfo(info);
	}
	
	public static Set<String> getAll(Context context) {
		FileInfoDao dao = FileInfoDao.getInstance(context);
		return dao.getAll(null);
	}
	
	public static int getCount(Context context) {
		FileInfoDao dao = FileInfoDao.getInstance(context);
		return dao.getCount();
	}
	
	/**
	 * Returns the number the DAO reports from its delete.
	 */
	public static int deleteAll(Context context) {
		FileInfoDao dao = FileInfoDao.getInstance(context);
		return dao.deleteAll();
	}
	
}
