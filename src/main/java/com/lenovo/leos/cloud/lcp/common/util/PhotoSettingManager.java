/*
 * Stores three boolean photo sync flags (setting support, auto sync, auto sync over WLAN) in a
 * multi-process shared preference file. Every public read, write or check goes through
 * readBoolean, saveBoolean or contains, and each of those fetches preferences via getPreference.
 * getPreference picks the preference file of the first installed package from
 * LENOVO_SYNC_PACKAGE_NAME, or the current app's own file when none is installed, so apps running
 * this code resolve to the same file when one of those packages is present. Failures are logged
 * and swallowed: reads fall back to the default, contains to false, and writes are lost.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

public class PhotoSettingManager {
    private static final String TAG = "PhotoSettingManager";
    public static final String SYS_PHOTO_IS_SUPPORT_SETTING = "SYS_PHOTO_IS_SUPPORT_SETTING";
    public static final String SYS_PHOTO_IS_AUTO_SYNC = "SYS_PHOTO_IS_AUTO_SYNC";
    public static final String SYS_PHOTO_IS_AUTO_SYNC_WLAN = "SYS_PHOTO_IS_AUTO_SYNC_WLAN";
    public static final String PREFERENCE_NAME = "com_lenovo_photo_setting_preference";

    /**
     * getPreference checks these packages in this order, and the first one installed owns the
     * preference file.
     */
    public static final String[] LENOVO_SYNC_PACKAGE_NAME = new String[] {
            "com.lenovo.leos.cloud.sync",
            "com.lenovo.lps.cloud.sync",
            "com.lenovo.leos.cloud.sync.row",
            "com.lenovo.lps.cloud.sync.row"
    };

    /**
     * Defaults to false when the key is absent or the preference cannot be opened.
     */
    public static boolean isSupportPhotoAutoSyncSetting() {
        return readBoolean(SYS_PHOTO_IS_SUPPORT_SETTING, false);
    }

    public static void setSupportPhotoAutoSyncSetting(boolean isSupport) {
        saveBoolean(SYS_PHOTO_IS_SUPPORT_SETTING, isSupport);
    }

    public static boolean readPhotoAutoSyncIsOpen(boolean defValue) {
        return readBoolean(SYS_PHOTO_IS_AUTO_SYNC, defValue);
    }

    public static boolean readPhotoAutoSyncWlanIsOpen(boolean defValue) {
        return readBoolean(SYS_PHOTO_IS_AUTO_SYNC_WLAN, defValue);
    }

    public static void writePhotoAutoSyncIsOpen(boolean value) {
        saveBoolean(SYS_PHOTO_IS_AUTO_SYNC, value);
    }

    public static void writePhotoAutoSyncWlanIsOpen(boolean value) {
        saveBoolean(SYS_PHOTO_IS_AUTO_SYNC_WLAN, value);
    }
    /**
     * True only if both the auto-sync and WLAN keys were written at some point; a failure reading
     * either key counts as missing.
     */
    public static boolean checkContainsPhotoSettings() {
        return contains(SYS_PHOTO_IS_AUTO_SYNC) && contains(SYS_PHOTO_IS_AUTO_SYNC_WLAN);
    }

    /**
     * Uses commit, so the write is synchronous; any exception, including failure to open another
     * package's context, is logged and the value is dropped.
     */
    private static void saveBoolean(String key, boolean value) {
        try {
            SharedPreferences preference = getPreference();
            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception e) {
            Log.d(TAG,"Unexcepted Exception in method saveBoolean:" + key);
        }
    }

    /**
     * Returns defValue both when the key is absent and when getPreference throws.
     */
    private static boolean readBoolean(String key, boolean defValue) {
        boolean retVal = defValue;
        try {
            SharedPreferences preference = getPreference();
            retVal = preference.getBoolean(key, defValue);
        } catch (Exception e) {
            Log.d(TAG,"Unexcepted Exception in method readBoolean:" + key);
        }
        return retVal;
    }

    private static boolean contains(String key) {
        boolean retVal = false;
        try {
            SharedPreferences preference = getPreference();
            retVal = preference.contains(key);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.d(TAG,"Unexcepted Exception in method existsConfigItem:" + key);
        }
        return retVal;
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences getPreference() throws PackageManager.NameNotFoundException {
        Context currentAppContext;
        currentAppContext = ContextUtil.getContext();
        int mode = Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS;
        // Order matters: if two listed packages are installed, the earlier one's file is used.
        for(String packageName : LENOVO_SYNC_PACKAGE_NAME){
            if(isAppInstalled(currentAppContext, packageName, null)){
                // Opens the other package's preference file through a package context;
                // createPackageContext throws NameNotFoundException if the package is gone after
                // the check, and every caller catches it.
                return currentAppContext.createPackageContext(packageName,
                        Context.CONTEXT_IGNORE_SECURITY).getSharedPreferences(
                        PREFERENCE_NAME, mode);
            }
        }

        // Fallback when no listed package is installed: the calling app's own file with the same
        // name.
        return currentAppContext.getSharedPreferences(PREFERENCE_NAME, mode);
    }

    /**
     * 判断APP是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName,String requireVersion){
        // Returns true only when getPackageInfo finds the package and, if requireVersion is given,
        // its versionCode as a decimal string equals it, e.g. versionCode 12 matches "12" but not
        // "12.0"; a null PackageManager or a NameNotFoundException yields false.
        boolean isInstalled = false;
        try{
            PackageManager packageManager = context.getPackageManager();
            if(packageManager == null){
            }else{
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                if(packageInfo == null) {
                } else if(requireVersion == null || (String.valueOf(packageInfo.versionCode).equals(requireVersion))){
                    isInstalled = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG,"APP not installed");
        }
        return isInstalled;
    }

}
