package com.lenovo.leos.cloud.lcp.sync.modules.mms.util;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.sync.modules.mms.dao.vo.RequestMmsEntity;

import java.io.File;

/**
 * The cache folder where messages are zipped before upload and unzipped after download.
 */
public final class MmsFileUtil {
	private static Context context;

	private MmsFileUtil() {
	}

	public static void setApplicationContext(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static File getMmsCacheDir() {
		File dir = new File(context.getCacheDir(), "mms");
		dir.mkdirs();
		return dir;
	}

	public static void deleteMmsCacheDir() {
		delete(new File(context.getCacheDir(), "mms"));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static File getZipFile(RequestMmsEntity entity) {
		return new File(getMmsCacheDir(), entity.getDate() + "_" + entity.getType() + ".zip");
	}
}
