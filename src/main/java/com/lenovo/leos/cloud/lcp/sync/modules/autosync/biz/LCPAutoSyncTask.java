/*
 * Decides whether contacts, SMS and calendar need an automatic backup or sync, then runs the tasks
 * that qualify one after another on a background thread. execute() guards a round with
 * bRunningCheck, startCheckAndBackup() checks the user's switches and login, and the worker thread
 * builds a map of task callbacks from the per-type checks and starts each in turn. After starting
 * a task, the worker polls runTaskIDSet until that task's VirtualProgress.onFinish removes its id.
 * On success, onFinish saves the times, versions and calendar CRC that the next round's checks
 * compare against. It also forwards progress to listeners registered through put().
 */
package com.lenovo.leos.cloud.lcp.sync.modules.autosync.biz;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.ProblemResolver;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.util.CrcAdlerUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.LCPSyncAPI;
import com.lenovo.leos.cloud.lcp.sync.exception.DuplicateTaskException;
import com.lenovo.leos.cloud.lcp.sync.exception.UnSupportedTaskTypeException;
import com.lenovo.leos.cloud.lcp.sync.impl.LCPSyncAPICloudImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.autosync.service.BackupRemindManager;
import com.lenovo.leos.cloud.lcp.sync.modules.autosync.service.config.PosterDownloadRun;
import com.lenovo.leos.cloud.lcp.sync.modules.autosync.util.NetworkStrategyEnum;
import com.lenovo.leos.cloud.lcp.sync.modules.autosync.util.Networks;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Attendee;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Calendar;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Event;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Reminder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.utils.CalendarUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.RawContactDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.impl.ContactMetadataManagerImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 自动备份启动类
 *
 */
public class LCPAutoSyncTask {

    /**
     * Answers the contact and SMS "changed since last backup" checks; built once in the
     * constructor.
     */
    private BackupRemindManager backupRemind;

    private static final String TAG = "LCPAutoSyncTask";

    /**
     * 缓存进度条,用于切换时使用
     */
    private static Map<TaskID, ProgressListener> progressListenerMap = new HashMap<TaskID, ProgressListener>();

    /**
     * Taken from ContextUtil when the singleton is built; the constructor asserts it is present.
     */
    private Context context = ContextUtil.getContext();

    private AutoSyncParameter params = AutoSyncParameter.I();

    /**
     * Set by checkForCalendarAutoBackup while the task map is being built, and saved as
     * CALENDAR_CRC only when the calendar sync later finishes with result 0, so the check must run
     * before the finish callback.
     */
    private String calendarTaskCRC;
    
    /**
     * 是否正在执行checking
     */
    private volatile boolean bRunningCheck = false;

    /**
     * Ids of the tasks still running in the current round. sequenceRunTaskMap replaces it each
     * round, waitThreadFinish polls it, and VirtualProgress.stateAssig removes ids from it; it is
     * wrapped as a synchronized set because it is shared in this way.
     */
    volatile Set<TaskID> runTaskIDSet = null;


    /**
     * Created lazily by getIntance and never reset.
     */
    private static LCPAutoSyncTask instance;

    /**
     * Creates the single instance under the class lock, so concurrent first calls still get one
     * object.
     */
    public static LCPAutoSyncTask getIntance() {
        synchronized (LCPAutoSyncTask.class) {
            if (instance == null) {
                instance = new LCPAutoSyncTask();
            }
            return instance;
        }
    }

    private LCPAutoSyncTask() {
        assert(context != null);
        backupRemind = new BackupRemindManager();
    }

    /**
     * Starts a round only if none is running. The flag is set before the checks; if
     * startCheckAndBackup returns false or throws, the finally block clears it again. If a worker
     * thread was started, the flag stays set until that thread or the finish callbacks clear it.
     */
    public synchronized void execute() {
        if (!bRunningCheck) {
            bRunningCheck = true;
            boolean started = false;
            try {
                started = startCheckAndBackup();
            } finally {
                if (!started) {
                    bRunningCheck = false;
                }
            }
        }
    }
    
