/*
 * Restores a list of cloud apps one at a time. For each item it downloads the APK when needed,
 * then the zipped app data when its size is above zero. It installs the APK, restores the data and
 * reports the outcome through problemResolver. The shared field result carries each step's code,
 * and any non-zero value stops the loop. Per-item progress joins APK and data bytes into a 0–98
 * scale, sets 99 when downloads end and 100 after success. initAppList must fill restoreAppList
 * before startTask runs.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.task.restore;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRollerUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.resultCode.ResultCodeUtil;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotAPI;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotFuture;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.FileBaseBreakpointSupport;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.FileOutputPipe;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.task.AbsAppTask;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.util.AppChooserUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.installer.AppInstallerProxy;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.CloudAppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.LocalAppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils.LocalAppUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.NetworkTaskExecutor;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.BreakpointFileUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.FileUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.UploadRuleUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AppRestoreTask extends AbsAppTask {

    public static final String APP_INSTALLER_RESULT_CODE = "APP_INSTALLER_RESULT_CODE";
    public static final String APP_INSTALLER_CLOUD_INFO = "APP_INSTALLER_CLOUD_INFO";

    public static final String PROBLEM_RETURN_INSTALL_STATE = "PROBLEM_RETURN_INSTALL_STATE";
    public static final String PROBLEM_GET_APP_DATA_RESTORE_LIST = "PROBLEM_GET_APP_DATA_RESTORE_LIST";
    public static final String RESOLVER_UNINSTALL_VERSION_CODE = "RESOLVER_UNINSTALL_VERSION_CODE";

    public static final String RESOLVER_UNINSTALL_CLOUD_APP_INFO = "RESOLVER_UNINSTALL_CLOUD_APP_INFO";
    public static final String RESOLVER_UNINSTALL_LOCAL_APP_INFO = "RESOLVER_UNINSTALL_LOCAL_APP_INFO";

    /**
     * Upper bound of the download part of per-item progress, so 99 and 100 stay free for the
     * end-of-download and success steps.
     */
    private static long PROGRESS_AMEND = 98;

    /**
     * Filled by initAppList and read in order by startActionTask.
     */
    private List<CloudAppInfo> restoreAppList;

    private AppInstallerProxy installer;
    private PilotAPI pilot;

    /**
     * Set when a data download begins, so the next progress callback folds the APK bytes already
     * counted into downAppSize.
     */
    private boolean isDownloadData = false;

    /**
     * Bytes of the current item's APK counted before its data download began; added to data
     * progress to give one combined figure.
     */
    private long downAppSize;
    /**
     * Denominator for per-item progress: APK plus data size of the current item.
     */
    private long appAndDataSize;

    public AppRestoreTask() {
        super(TaskID.RestoreTaskID.APP);
        // The breakpoint directory is created up front so per-app breakpoint files can be written
        // under it.
        breakFilePath = BreakpointFileUtil.getBreakFilePath("app") + "restore" + File.separator;
        File breakfile = new File(breakFilePath);
        if (!breakfile.exists()) breakfile.mkdirs();
        installer = new AppInstallerProxy();
        pilot = PilotAPI.getInstance(null);

    }

    @Override
    protected void startTask() throws BusinessException, ClientDbException, IOException, JSONException {
        start = System.currentTimeMillis();
        // Reads element 0, so the list must not be empty here; initAppList runs checkListIsNull on
        // it.
        notifySubProgress(restoreAppList.get(0), 0);
        appTaskDBUtil.addCloudListAndDeleteOld(restoreAppList);
        // The network executor is set up with the app Wi-Fi-only rule before any download;
        // notifyFinish releases it.
        networkExecutor.init(UploadRuleUtil.justWifi(UploadRuleUtil.APP));
        checkCancelOperation();
        initToTalSize();
        checkCancelOperation();
        startActionTask();
    }


    private void initToTalSize() {
        // Sets totalSize, the overall figure that currentSize grows toward as bytes arrive.
        totalSize = AppRestoretaskUtil.calculateSize(mContext, restoreAppList);

    }

    private void startActionTask() throws IOException, BusinessException, JSONException {
        notifyProgress(countOfTotal, countOfAdd, 0);
        for (CloudAppInfo appItem : restoreAppList) {
            // A non-zero code left by the previous item ends the run with no further items.
            if (result != 0) {
                break;
            }
            LogUtil.i("app_restore_task:info"
                    + "," + appItem.getPackageName()
                    + "," + appItem.getVersionCode()
                    + "," + appItem.getSize()
                    + "," + appItem.getZipedAppDataSize());
            // Computed before each item so notifyFileDownloadProgress divides by this item's own
            // size.
            appAndDataSize = AppRestoretaskUtil.getAppTotalSize(mContext, appItem);

            initItemRestoreParams(appItem);
            checkCancelOperation();
            notifySubProgress(appItem, 1);
            // Low storage ends the run with code 7; installAppAndData checks again after download
            // and uses the same code.
            if (!AppRestoretaskUtil.checkHasEnoughMemory(operationStorage, appItem)) {
                result = 7;
                notifyProgress(countOfTotal, countOfAdd, 0);
                break;
            }
            singleDownAndInstallAppData(appItem);
            if (result != 0) {
                notifyProgress(countOfTotal, countOfAdd, 0);
                break;
            }
            // Only items restored without error leave the task database and the chooser, so failed
            // and unreached items stay listed.
            appTaskDBUtil.remove(appItem.getPackageName());
            AppChooserUtils.removeApp(appItem);
            notifySubProgress(appItem, 100);
            // Counts finished items for notifyProgress.
            countOfAdd++;
        }
    }

    private void initItemRestoreParams(AppInfo appItem) {
        // Clears byte counters left by the previous item so its progress starts from zero.
        downAppSize = 0;
        previousDownloadedSize = 0;
        updateProgressBundle(false, false);
    }

    protected void singleDownAndInstallAppData(CloudAppInfo appItem) throws IOException, BusinessException, JSONException {
        // Cleared so a flag left over from the last item does not shift APK bytes on the first
        // callback.
        isDownloadData = false;

        File appPath = null;
        File appDataFile = null;
        if (AppRestoretaskUtil.needDownlaodApp(mContext, appItem)) {
            checkCancelOperation();
            appPath = appDownload(appItem);
            checkCancelOperation();
            // A null path means the APK download failed and result is already non-zero, so the
            // data download is skipped.
            if (appPath != null) {
                appDataFile = appDataDownload(appItem);
            }
        } else {
            checkCancelOperation();
            appDataFile = appDataDownload(appItem);
        }
        // Nothing was downloaded, no APK is needed and there is no data, so the item counts as
        // done with code 0 and no install is tried.
        if (appPath == null && appDataFile == null && !AppRestoretaskUtil.needDownlaodApp(mContext, appItem) && appItem.getZipedAppDataSize() == 0) {
            LogUtil.i("app_restore_task: not need restore");
            notifySubProgress(appItem, 99);
            notifyFileDownloadProgress(appItem, -1L);
            result = 0;
            returnInstallState(result, appItem);
        } else {
            // The -1 marker moves the item to 99 before install starts.
            notifyFileDownloadProgress(appItem, -1L);
            installAppAndData(appItem, appPath, appDataFile);
            returnInstallState(result, appItem);
        }
    }

    private File appDownload(final CloudAppInfo appItem) throws IOException, BusinessException, JSONException {
        // A previously downloaded APK is reused and no network request is made; result is then
        // left unchanged.
        File apkFile = LocalAppUtils.tryLoadDownloadedApp(appItem);
        if (apkFile == null) {
            long time = System.currentTimeMillis();
            LogUtil.i("app_restore_task:app down");
            final String downFileName = buildDownAppFile(appItem).getAbsolutePath();
            // Network-type result codes are thrown as IOException inside the executor callback
            // rather than returned; other codes come back as the Integer stored in result.
            result = (Integer) networkExecutor.execute(new NetworkTaskExecutor.Executer() {
                @Override
                public Object execute() throws IOException, UserCancelException, AuthenticationException {
                    int resultCode = appDownloadExecutor(appItem, downFileName);
                    if (ResultCodeUtil.isResultNetErr(resultCode)) {
                        throw new IOException("Network error:result=" + resultCode);
                    }
                    return resultCode;
                }
            });
            // Only code 0 yields a file; any other code returns null and leaves result non-zero.
            if (result == 0) {
                apkFile = new File(downFileName);
            } else {
                apkFile = null;
            }
            LogUtil.i("app_restore_task:app down," +
                    " time=" + (System.currentTimeMillis() - time) + ",result=" + result);
        }

        return apkFile;
    }

    public int appDownloadExecutor(CloudAppInfo appItem, String fileNmae) throws UserCancelException {
        String downloadUrl = appItem.getVersion().getUrl();
        checkCancelOperation();
        // The false flag picks the APK breakpoint file; the data download passes true, so the two
        // resume records stay apart.
        String breakpointFile = AppRestoretaskUtil.getAppBreakpointFile(breakFilePath, appItem, false);
        URIRollerUtil.setCurrentRolledUri(downloadUrl);

        FileBaseBreakpointSupport fileBaseBreakpointSupport = new FileBaseBreakpointSupport(breakpointFile);
        // The APK goes through the Range-aware pipe, sized by the cloud APK size; the data
        // download uses the plain FileOutputPipe.
        FileOutputPipe outputPipe = new AppDownloadFileOutputPipe(downloadUrl, appItem.getSize()
                , fileNmae, fileBaseBreakpointSupport, new AppProgressListener(appItem));
        PilotFuture downloadFuture = pilot.download(outputPipe);
        // The future is registered only while get() blocks and is removed right after.
        addPilotFuture(downloadFuture);
        PilotFuture.PilotResult downloadResult = downloadFuture.get();
        removePilotFuture(downloadFuture);
        int downloadState = 0;
        if (downloadResult.isOK()) {
            // realFlow grows by the full item size only on success; a failure is turned into a
            // result code by resolveFailedResult.
            realFlow += appItem.getSize();
        } else {
            downloadState = resolveFailedResult(downloadResult);
        }

        return downloadState;

    }


    private File appDataDownload(final CloudAppInfo appItem) throws IOException, BusinessException, JSONException {
        File dataFile = null;
        // With no zipped data, null is returned and result keeps its earlier value.
        if (appItem.getZipedAppDataSize() > 0) {
            // Set before the download starts so the first data progress callback sees it.
            isDownloadData = true;
            long time = System.currentTimeMillis();
            LogUtil.i("app_restore_task:data down");
            final String dataFileName = buildDownAppDataTempFile(appItem).getAbsolutePath();
            // Same handling as appDownload: network codes become IOException, other codes are
            // stored in result.
            result = (Integer) networkExecutor.execute(new NetworkTaskExecutor.Executer() {

                @Override
                public Object execute() throws IOException, UserCancelException,
                        AuthenticationException {
                    int resultCode = appDataDownloadExecute(appItem, dataFileName);
                    if (ResultCodeUtil.isResultNetErr(resultCode)) {
                        throw new IOException("Network error,result=" + resultCode);
                    }
                    return resultCode;
                }

            });
            if (result == 0) {
                dataFile = new File(dataFileName);
            }
            LogUtil.i("app_restore_task:data down," + "time=" + (System.currentTimeMillis() - time)
                    + ",result" + result);
        }

        return dataFile;
    }

    private int appDataDownloadExecute(CloudAppInfo appItem, String fileName) throws UserCancelException {
        checkCancelOperation();
        String downloadUrl = appItem.getDataurl();
        checkCancelOperation();
        String breakpointFile = AppRestoretaskUtil.getAppBreakpointFile(breakFilePath, appItem, true);
        URIRollerUtil.setCurrentRolledUri(downloadUrl);

        FileBaseBreakpointSupport fileBaseBreakpointSupport = new FileBaseBreakpointSupport(breakpointFile);
        // Sized by the zipped data size, which is also what realFlow gains on success.
        FileOutputPipe outputPipe = new FileOutputPipe(downloadUrl, appItem.getZipedAppDataSize(), fileName, fileBaseBreakpointSupport
                , new AppProgressListener(appItem));
        PilotFuture downloadFuture = pilot.download(outputPipe);
        addPilotFuture(downloadFuture);
        PilotFuture.PilotResult downloadResult = downloadFuture.get();
        removePilotFuture(downloadFuture);
        int downloadState = 0;
        if (downloadResult.isOK()) {
            realFlow += appItem.getZipedAppDataSize();
        } else {
            downloadState = resolveFailedResult(downloadResult);
        }
        return downloadState;
    }

    private File buildDownAppDataTempFile(CloudAppInfo app) {
        // Any file already at the target path is deleted before the download.
        File temp = backupUtil.getDataFile(app.getPackageName());
        FileUtil.deleteFile(temp);
        return temp;
    }

    private File buildDownAppFile(CloudAppInfo app) {
        File temp = backupUtil.getApkFile(app.getPackageName());
        FileUtil.deleteFile(temp);
        return temp;
    }


    private void returnInstallState(int resultCode, CloudAppInfo appItem) {

        // With no resolver set, the state is not reported anywhere.
        if (problemResolver != null) {
            Map<String, Object> problemValue = new HashMap<String, Object>();
            problemValue.put(APP_INSTALLER_RESULT_CODE, Integer.valueOf(resultCode));
            problemValue.put(APP_INSTALLER_CLOUD_INFO, appItem);
            problemResolver.resolve(PROBLEM_RETURN_INSTALL_STATE, problemValue);
        }
    }



    private void installAppAndData(CloudAppInfo appItem,
                                   File appPath, File appDataFile) throws UserCancelException
    {
        int installState = 0;
        // With both files null nothing is installed, installState stays 0 and result is left as it
        // was.
        if (appPath != null || appDataFile != null) {
            // Storage is checked again after download, since the downloaded files now take up
            // space.
            if (!AppRestoretaskUtil.checkHasEnoughMemory(operationStorage, appItem)) {
                installState = 7;
                result = installState;
            } else if (appPath != null){
                LocalAppInfo localApp = LocalAppUtils.tryToLoad(mContext, appItem.getPackageName());
                // 本地版本高于云端版本时先卸载再安装
                if (localApp != null && localApp.getVersionCode() > appItem.getVersionCode()) {
                    // If the uninstall fails, code 2 is used and the APK is not installed.
                    if (!unInstallApp(appItem, appItem.getPackageName(), localApp)) {
                        LogUtil.i("app_restore_task:unInstallApp error");
                        installState = 2;
                    } else {
                        installState = installAppApkFile(appItem, appPath);
                    }

                } else {
                    installState = installAppApkFile(appItem, appPath);
                }
            }

            // Data is restored only after a successful install; otherwise it is moved to the
            // failed-data file.
            if (installState == 0) {
                restoreAppData2SDCard(appItem, appDataFile);
            } else {
                if (appDataFile != null && appDataFile.exists()) {
                    appDataFile.renameTo(backupUtil.getFailedDataFile(appItem));
                }
            }
        }

    }


    private void restoreAppData2SDCard(CloudAppInfo appItem, File appDataFile) {
        // A null or missing data file means nothing to restore and nothing to report.
        if (appDataFile != null && appDataFile.exists()) {

            if (appItem.getZipedAppDataSize() > 0) {
                LocalAppInfo appinfo = LocalAppUtils.tryToLoad(mContext, appItem.getPackageName());
                // The data restore needs the installed app's uid; if the app is not on the device,
                // it returns without setting result.
                if (appinfo == null) {
                    return;
                }
                long restoreDateTime = System.currentTimeMillis();
                LogUtil.i("app_restore_task:restore data");
                // A false return sets code 16; an IOException sets result itself inside
                // restoreDataFromSD and returns true.
                if (!restoreDataFromSD(appItem, appinfo.getAppInfo(), appDataFile)) {
                    result = 16;
                }
                LogUtil.i("app_restore_task::restore data,time=" + (System.currentTimeMillis() - restoreDateTime) + ",result=" + result);
            }
            returnInstallState(result, appItem);
        }
    }


    private boolean restoreDataFromSD(CloudAppInfo cloudApp, ApplicationInfo info, File temp) {
        boolean restored = true;
        // A missing or empty temp file counts as a failed restore.
        if (temp != null && temp.exists() && temp.length() != 0) {
            try {
                if (!backupUtil.restoreDataFromSD(cloudApp.getPackageName(), info.uid)) {
                    // On failure the data is kept under the failed-data name.
                    if (temp.exists()) {
                        temp.renameTo(backupUtil.getFailedDataFile(cloudApp));
                    }
                    restored = false;
                } else {
                    // On success the temp file is recycled and any older failed copy is deleted.
                    backupUtil.recycleDataFile(cloudApp, temp);
                    FileUtil.deleteFile(backupUtil.getFailedDataFile(cloudApp));
                }
            } catch (IOException e) {
                LogUtil.w(e);
                // Code 1 if the task was cancelled, else 699; restored stays true, so the caller
                // does not overwrite this with 16.
                result = isCancelled() ? 1 : 699;
            }
        } else {
            restored = false;
        }
        return restored;
    }

    private boolean unInstallApp(AppInfo appItem, String pn, LocalAppInfo localApp) {
        try {
            // The resolver hears about the version conflict only after the uninstall succeeds.
            if (installer.tryUnInstall(mContext, pn)) {
                uninstallDifferentVersionCode(appItem, localApp);
                return true;
            }
        } catch (IOException e) {
            LogUtil.w(e);
        }
        return false;
    }

    private void uninstallDifferentVersionCode(AppInfo appItem, LocalAppInfo localApp) {
        if (problemResolver != null) {
            Map<String, Object> problemValue = new HashMap<String, Object>();
            problemValue.put(RESOLVER_UNINSTALL_CLOUD_APP_INFO, appItem);
            problemValue.put(RESOLVER_UNINSTALL_LOCAL_APP_INFO, localApp);
            problemResolver.resolve(RESOLVER_UNINSTALL_VERSION_CODE, problemValue);
        }
    }


    private int installAppApkFile(CloudAppInfo appItem, File downloadFilePath) throws UserCancelException {
        int installState;
        // A non-null path to a missing file gives code 8; a null path skips install and returns 0.
        if (downloadFilePath != null && !downloadFilePath.exists()) {
            installState = 8;
        } else {
            long installTime = System.currentTimeMillis();
            LogUtil.i("app_restore_task:apk install");

            checkCancelOperation();
            installState = 0;
            if (downloadFilePath != null) {
                int resultCode = installer.slientInstallApk(mContext, downloadFilePath);
                // The installer's raw code is kept in progressBundle for listeners, on success as
                // well as failure.
                progressBundle.putInt(APP_INSTALLER_RESULT_CODE, resultCode);
                if (resultCode == AppInstallerProxy.INSTALL_OK) {
                    // After a successful install the APK file's space is recycled.
                    LocalAppUtils.recycleAppFileSpace(downloadFilePath);
                } else {
                    // Any code other than INSTALL_OK becomes the item's install state, and
                    // notInstallCount grows.
                    installState = resultCode;
                    notInstallCount++;
                }
            }
            LogUtil.i("app_restore_task:apk install," + "time="
                    + (System.currentTimeMillis() - installTime) + ",result=" + installState);
        }
        return installState;
    }

    @Override
    protected void initAppList(List<AppInfo> list) {
        // Each entry is cast to CloudAppInfo, so an entry of another AppInfo type throws
        // ClassCastException.
        restoreAppList = new ArrayList<CloudAppInfo>(countOfTotal);
        for (AppInfo info : list) {
            restoreAppList.add((CloudAppInfo) info);
        }
        this.checkListIsNull(restoreAppList);
    }

    @Override
    protected String getDefaultTrackType() {
        return "V1_APP_RESTORE_DEFAULT_FINISH";
    }

    @Override
    protected void setTrackFinishEventByData(AppInfo appInfo) {
        if (!TextUtils.isEmpty(trackType)
                && appInfo.getAppDataSize() > 0) {
            try {
                // Only the first match is replaced, e.g. "V1_APP_RESTORE_DEFAULT_FINISH" becomes
                // "V1_APP_DATA_RESTORE_DEFAULT_FINISH".
                trackType = trackType.replaceFirst("APP_RESTORE", "APP_DATA_RESTORE");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    private AppInfo lastAppInfo;

    private void notifyFileDownloadProgress(AppInfo appInfo, long downloadedSize) {
        checkThrowCancelException();
        // A different app starts its counters from zero; equals decides what counts as the same
        // app.
        if (!appInfo.equals(lastAppInfo)) {
            previousDownloadedSize = 0;
            downAppSize = 0;
            lastAppInfo = appInfo;
        }

        // apk下载完成后开始下载数据，累计已下载的apk大小
        if (isDownloadData) {
            // Cleared at once so the APK total is carried over only on the first callback of the
            // data download.
            isDownloadData = false;
            downAppSize = previousDownloadedSize;
            previousDownloadedSize = 0;
        }

        long childCurrent = 0;
        // The -1 marker, sent after downloads end, sets the item to 99 with no byte change.
        if (downloadedSize == -1L) {
            updateProgressBundle(true, false);

            childCurrent = 99;
        } else {
            updateProgressBundle(false, false);
            // Callbacks report running totals, so only the change since the last one is added to
            // currentSize.
            currentSize += downloadedSize - previousDownloadedSize;
            previousDownloadedSize = downloadedSize;
            // For example, APK bytes 4000 already counted, 2000 data bytes done and appAndDataSize
            // 10000 give (2000 + 4000) * 98 / 10000 = 58.
            childCurrent = ((previousDownloadedSize + downAppSize) * PROGRESS_AMEND) / appAndDataSize;

        }

        notifySubProgress(appInfo, (int) childCurrent);

    }

    @Override
    protected void notifyFinish() {
        // cost covers the whole run from the start time set in startTask.
        cost = System.currentTimeMillis() - start;
        // The upload rule is restored and the network executor released before the base class
        // reports the finish.
        UploadRuleUtil.restore(UploadRuleUtil.APP);
        networkExecutor.release();
        super.notifyFinish();
    }

    private class AppProgressListener implements ProgressListener {

        private AppInfo curApp;

        public AppProgressListener(AppInfo app) {
            curApp = app;
        }

        @Override
        public void onStart(Bundle bundle) {
        }

        @Override
        public void onProgress(long current, long total, Bundle bundle) {
            // Only the running byte count is forwarded; total is ignored because the item total
            // comes from appAndDataSize.
            notifyFileDownloadProgress(curApp, current);
        }

        @Override
        public void onSubProgress(long current, long total, Bundle bundle) {
        }

        @Override
        public void onFinish(Bundle bundle) {
        }
    }
}
