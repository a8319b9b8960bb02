/*
 * Restores backed-up app data and installs apks, reporting outcomes as the int codes declared
 * here. installApkData restores data only when the exact version is installed and the state is
 * APK_DATA_NOT_INSTALL. The data archive must exist, be non-empty and match the installed version
 * code. BackupUtils then restores it using the installed app's uid. slientInstallApk skips
 * installing when that version is already present, and checkSpaceByDataFile tests a data size
 * against default storage with a 20 MiB margin.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.util.ExternalStorage;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.installer.AppInstallerProxy;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.LocalAppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.root.BackupUtils;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.IOException;

public class InstallAppDataUtil {
    private Context context = null;
    private AppInstallerProxy installer = null;
    private BackupUtils backupUtil = null;
    public static final int APK_NOT_INSTALL = 0;
    public static final int APK_INSTALL_SUCCEED = 1;
    public static final int APK_INSTALL_FAIL = 2;
    public static final int APK_DATA_NOT_INSTALL = 3;
    public static final int APK_DATA_INSTALL_SUCCEED = 4;
    public static final int APK_DATA_INSTALL_FAIL = 5;
    public static final int APK_INSTALLING = 6;
    public static final int APK_NOT_OPEN = 7;
    public static final int NO_SDCARD = 8;
    public static final int DISKFULL_SDCARD = 9;
    public static final int CAN_USE_SDCARD = 10;
    public static final int FILE_ERROR = 11;

    /**
     * The context comes from ContextUtil rather than a parameter; targetDir is handed only to
     * BackupUtils.
     */
    public InstallAppDataUtil(String targetDir) {
        context = ContextUtil.getContext();
        assert context != null;
        installer = new AppInstallerProxy();
        backupUtil = new BackupUtils(targetDir);
    }


    public boolean restoreAppData2SDCard(LocalAppInfo appinfo) throws IOException {
        boolean result = false;
        if (null != appinfo) {
            File dataFile = appinfo.getDataZipFile();
            boolean fileExists = dataFile.exists();
            if (fileExists) {
                final LocalAppInfo installedApp = LocalAppUtils.tryToLoad(context, appinfo.getPackageName());
                if (installedApp != null) {
                    // Data is restored only when the backup's version code equals the installed
                    // one, and the uid passed on is the installed app's.
                    if (appinfo.getVersionCode() == installedApp.getVersionCode())
                        result = restoreDataFromSD(appinfo, dataFile, installedApp.getAppInfo().uid);
                }
            }
        }
        return result;
    }

    private boolean restoreDataFromSD(LocalAppInfo localInfo, File dataFile, int userId) throws IOException {
        boolean result = false;
        if (null != dataFile && dataFile.exists() && dataFile.length() != 0
                && backupUtil.restoreDataFromSD(localInfo, dataFile, userId)) {
            // recycleDataFile is reached only after BackupUtils reports a successful restore.
            backupUtil.recycleDataFile(localInfo, dataFile);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * A missing install, any state other than APK_DATA_NOT_INSTALL, a failed restore, or an
     * IOException all give APK_DATA_INSTALL_FAIL.
     */
    public int installApkData(LocalAppInfo info, int installedState) {
        if (LocalAppUtils.isAppInstalled(context, info.getPackageName(), String.valueOf(info.getVersionCode()))
                && APK_DATA_NOT_INSTALL == installedState) {
            try {
                if (restoreAppData2SDCard(info)) {
                    return APK_DATA_INSTALL_SUCCEED;
                }
            } catch (IOException e) {
                LogUtil.w(e);
            }
        }
        return APK_DATA_INSTALL_FAIL;
    }

    public int checkSpaceByDataFile(long bytes) {
        String path = ExternalStorage.getSystemDefaultStorage();
        if (path == null) {
            return NO_SDCARD;
        }
        // A missing storage path is reported before a zero size is checked.
        if (bytes == 0) {
            return FILE_ERROR;
        }
        // For a 5 MiB file the storage size must exceed 25 MiB; at exactly 25 MiB this returns
        // DISKFULL_SDCARD.
        boolean notEnoughSpace = (bytes + 20 * 1024 * 1024) >= ExternalStorage.getStorageSize(path);
        if (notEnoughSpace) {
            return DISKFULL_SDCARD;
        }
        return CAN_USE_SDCARD;
    }

    public int slientInstallApk(LocalAppInfo info) {
        if (!LocalAppUtils.isAppInstalled(context, info.getPackageName(), String.valueOf(info.getVersionCode()))) {
            File apk = info.asFile();
            int resultIntstall;
            if (null == apk) {
                resultIntstall = 2;
            } else {
                resultIntstall = installer.slientInstallApk(context, apk);
            }

            if (AppInstallerProxy.INSTALL_OK == resultIntstall) {
                return APK_INSTALL_SUCCEED;
            } else {
                return APK_INSTALL_FAIL;
            }
        } else {
            // If this version is already installed, the result counts as success without
            // reinstalling.
            return APK_INSTALL_SUCCEED;
        }
    }

    public int systemInstallApk(File apk) {
        return installer.systemInstallApk(context, apk);
    }


}