    /**
     * A null id is rejected, but a null listener is stored; VirtualProgress looks the entry up on
     * every callback and skips it when null.
     */
    public static void put(TaskID taskId, ProgressListener progressListener) {
        if (taskId == null) {
            throw new IllegalArgumentException("taskId not null");
        }
        progressListenerMap.put(taskId, progressListener);
    }

    /**
     * 清除所有进度条
     */
    public static void clearProgressListener() {
        progressListenerMap.clear();
    }

    /**
     * Returns true only when at least one of the three user switches is on and a user is logged
     * in. It does not touch bRunningCheck itself; execute() relies on the return value to decide
     * whether to release the flag.
     */
    public boolean startCheckAndBackup() {
        boolean started = false;
        boolean isContactSetting = params.get(AutoSyncParameter.ParameterName.CONTACT);
        boolean isSmsSetting = params.get(AutoSyncParameter.ParameterName.SMS);
        boolean isCalendarSetting = params.get(AutoSyncParameter.ParameterName.CALENDAR);
        if (!isContactSetting && !isSmsSetting && !isCalendarSetting) {
            Log.d(TAG, "应用程序设置—自动备份总开关关闭，退出自动备份");
        } else if (!LsfWrapper.isUserLogin()) {
            Log.d(TAG, "PsAuthenServiceL检查当前用户不在线，退出自动备份");
        } else {
            startAutoSyncTask();
            started = true;
        }
        return started;
    }
    
    /**
     * Does the slow work on a new thread so execute() returns at once. Any exception from building
     * or running tasks ends up in the catch block, which releases bRunningCheck so a later
     * execute() can start a new round.
     */
    private void startAutoSyncTask() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // 开启海报下载
                    PosterDownloadRun.getInstance(context).start();

