/*
 * Keeps update-check state for the app: read and write helpers over one private preferences file,
 * a check of a downloaded APK's version code, a comparison against the installed version, and two
 * static fields for a version string and detail text. Preference writes use apply, so the
 * in-memory value changes at once while the disk write happens in the background.
 */
package com.lenovo.lenovoabout.downloadUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class UpdateUtils {
    public static String checkDetailKey = "check_detail";
    public static String checkVersionCodeKey = "check_version_code";
    public static String checkLinkKey = "check_link";
    public static String saveFileKey = "saveFile";

    /**
     * Returns null for a null context; otherwise every helper below reads and writes the same
     * fixed-name private preferences file.
     */
    public static SharedPreferences getPrefs(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("com.lenovo.calendar_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * 获取APK文件的版本号
     * @return 包名与当前应用相同时返回其versionCode，否则返回-1
     * @throws Exception
     */
    public static int getApkVersionCode(Context context, String absPath) throws Exception {
        // Stays -1 when the archive cannot be parsed or belongs to another package, so callers can
        // tell a foreign or unreadable file from a real version.
        int res = -1;
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = null;

        pkgInfo = pm.getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);
        if (pkgInfo != null) {
            String versionName = pkgInfo.versionName;
            int versionCode = pkgInfo. versionCode;
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            String packageName = appInfo.packageName;
            // The archive's version code is taken only when its package name equals this app's
            // own.
            if(context.getPackageName().equals(packageName)){
                Log.d("calendar","==getApkInfo packageName error, current packageName:"
                        +"["+packageName+"]");
                res = versionCode;
            }
            Log.d("calendar", String.format("== PackageName:%s, versionName: %s, versionCode: %d",
                    packageName, versionName, versionCode));
        }


        return res;
    }

    /**
     * 检测新版本是否可以下载的标准
     *@return  新版本号高于当前应用的版本号时返回true(必须有原有应用)
     * @throws android.content.pm.PackageManager.NameNotFoundException
     */
    public static boolean isUpdateAvailable(Context context, int versionCode) throws PackageManager.NameNotFoundException {
        boolean available = false;
        PackageManager manager = context.getPackageManager();
        if(manager != null){
            // getPackageInfo throws NameNotFoundException if this package is not installed, and
            // that exception reaches the caller.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // This is true only when versionCode is strictly greater than the installed one, so an
            // equal version is not an update.
            available = info != null && versionCode > info.versionCode;
        }
        return available;
    }

    /**
     * Held in static fields, so the values are shared across the process and lost when it ends;
     * they are not written to preferences.
     */
    private static String version;
    private static String detail;

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        UpdateUtils.version = version;
    }

    public static String getDetail() {
        return detail;
    }

    public static void setDetail(String detail) {
        UpdateUtils.detail = detail;
    }
}
