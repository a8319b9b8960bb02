/*
 * Estimates and checks storage for restoring cloud apps, and names the breakpoint files that let a
 * restore resume. Sizes are chosen per app by needDownlaodApp, which compares the cloud version
 * code with the installed one. If they match, only the zipped data counts; otherwise the package
 * size is added too. checkHasEnoughMemory compares free space against the sizes it derives,
 * keeping a 100 MB margin.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.task.restore;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.util.ExternalStorage;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.CloudAppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.LocalAppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils.LocalAppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppRestoretaskUtil {
	
    /**
     * Margin kept free on each storage checked, so a restore never fills a storage up to its last
     * byte.
     */
    private static final long SDCARD_LOW_SIZE_100M = 100 * 1024 * 1024L;
	
	/**
	 * Sums getAppTotalSize over every app; an empty list gives 0.
	 */
	public static long calculateSize(Context context, List<CloudAppInfo> appList) {
		long size = 0L;
		for(CloudAppInfo appItem : appList) {
			size += getAppTotalSize(context, appItem);
		}
		return size;
	}
	
	/**
	 * Falls back to the package size when the data size comes out as 0, so an app with no zipped
	 * data still counts toward the total.
	 */
	public static long getAppTotalSize(Context context, AppInfo appItem) {
	    long size = getAppDataSize(context, appItem);

        if (size == 0L) {
            size = appItem.getSize();
        }
        return size;
	}

	public static long getAppDataSize(Context context, AppInfo appItem) {
        long size = 0l;

        if (!needDownlaodApp(context, appItem)) {
            size = appItem.getZipedAppDataSize();
        }
        else {
            size = appItem.getSize() + appItem.getZipedAppDataSize();
        }
        return size;
    }
	
	/**
	 * Returns true when the package is not installed locally or its version code differs from the
	 * cloud one. Only an exact version match skips the download.
	 */
	public static boolean needDownlaodApp(Context context, AppInfo appItem) {
		boolean result = true;
		String pn = appItem.getPackageName();
		LocalAppInfo lai = LocalAppUtils.tryToLoad(context, pn);
		if (lai != null) {
			int versionCode = lai.getVersionCode();
			int cloudVersionCode = appItem.getVersionCode();
			if (versionCode == cloudVersionCode) {
				result = false;
			}
		}

		return result;
	}
	
	/**
	 * Internal need is app data plus package size, and external need is package size plus twice
	 * the zipped data. Example: size 20 MB, zipped 10 MB, data 30 MB gives 50 MB and 40 MB. On
	 * system storage that storage then needs more than 190 MB free, since equality also counts as
	 * not enough.
	 */
	public static boolean checkHasEnoughMemory(String path, CloudAppInfo cloudAppInfo) {
        boolean isEnough = true;
        long needInternalSpace = cloudAppInfo.getAppDataSize() + cloudAppInfo.getSize();
        long needExternalSpace = cloudAppInfo.getSize() + 2 * cloudAppInfo.getZipedAppDataSize();

        String systemPath = ExternalStorage.getSystemDefaultStorage();

        if (systemPath != null && systemPath.equals(path)) {
            long leftSize = ExternalStorage.getStorageSize(path);
            if (leftSize <= (needInternalSpace + needExternalSpace + SDCARD_LOW_SIZE_100M)) {
                isEnough = false;
            }
        }
        else {
            // download goes to the given path, restored data goes to the system storage
            if (ExternalStorage.getStorageSize(path) <= (needExternalSpace + SDCARD_LOW_SIZE_100M)
                    || ExternalStorage.getStorageSize(systemPath) <= (needInternalSpace + SDCARD_LOW_SIZE_100M)) {
                isEnough = false;
            }
        }

        return isEnough;
    }
	
	/**
	 * Builds a name such as the given path, then "true", then today's date as yyyyMMdd, then
	 * "-com.x500.break", for data of package com.x with size 500. Because the date is part of the
	 * name, a file from an earlier day is not found again.
	 */
	public static String getAppBreakpointFile(String breakPointFilePath, AppInfo cloudAppInfo, boolean isData) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
        String d = sdf.format(new Date());
        return breakPointFilePath
                + isData + d + "-"
                + cloudAppInfo.getPackageName() + cloudAppInfo.getSize() + ".break";
    }
}