                    // 构建需要运行的任务
                    Map<TaskID, CallBackTask> runTaskMap = buildRunTask();
                    // 依次执行任务，知道所有任务失败或者成功
                    sequenceRunTaskMap(runTaskMap);

                } catch (Exception e) {
                    e.printStackTrace();
                    bRunningCheck = false;
                }
            }
        }.start();
    }
    
    /**
     * Runs the tasks strictly one at a time. Iteration follows HashMap key order, not the order in
     * which buildRunTask adds entries.
     */
    protected void sequenceRunTaskMap(Map<TaskID, CallBackTask> runTaskMap)
                                      throws UnSupportedTaskTypeException, DuplicateTaskException {
        // An empty map means no type passed its checks, so the round ends here and the flag is
        // released.
        if (runTaskMap == null || runTaskMap.isEmpty()) {
            bRunningCheck = false;
            return;
        }
        // 依次执行，知道所有任务失败或者成功
        bRunningCheck = true;
        Set<TaskID> taskIDSet = runTaskMap.keySet();
        // The snapshot is copied before any task starts, so an early finish callback can already
        // find its id and remove it.
        runTaskIDSet = Collections.synchronizedSet(new HashSet<TaskID>(taskIDSet));
        Iterator<TaskID> iter = taskIDSet.iterator();
        while (iter.hasNext()) {
            TaskID itemTaskId = iter.next();
            CallBackTask callBackTask = runTaskMap.get(itemTaskId);
            // The callback only starts the sync API call; completion is detected through the
            // finish callback, not through this method returning.
            callBackTask.startRunTask();
            // 等待线程执行完成，成功或者失败
            waitThreadFinish(itemTaskId);
        }
    }

    /**
     * Polls every 100 ms until stateAssig removes the id or the set is null. An interrupt is
     * printed and the loop goes on waiting.
     */
    private void waitThreadFinish(TaskID itemTaskId) {
        while (runTaskIDSet != null && runTaskIDSet.contains(itemTaskId)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each builder runs its own chain of checks and adds an entry only when every check passes, so
     * the map holds zero to three tasks.
     */
    protected Map<TaskID, CallBackTask> buildRunTask() {
        Map<TaskID, CallBackTask> runTask = new HashMap<TaskID, CallBackTask>();

        // 联系人
        buildContactRunTask(runTask);

        // 短信
        buildSmsRunTask(runTask);

        // 日历
        buildCalendarRunTask(runTask);

        return runTask;
    }

    /**
     * The check runs here, at build time. This is also when calendarTaskCRC is computed, before
     * any task starts.
     */
    private void buildCalendarRunTask(Map<TaskID, CallBackTask> runTask) {
        boolean needAutoSyncCalendar = needAutoSyncCalendar();
        if (needAutoSyncCalendar) {
            Log.d(TAG, "日历符合所有自动同步条件，准备同步");
            CallBackTask runCallBackTask = new CallBackTask() {
                @Override
                public void startRunTask() throws UnSupportedTaskTypeException,
                                                  DuplicateTaskException {
                    syncCalendar(context);
                }
            };
            // Keyed by the same id that syncCalendar gives its VirtualProgress, so the finish
            // callback removes exactly this entry from runTaskIDSet.
            runTask.put(TaskID.SyncTaskID.CALENDAR, runCallBackTask);
        }
    }

    /**
     * Key BackupTaskID.SMS matches the id passed to backupSMS, which is what lets the waiting loop
     * see this task finish.
     */
    private void buildSmsRunTask(Map<TaskID, CallBackTask> runTask) {

        boolean needAutoBackupSms = needAutoBackupSms();
        if (needAutoBackupSms) {
            Log.d(TAG, "短信符合所有自动备份条件，准备备份");
            CallBackTask runCallBackTask = new CallBackTask() {

                @Override
                public void startRunTask() throws UnSupportedTaskTypeException,
                                                  DuplicateTaskException {
                    backupSMS(context);
                }
            };
            runTask.put(TaskID.BackupTaskID.SMS, runCallBackTask);
        }
    }

    /**
     * Contacts use SyncTaskID.CONTACT, both as the map key and in backupContact, so saveTaskState
     * later routes the result to saveContactState.
     */
    private void buildContactRunTask(Map<TaskID, CallBackTask> runTask) {
        boolean needAutoBackupContact = needAutoBackupContact();
        if (needAutoBackupContact) {
            Log.d(TAG, "联系人符合所有自动备份条件，准备同步");
            CallBackTask runCallBackTask = new CallBackTask() {

                @Override
                public void startRunTask() throws UnSupportedTaskTypeException,
                                                  DuplicateTaskException {
                    backupContact(context);
                }
            };

            runTask.put(TaskID.SyncTaskID.CONTACT, runCallBackTask);
        }
    }
    
    /**
     * Wraps one deferred sync call so that checks run while the map is built, but the work starts
     * only when sequenceRunTaskMap reaches the entry.
     */
    private interface CallBackTask {
        public void startRunTask() throws UnSupportedTaskTypeException, DuplicateTaskException;
    }

    /**
     * Registers a VirtualProgress for the SMS backup id before calling backup, so the finish
     * callback can save SMS state and release the wait.
     */
    private void backupSMS(Context context) throws UnSupportedTaskTypeException,
                                           DuplicateTaskException {
        LCPSyncAPI syncAPI = LCPSyncAPICloudImpl.getInstance();
        TaskID.BackupTaskID taskId = TaskID.BackupTaskID.SMS;
        VirtualProgress progressListenter = new VirtualProgress(taskId);
        syncAPI.setProgressListenter(taskId, progressListenter);
        syncAPI.backup(taskId);
    }

    private void backupBookmark() throws UnSupportedTaskTypeException,
                                 DuplicateTaskException {

        LCPSyncAPI syncAPI = LCPSyncAPICloudImpl.getInstance();
        TaskID.SyncTaskID taskId = TaskID.SyncTaskID.BOOKMARK;
        VirtualProgress progressListenter = new VirtualProgress(taskId);
        syncAPI.setProgressListenter(taskId, progressListenter);
        syncAPI.sync(taskId);
    }

    /**
     * Unlike the other tasks, this one installs a problem resolver and resets the contact
     * metadata's latest local change before the sync starts.
     */
    private void backupContact(Context context) throws UnSupportedTaskTypeException,
                                               DuplicateTaskException {
        ContactMetadataManagerImpl.getInstance().resetLastestLocalChange();
        LCPSyncAPI syncAPI = LCPSyncAPICloudImpl.getInstance();
        TaskID.SyncTaskID taskId = TaskID.SyncTaskID.CONTACT;
        VirtualProgress progressListenter = new VirtualProgress(taskId);
        syncAPI.setProgressListenter(taskId, progressListenter);
        syncAPI.setProblemResolver(taskId, new ProblemResolver() {
            @Override
            public Object resolve(String problemName, Map<String, Object> problmenContext) {
                // Only problemSyncContactPhoto gets an answer, taken from the CONTACT_PHOTO
                // parameter; any other problem name returns null.
                if (problemName.equals("problemSyncContactPhoto")) {
                    return Boolean.valueOf(needAutoBackupProtrait());
                }
                return null;
            }
        });
        syncAPI.sync(taskId);
    }

    /**
     * Same pattern as the other tasks: attach a VirtualProgress for the calendar id, then start
     * the sync.
     */
    private void syncCalendar(Context context) throws UnSupportedTaskTypeException, DuplicateTaskException {
        LCPSyncAPI syncAPI = LCPSyncAPICloudImpl.getInstance();
        TaskID.SyncTaskID taskId = TaskID.SyncTaskID.CALENDAR;
        VirtualProgress progressListenter = new VirtualProgress(taskId);
        syncAPI.setProgressListenter(taskId, progressListenter);
        syncAPI.sync(taskId);
    }

    /**
     * Progress listener given to the sync API for one task id. It forwards every event to
     * whichever listener is currently stored for that id in the static map, so a UI can swap
     * listeners through put() while a task runs.
     */
    class VirtualProgress implements ProgressListener {
        private TaskID taskID;

        public VirtualProgress(TaskID taskID) {
            this.taskID = taskID;
        }

        @Override
        public void onStart(Bundle bundle) {

            // The lookup happens on every event, so a listener registered after the task started
            // still receives later progress.
            if (progressListenerMap.get(this.taskID) != null) {
                progressListenerMap.get(this.taskID).onStart(bundle);
            }
        }

        @Override
        public void onProgress(long current, long total, Bundle bundle) {
            if (progressListenerMap.get(this.taskID) != null) {
                progressListenerMap.get(this.taskID).onProgress(current, total, bundle);
            }
        }

        @Override
        public void onSubProgress(long current, long total, Bundle bundle) {
            if (progressListenerMap.get(this.taskID) != null) {
                progressListenerMap.get(this.taskID).onSubProgress(current, total, bundle);
            }
        }

        @Override
        public void onFinish(Bundle bundle) {
            // Errors from saving state or from the forwarded listener are logged and not rethrown.
            try {
                // 进行状态保存等操作，放到前面，避免耗时操作使其他线程等待，如此来进行下一轮检查
                doFinishTask(bundle);

                // 然后再进行耗时通知操作
                if (progressListenerMap.get(taskID) != null) {
                    progressListenerMap.get(taskID).onFinish(bundle);
                }
            } catch (Exception e) {
                LogUtil.e(e);

            } finally {
                // Runs in finally so the task id is always removed; otherwise waitThreadFinish
                // would keep polling for it.
                stateAssig();
            }
        }

        /**
         * When the last id of the round is removed, the round is over and execute() may start a
         * new one.
         */
        private void stateAssig() {
            if (runTaskIDSet != null) {
                runTaskIDSet.remove(taskID);// 设置任务执行状态
                if (runTaskIDSet.isEmpty()) {
                    bRunningCheck = false;
                }
            }
        }

        /**
         * 对完成的任务进行操作，成功时保存相应的执行条件状态
         * 
         * @param bundle
         */
        private void doFinishTask(Bundle bundle) {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without "result" follows
            // the success path.
            int result = bundle.getInt("result");
            if (result == 0) {
                saveTaskState(bundle);
                Log.d(TAG, "自动备份-" + taskID + "-成功，保存状态");
            } else {
                Log.d(TAG, "自动备份-" + taskID + "-失败，原因:" + result);
            }
        }

        /**
         * 保存相应任务的检查状态
         */
        private void saveTaskState(Bundle bundle) {
            // Dispatches on the id's subtype; an id that is neither a BackupTaskID nor a
            // SyncTaskID saves nothing.
            if (taskID instanceof TaskID.BackupTaskID) {
                switchBackupTaskId((TaskID.BackupTaskID) taskID, bundle);
            } else if (taskID instanceof TaskID.SyncTaskID) {
                switchSyncTaskId((TaskID.SyncTaskID) taskID, bundle);
            }
        }

        /**
         * Writes the values that the interval and change checks read back in the next round.
         */
        private void switchSyncTaskId(TaskID.SyncTaskID taskID, Bundle bundle) {
            switch (taskID) {
                case CONTACT:
                    saveContactState(bundle);
                    break;
                case BOOKMARK:
                    SettingTools.saveLong(
                        "LAST_BOOKMARK_AUTO_BACKUP_TIME",
                        System.currentTimeMillis());
                    break;
                case CALENDAR:
                    // 保存日历上次同步时间戳,日历版本号和日历内容CRC
                    SettingTools.saveLong(
                        "LAST_CALENDAR_AUTO_BACKUP_TIME",
                        System.currentTimeMillis());

                    // If reading the calendar version fails, the stored local_version is left
                    // unchanged, while the time and CRC are still saved.
                    try {
                        SettingTools.saveInt(
                            "local_version",
                            CalendarUtil.getCalendarVersion());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stores the CRC computed during this round's check, so the next check
                    // compares against content as it was when this sync was scheduled.
                    SettingTools.saveString(
                        "CALENDAR_CRC",
                        calendarTaskCRC);
                    break;
                default:
                    break;
            }
        }

        /**
         * Saves the finish time, which checkContactInternal reads, and stores the server version
         * from ContactUtil under CONTACT_AUTO_SYNC_LAST_LOCAL_VERSION.
         */
        private void saveContactState(Bundle bundle) {
            SettingTools.saveLong(
                "LAST_CONTACT_AUTO_BACKUP_TIME",
                System.currentTimeMillis());
            SettingTools.saveLong(
                "CONTACT_AUTO_SYNC_LAST_LOCAL_VERSION",
                ContactUtil.getServerVersion());
        }

        /**
         * Only SMS has state to save among backup ids; other backup ids fall through to default.
         */
        private void switchBackupTaskId(TaskID.BackupTaskID taskID, Bundle bundle) {
            switch (taskID) {
                case SMS:
                    saveSmsState(bundle);
                    break;
                default:
                    break;
            }
        }

        /**
         * Saves the finish time, which checkSMSInternal reads.
         */
        private void saveSmsState(Bundle bundle) {
            SettingTools.saveLong(
                "LAST_SMS_AUTO_BACKUP_TIME",
                System.currentTimeMillis());

            // Moves the pending SMS time sum into CHECK_SMS_SUMTIME and resets the pending value
            // to 0. This happens only after a successful SMS backup.
            long dateTimeSum = SettingTools.readLong("TEMP_CHECK_SMS_SUMTIME", 0);
            SettingTools.saveLong("CHECK_SMS_SUMTIME", dateTimeSum);
            SettingTools.saveLong("TEMP_CHECK_SMS_SUMTIME", 0);
            Log.d(TAG, "短信时间总和已保存");
        }
    }

    /**
     * 是否符合所有联系人自动备份的条件
     * 
     * @return true=>符合自动备份条件 false=>不符合自动备份条件
     */
    private boolean needAutoBackupContact() {
        Log.d(TAG, "开始检查联系人自动备份条件");
        // 检查服务器自动备份配置
        boolean isServerNeedBackupContact = SettingTools.readBoolean("CONTACT_IS_AUTO_SYNC_SERVER_CONFIG", false);
        if (!isServerNeedBackupContact) {
            Log.d(TAG, "服务器自动备份配置-联系人自动备份开关-关闭， 检查失败退出");
            return false;
        }

        // 检查是否在联系人允许的网络策略无
        boolean isContactSetting = SettingTools.readBoolean("ONLINE_CONTACT_AUTO_BACKUP_KEY", false);
        NetworkStrategyEnum networkTag;
        // Only one strategy is ever used, the one from getEnum(1); with the user setting off the
        // strategy is null and the check fails.
        if (isContactSetting) {
            networkTag = NetworkStrategyEnum.getEnum(1);
        } else {
            networkTag = null;
        }
        if (networkTag == null) {
            Log.d(TAG, "应用程序设置-网络策略，不允许任何网络情况下自动备份联系人，检查失败退出");
            return false;
        }

        boolean isCorrectNetwork = Networks.isConnectionByNetworkStrategy(context,
                                                                          networkTag);
        if (!isCorrectNetwork) {
            Log.d(TAG, "当前联系人自动备份网络策略不适用于当前实际网络，检查失败退出");
            return false;
        }

        // 距离上次备份的时间没有超过 服务器设置允许备份的间隔时间
        boolean isServerCanDoBackup = checkContactInternal();
        if (!isServerCanDoBackup) {
            Log.d(TAG, "距上次备份联系人成功后时间没有超过服务器自动备份配置的间隔时间，检查失败退出");
            return false;
        }

        // The count is clamped at zero by queryContactCount; for example, 9 local contacts fail
        // here and 10 pass.
        int localContactCount = queryContactCount();
        if (localContactCount < 10) {
            Log.d(TAG, "本地联系人数量小于10个，检查失败退出");
            return false;
        }

        if (backupRemind.checkForContactAutoBackup() == false) {
            Log.d(TAG, "上次联系人备份后，本地没有修改， 检查失败退出");
            return false;
        }

        return true;
    }

    /**
     * 是否符合所有短信自动备份的条件
     */
    private boolean needAutoBackupSms() {
        Log.d(TAG, "开始检查短信自动备份条件");

        // The same chain as for contacts, except that there is no count limit; the final change
        // test comes from BackupRemindManager.
        boolean isServerNeedBackupSms = SettingTools.readBoolean("SMS_IS_AUTO_SYNC_SERVER_CONFIG", false);
        if (!isServerNeedBackupSms) {
            Log.d(TAG, "服务器自动备份配置-短信自动备份开关-关闭， 检查失败退出");
            return false;
        }
        // 检查是否在短信允许的网络策略
        boolean isSmsSetting = SettingTools.readBoolean("ONLINE_SMS_AUTO_BACKUP_KEY", false);
        NetworkStrategyEnum networkTag;
        if (isSmsSetting) {
            networkTag = NetworkStrategyEnum.getEnum(1);
        } else {
            networkTag = null;
        }
        if (networkTag == null) {
            Log.d(TAG, "应用程序设置-网络策略，不允许任何网络情况下自动备份短信，检查失败退出");
            return false;
        }

        boolean isCorrectNetwork = Networks.isConnectionByNetworkStrategy(context,
                                                                          networkTag);
        if (!isCorrectNetwork) {
            Log.d(TAG, "当前短信自动备份网络策略不适用于当前实际网络，检查失败退出");
            return false;
        }

        boolean isServerCanDoBackupSms = checkSMSInternal();
        if (!isServerCanDoBackupSms) {
            Log.d(TAG, "距上次备份短信成功后时间没有超过服务器自动备份配置的间隔时间，检查失败退出");
            return false;
        }

        if (!backupRemind.checkForSmsAutoBackup()) {
            Log.d(TAG, "上次短信备份后，本地没有修改， 检查失败退出");
            return false;
        }

        return true;
    }


    /**
     * The same chain as for contacts and SMS, except that the last step uses this class's own CRC
     * and version comparison instead of BackupRemindManager.
     */
    private boolean needAutoSyncCalendar() {
        Log.d(TAG, "开始检查日历自动同步条件");
        // 检查服务器自动备份配置
        boolean isServerNeedSyncCalendar = SettingTools.readBoolean("CALENDAR_IS_AUTO_SYNC_SERVER_CONFIG",
                                                            false);

        if (!isServerNeedSyncCalendar) {
            Log.d(TAG, "服务器自动备份配置-日历自动同步开关-关闭， 检查失败退出");
            return false;
        }

        // 检查是否在日历允许的网络策略
        boolean isCalendarSetting = SettingTools.readBoolean("ONLINE_CALENDAR_AUTO_SYNC_KEY", false);
        NetworkStrategyEnum networkTag;
        if (isCalendarSetting) {
            networkTag = NetworkStrategyEnum.getEnum(1);
        } else {
            networkTag = null;
        }
        if (networkTag == null) {
            Log.d(TAG, "应用程序设置-网络策略，不允许任何网络情况下自动同步日历，检查失败退出");
            return false;
        }

        boolean isCorrectNetwork = Networks.isConnectionByNetworkStrategy(context,
                                                                          networkTag);
        if (!isCorrectNetwork) {
            Log.d(TAG, "当前日历自动同步网络策略不适用于当前实际网络，检查失败退出");
            return false;
        }

        // 距离上次备份的时间没有超过 服务器设置允许备份的间隔时间
        boolean isServerCanCalendarSync = checkCalendarInternal();
        if (!isServerCanCalendarSync) {
            Log.d(TAG, "距上次同步日历成功后时间没有超过服务器自动备份配置的间隔时间，检查失败退出");
            return false;
        }

        if (!checkForCalendarAutoBackup()) {
            Log.d(TAG, "上次日历同步后，本地没有修改， 检查失败退出");
            return false;
        }

        return true;
    }

    /**
     * Reports no change only when both the content CRC and the calendar version match what was
     * saved after the last successful calendar sync. Any mismatch, or a failed version read,
     * counts as changed.
     */
    private boolean checkForCalendarAutoBackup() {
        boolean changed = true;
        try {
            // The calendar fingerprint string is joined with the event fingerprint string and
            // hashed again, so one CRC covers all calendar and event fields that are read.
            calendarTaskCRC = CrcAdlerUtil.crc32((getCalendarCRC() + getEventsCRC()).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        if (calendarTaskCRC.equals(SettingTools.readString("CALENDAR_CRC",
                                                           ""))) {
            // Starts at -1, while the stored value defaults to -2, so a failed version read and a
            // missing saved version never compare equal.
            int calendarCloudVersion = -1;
            try {
                calendarCloudVersion = CalendarUtil.getCalendarVersion();
            } catch (Exception e) {
                e.printStackTrace();
            }

            int calendarLocalVersion = SettingTools.readInt("local_version",
                                                            -2);
            if (calendarCloudVersion == calendarLocalVersion) {
                changed = false;
            }
        }
        return changed;
    }

    /**
     * Builds one CRC per calendar from its id, names, account, color, access level, owner,
     * visibility, max reminder and time zone, and concatenates them in query order. An empty or
     * null list gives an empty string.
     */
    private String getCalendarCRC() {
        CalendarDao calendarDao = new CalendarDaoImpl();
        List<Calendar> calendars = calendarDao.queryCalendars();
        if (calendars != null && calendars.size() != 0) {
            StringBuilder calendarCRCsb = new StringBuilder();
            for (Calendar calendar : calendars) {
                StringBuilder calendarSb = new StringBuilder();
                calendarSb.append(calendar.get_id()).append(calendar.getName()).append(calendar.getDisplayName()).append(calendar.getAccountName()).
                append(calendar.getAccountType()).append(calendar.getCalendarColor()).append(calendar.getCalendarAccessLevel())
                .append(calendar.getOwnerAccount()).append(calendar.getVisible()).append(calendar.getMaxReminder()).append(calendar.getCalendarTimezone());

                try {
                    calendarCRCsb.append(CrcAdlerUtil.crc32(calendarSb.toString().getBytes("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            return calendarCRCsb.toString();
        } else {
            LogUtil.devDebug(TAG, "No calendars.");
            return "";
        }
    }

    /**
     * Builds one CRC per event from its core fields plus the toString() of every attendee and
     * reminder, concatenated in query order. A change to any of these values, or to the order of
     * the rows, changes the result.
     */
    private String getEventsCRC() {
        CalendarDao calendarDao = new CalendarDaoImpl();
        List<Event> events = calendarDao.queryEvents();
        StringBuilder eventsCRCSb = new StringBuilder();
        for (Event event : events) {
            StringBuilder eventSb = new StringBuilder();
            eventSb.append(event.get_id()).append(event.getTitle()).append(event.getEventLocation()).append(event.getDtStart())
            .append(event.getDtEnd()).append(event.getDescription()).append(event.getDuration()).append(event.getHasAttendeeData())
            .append(event.getAccessLevel()).append(event.getAvailability()).append(event.getEventTimezone()).append(event.getAllDay())
            .append(event.getrRule()).append(event.getCalendarId());
            for (Attendee attendee : event.getAttendees()) {
                eventSb.append(attendee.toString());
            }
            for (Reminder reminder : event.getReminders()) {
                eventSb.append(reminder.toString());
            }
            try {
                eventsCRCSb.append(CrcAdlerUtil.crc32(eventSb.toString().getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return eventsCRCSb.toString();
    }

    /**
     * Defaults to true when the user never stored a CONTACT_PHOTO setting, so photos are synced
     * unless they are turned off explicitly.
     */
    private boolean needAutoBackupProtrait() {
        if (params.exist(AutoSyncParameter.ParameterName.CONTACT_PHOTO)) {
            return params.get(AutoSyncParameter.ParameterName.CONTACT_PHOTO);
        }
        return true;
    }

    /**
     * 返回当前本地联系人的数量，负数按0计
     */
    private int queryContactCount() {
        RawContactDao dao = new RawContactDaoImpl();
        int contactNum = dao.queryLocalContactNumber();
        // A negative count from the DAO is treated as 0, so it fails the minimum-count check.
        return contactNum < 0 ? 0 : contactNum;
    }

    /**
     * 
     * @return 超过设置的同步时间间隔，返回true,否则false
     */
    private boolean checkContactInternal() {
        // Compares whole minutes since the last successful contact backup with the server
        // interval. For example, last backup 90 minutes ago with an interval of 60 gives 90 > 60,
        // so true. With no saved time (0), the elapsed value is minutes since the epoch and the
        // check passes.
        long current = System.currentTimeMillis();
        long smsTime = SettingTools.readLong("LAST_CONTACT_AUTO_BACKUP_TIME",
                                             0);
        // Integer division drops partial minutes, so 59 seconds count as 0 minutes; with the
        // default interval of 0, that still fails because 0 > 0 is false.
        long localTime = (current - smsTime) / 1000 / 60;

        long autoSyncInternal = SettingTools.readInt("CONTACT_AUTO_SYNC_INTERNAL_SERVER_CONFIG",
                                                     0);
        return (localTime > autoSyncInternal);
    }

    /**
     * 
     * @return 超过设置的同步时间间隔，返回true,否则false
     */
    private boolean checkBOOKMARKInternal() {
        long current = System.currentTimeMillis();
        long smsTime = SettingTools.readLong("LAST_BOOKMARK_AUTO_BACKUP_TIME",
                                             0);
        long localTime = (current - smsTime) / 1000 / 60;

        long autoSyncInternal = SettingTools.readInt("BOOKMARK_AUTO_SYNC_INTERNAL_SERVER_CONFIG",
                                                     0);
        return (localTime > autoSyncInternal);
    }

    /**
     * 
     * @return 超过设置的备份时间间隔，返回true,否则false
     */
    private boolean checkSMSInternal() {

        // Same minute rule as for contacts, using the SMS keys. For example, a last backup 30
        // minutes ago with an interval of 1440 gives false.
        long current = System.currentTimeMillis();
        long smsTime = SettingTools.readLong("LAST_SMS_AUTO_BACKUP_TIME",
                                             0);
        long localTime = (current - smsTime) / 1000 / 60;

        long autoSyncInternal = SettingTools.readInt("SMS_AUTO_SYNC_INTERNAL_SERVER_CONFIG",
                                                     0);
        return (localTime > autoSyncInternal);
    }

    /**
     * 
     * @return 超过设置的同步时间间隔，返回true,否则false
     */
    private boolean checkCalendarInternal() {
        // Same minute rule, using the calendar time saved by switchSyncTaskId and the calendar
        // interval setting.
        long current = System.currentTimeMillis();
        long calendarTime = SettingTools.readLong("LAST_CALENDAR_AUTO_BACKUP_TIME",
                                             0);
        long localTime = (current - calendarTime) / 1000 / 60;

        long autoSyncInternal = SettingTools.readInt("CALENDAR_AUTO_SYNC_INTERNAL_SERVER_CONFIG",
                                                     0);
        return (localTime > autoSyncInternal);
    }
}
