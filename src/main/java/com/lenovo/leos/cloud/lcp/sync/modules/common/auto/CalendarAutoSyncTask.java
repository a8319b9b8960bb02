/*
 * Decides whether an automatic calendar sync should run and runs at most one at a time. execute
 * starts a background thread that refreshes the auto-sync config, walks a chain of checks (server
 * switch, server interval, local change or hourly timer, network strategy, reachability) and, if
 * all pass, starts the calendar sync. VirtualProgress wraps the caller's listener to save the
 * check and sync times and, on success, the local checksums that later change checks compare
 * against. bRunningTask is set in execute and cleared on a failed check, a caught exception, or
 * the sync's onFinish.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.auto;

import android.os.Bundle;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.ProblemResolver;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.LCPSyncAPI;
import com.lenovo.leos.cloud.lcp.sync.exception.DuplicateTaskException;
import com.lenovo.leos.cloud.lcp.sync.exception.UnSupportedTaskTypeException;
import com.lenovo.leos.cloud.lcp.sync.impl.LCPSyncAPICloudImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.autosync.util.NetworkStrategyEnum;
import com.lenovo.leos.cloud.lcp.sync.modules.autosync.util.Networks;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.CalendarSupportUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.task.ContentTaskResult;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.utils.CalendarUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.configure.AutoSyncConfigDownloader;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.configure.AutoSyncConstants;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.NetWorkUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.TaskResultCodeUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

public class CalendarAutoSyncTask {

    /**
     * Count passed to CalendarUtil.getLocalEventCrc when computing the event checksum.
     */
    private static final int PART_EVENT_NUMBER = 50;

    /**
     * Minutes; checkInternal lets a sync through once more than this has passed since the last
     * sync start, even with no local change.
     */
    private static final int SYNC_INTERNAL = 60; // 60分钟自动同步一次

    private static final String SDK_CALENDAR_LAST_LOCAL_CHECKSUM_KEY = "SDK_CALENDAR_LAST_LOCAL_CHECKSUM";

    private static final String SDK_LEREMINDER_LAST_LOCAL_CHECKSUM_KEY = "SDK_LEREMINDER_LAST_LOCAL_CHECKSUM";

    private static final String SDK_BIRTHDAY_LAST_LOCAL_CHECKSUM_KEY = "SDK_BIRTHDAY_LAST_LOCAL_CHECKSUM";

    /**
     * Saved in onFinish whatever the result, so the server interval is measured from the last
     * finished attempt, not only from a successful one.
     */
    private static final String SDK_CALENDAR_LAST_AUTO_SYNC_TIME_KEY = "SDK_CALENDAR_LAST_SYNC_TIME";

    /**
     * Saved in onStart; checkInternal measures the hourly timer from here.
     */
    private static final String SDK_CALENDAR_LAST_CHECK_TIEM_KEY = "SDK_CALENDAR_LAST_CHECK_TIEM_KEY";

    private static final String TAG = "CalendarAutoSyncTask";

    /**
     * While true, execute returns at once without starting another thread.
     */
    private boolean bRunningTask;

    private static CalendarAutoSyncTask instance = new CalendarAutoSyncTask();

    public static CalendarAutoSyncTask getIntance() {
        return instance;
    }

    /**
     * Synchronized so two concurrent callers cannot both see the flag false and both start a
     * thread.
     */
    public synchronized void execute() {
        Log.d(TAG, "===>开始检查是否能自动同步日历");
        if (bRunningTask) {
            Log.d(TAG, "===>上次同步任务还没有结束，退出自动同步");
            return;
        }
        bRunningTask = true;
        new Thread() {
            public void run() {
                try {
                    // Runs before checkSyncCondition, which reads the server settings from
                    // SettingTools.
                    AutoSyncConfigDownloader.getInstance().start();
                    if (checkSyncCondition()) {
                        // The flag stays true here; VirtualProgress.onFinish clears it, and the
                        // catch below clears it if sync throws.
                        doSync(null, null);
                        Log.d(TAG, "===>开始自动同步");
                    } else {
                        bRunningTask = false;
                    }
                } catch (Exception e) {
                    Log.d(TAG, "自动同步日历出错", e);
                    bRunningTask = false;
                }
            }
        }.start();
    }

    public void doSync(ProgressListener progressListener, ProblemResolver problemResolver) throws
            UnSupportedTaskTypeException, DuplicateTaskException {
        LCPSyncAPI syncAPI = LCPSyncAPICloudImpl.getInstance();
        TaskID.SyncTaskID taskId = TaskID.SyncTaskID.CALENDAR;
        // Wraps the caller's listener, which may be null; only onFinish is forwarded to it, after
        // state is saved.
        VirtualProgress progres = new VirtualProgress(progressListener);
        syncAPI.setProgressListenter(taskId, progres);
        syncAPI.setProblemResolver(taskId, problemResolver);
        syncAPI.sync(taskId);
    }

    /**
     * Checks run in order and stop at the first failure, so the network is touched only after the
     * settings checks pass. The third step passes if any one of the hourly timer, the event
     * checksum or the reminder and birthday checksums shows a need; e.g. last check 30 minutes ago
     * with all checksums matching exits there. Short-circuiting means no checksum is computed once
     * the hour has elapsed.
     */
    public boolean checkSyncCondition() {
        boolean result = false;
        // Default true: a missing setting counts as enabled.
        if (!SettingTools.readBoolean(AutoSyncConstants.CALENDAR_IS_AUTO_SYNC_SERVER_CONFIG, true)) {
            Log.d(TAG, "服务器配置-自动同步日历开关-关闭， 退出自动同步");
        } else if (!checkServerConfigInternal()) {
            Log.d(TAG, "---上次成功同步后没有超过服务端配置的时间间隔, 退出自动同步");
        } else if (!checkInternal() && !checkCalendarLocalChanged() && !checkCalendarSupportLocalChanged()) {
            Log.d(TAG, "---上次成功同步后本地没有修改，退出自动同步---");
        } else if (!checkNetworkStrategy()) {
            Log.d(TAG, "---网络连接不符合服务器配置，退出自动同步---");
        } else if (!checkNetwork()) {
            Log.d(TAG, "---网络连接失败，退出自动同步---");
        } else {
            result = true;
        }
        return result;
    }

    private boolean checkNetwork() {
        boolean ret = false;
        try {
            // Any exception counts as unreachable.
            ret = NetWorkUtil.isServerReachable();
        } catch (Exception e) {
            Log.d(TAG, "获取网络状态时出错，退出自动同步", e);
        }
        return ret;
    }

    /**
     * 服务端配置，同步时间间隔
     */
    private boolean checkServerConfigInternal() {
        // Default 0 lets any gap of at least one whole minute pass.
        int internalConfig = SettingTools.readInt(AutoSyncConstants.CALENDAR_AUTO_SYNC_INTERNAL_SERVER_CONFIG, 0);
        Log.d(TAG, "当前服务器配置的时间间隔是:" + internalConfig + "分钟");
        long current = System.currentTimeMillis();
        long lastSyncTime = SettingTools.readLong(SDK_CALENDAR_LAST_AUTO_SYNC_TIME_KEY, 0);
        // Milliseconds to whole minutes, truncated: a gap of 90 seconds gives 1, which fails
        // against a configured 1 because the test is strict. With no saved time the gap is minutes
        // since the epoch, above any configured interval.
        int intenal = (int) ((current - lastSyncTime) / 1000 / 60);
        Log.d(TAG, "距离上次成功同步" + intenal + "分钟");
        return intenal > internalConfig;
    }

    /**
     * 判断距上次同步时间间隔
     */
    private boolean checkInternal() {
        long current = System.currentTimeMillis();
        long lastCheckTime = SettingTools.readLong(SDK_CALENDAR_LAST_CHECK_TIEM_KEY, 0);
        // Same conversion; 61 minutes passes, 60 does not.
        int intenal = (int) ((current - lastCheckTime) / 1000 / 60);
        Log.d(TAG, "距离上次同步" + intenal + "分钟");
        return intenal > SYNC_INTERNAL;
    }

    private boolean checkCalendarLocalChanged() {
        String currentchecksum = getEventLocalChecksum();
        String lastSyncLocalChecksum = SettingTools.readString(SDK_CALENDAR_LAST_LOCAL_CHECKSUM_KEY, "");
        Log.d(TAG, "本地日程checksum=" + currentchecksum + ", 上次同步成功后本地日程checksum="
                + lastSyncLocalChecksum);
        // Any difference from the checksum saved after the last successful sync counts as a
        // change.
        return !currentchecksum.equals(lastSyncLocalChecksum);
    }

    private String getEventLocalChecksum() {
        String checksum = "";
        try {
            checksum = CalendarUtil.getLocalEventCrc(PART_EVENT_NUMBER);
        } catch (Exception e) {
            Log.d(TAG, "计算本地日程checksum出错", e);
        }
        return checksum;
    }

    private String getReminderLocalChecksum() {
        String checksum = "";
        try {
            checksum = CalendarSupportUtils.getLocalReminderCrc();
        } catch (Exception e) {
            Log.d(TAG, "计算本地提醒checksum出错", e);
        }
        return checksum;
    }

    private String getBirthdayLocalChecksum() {
        String checksum = "";
        try {
            checksum = CalendarSupportUtils.getLocalBirthDayCrc();
        } catch (Exception e) {
            Log.d(TAG, "计算本地生日checksum出错", e);
        }
        return checksum;
    }

    /**
     * Reminders are compared first; the birthday checksum is computed only when reminders match,
     * and changed becomes false only when both match.
     */
    private boolean checkCalendarSupportLocalChanged() {
        boolean changed = true;
        String reminderCrc = getReminderLocalChecksum();
        String lastSyncReminderCrc = SettingTools.readString(SDK_LEREMINDER_LAST_LOCAL_CHECKSUM_KEY, "");
        Log.d(TAG, "本地提醒checksum=" + reminderCrc + ", 上次同步成功后本地提醒checksum="
                + lastSyncReminderCrc);
        if (reminderCrc.equals(lastSyncReminderCrc)) {
            String birthCrc = getBirthdayLocalChecksum();
            String lastSyncBirthCrc = SettingTools.readString(SDK_BIRTHDAY_LAST_LOCAL_CHECKSUM_KEY, "");
            Log.d(TAG, "本地生日checksum=" + birthCrc + ", 上次同步成功后本地生日checksum=" + lastSyncBirthCrc);
            if (birthCrc.equals(lastSyncBirthCrc)) {
                changed = false;
            }
        }
        return changed;
    }

    private boolean checkNetworkStrategy() {
        // The server strategy code is mapped to an enum that may come back null; the log guards
        // against that before the connection check.
        Integer networkStrategyInt = SettingTools.readInt(AutoSyncConstants.CALENDAR_AUTO_SYNC_NETWORK_STRATEGY_CONFIG, 0);
        NetworkStrategyEnum networkStrategy = NetworkStrategyEnum.getEnum(networkStrategyInt);
        Log.d(TAG,
                "当前服务器配置的网络策略是:"
                        + (networkStrategy == null ? "" : networkStrategy.toString()));
        return Networks.isConnectionByNetworkStrategy(ContextUtil.getContext(), networkStrategy);
    }

    /**
     * 虚假的ProgressListener,用来解析同步结果，保存同步后本次同步的时间和checksum
     */
    class VirtualProgress implements ProgressListener {

        /**
         * Caller's listener, may be null.
         */
        private ProgressListener bizListener;

        private long startTime;

        public VirtualProgress(ProgressListener bizListener) {
            this.bizListener = bizListener;
        }

        @Override
        public void onStart(Bundle bundle) {
            // Kept for the duration log in doFinishTask; saving it here makes checkInternal count
            // the hour from when the sync started.
            startTime = System.currentTimeMillis();
            SettingTools.saveLong(SDK_CALENDAR_LAST_CHECK_TIEM_KEY, startTime);
        }

        public void onProgress(long current, long total, Bundle bundle) {
        }

        public void onSubProgress(long current, long total, Bundle bundle) {
        }

        /**
         * The end time is saved before the result is read, so a failed sync also restarts the
         * server interval. The finally block makes sure the caller hears onFinish and the running
         * flag is cleared even if saving state throws.
         */
        public void onFinish(Bundle bundle) {
            try {
                long endTime = System.currentTimeMillis();
                SettingTools.saveLong(SDK_CALENDAR_LAST_AUTO_SYNC_TIME_KEY, endTime);
                doFinishTask(bundle);
            } catch (Exception e) {
                Log.d(TAG, "未知错误", e);
            } finally {
                if (bizListener != null) {
                    bizListener.onFinish(bundle);
                }
                bRunningTask = false;
            }
        }

        private void doFinishTask(Bundle bundle) {
            // This result code decides whether the checksums are refreshed.
            int result = bundle.getInt("result");
            if (TaskResultCodeUtil.isResultOk(result)) {
                Log.d(TAG, "===>自动同步日历成功，保存状态");
                saveCalendarState(bundle);
            } else {
                Log.d(TAG, "===>自动同步日历失败，原因:" + result);
            }
            long endTime = System.currentTimeMillis();
            long startTime = this.startTime;
            Log.d(TAG, "同步日历任务共耗时" + (endTime - startTime) + "毫秒");
        }

        private void saveCalendarState(Bundle bundle) {
            // Read from local data after the sync, so whatever the sync wrote locally is part of
            // the new baseline and does not by itself trigger another run.
            String calendarChecksum = getEventLocalChecksum();
            SettingTools.saveString(SDK_CALENDAR_LAST_LOCAL_CHECKSUM_KEY, calendarChecksum);
            Log.d(TAG, "当前日程checksum=" + calendarChecksum + "， 已保存成功");

            // Result of the reminder and birthday sub-task; when absent, their saved checksums are
            // left unchanged.
            Object calendarSupportResultObj = bundle.get(ContentTaskResult.KEY_CS_TASK_RESULT);
            if (calendarSupportResultObj != null) {
                try {
                    // A value that is not an Integer throws ClassCastException, caught below; null
                    // is excluded above.
                    int subTaskResult = (Integer) calendarSupportResultObj;
                    if (TaskResultCodeUtil.isResultOk(subTaskResult)) {
                        String reminderChecksum = getReminderLocalChecksum();
                        SettingTools.saveString(SDK_LEREMINDER_LAST_LOCAL_CHECKSUM_KEY, reminderChecksum);
                        Log.d(TAG, "当前提醒checksum=" + reminderChecksum + "， 已保存成功");

                        String birthChecksum = getBirthdayLocalChecksum();
                        SettingTools.saveString(SDK_BIRTHDAY_LAST_LOCAL_CHECKSUM_KEY, birthChecksum);
                        Log.d(TAG, "当前生日checksum=" + birthChecksum + "， 已保存成功");
                    } else {
                        // After a failed sub-task the saved checksums are cleared, so a later
                        // check compares against an empty value instead of a stale baseline.
                        SettingTools.saveString(SDK_LEREMINDER_LAST_LOCAL_CHECKSUM_KEY, "");
                        SettingTools.saveString(SDK_BIRTHDAY_LAST_LOCAL_CHECKSUM_KEY, "");
                    }
                } catch (Exception e) {
                    Log.d(TAG, "服务端返回错误的resultCode", e);
                }
            }
        }
    }

}
