/*
 * Keeps a static auto-sync switch, reads the last calendar sync time from settings, and starts a
 * calendar sync through the cloud sync API for a caller's listener. getLastSyncTime returns 0 when
 * no time has been saved under its key.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.auto;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.LCPSyncAPI;
import com.lenovo.leos.cloud.lcp.sync.exception.DuplicateTaskException;
import com.lenovo.leos.cloud.lcp.sync.exception.UnSupportedTaskTypeException;
import com.lenovo.leos.cloud.lcp.sync.impl.LCPSyncAPICloudImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;

public class CalendarAutoSyncController {

    private static final String LAST_SYNC_TIME_KEY = "LAST_CALENDAR_SYNC_TIME";

    static boolean IsAutoSyncSwitchOn = false;

    /**
     * 是否处理自动同步日历
     */
    public static void setIsAutoSync(boolean isAutoSync) {
        IsAutoSyncSwitchOn = isAutoSync;
    }

    /**
     * 获取上次成功同步的时间毫秒数
     */
    public static long getLastSyncTime() {
        return SettingTools.readLong(LAST_SYNC_TIME_KEY, 0);
    }

    public static void doSync(ProgressListener progressListener) throws UnSupportedTaskTypeException,
            DuplicateTaskException {
        LCPSyncAPI syncAPI = LCPSyncAPICloudImpl.getInstance();
        TaskID.SyncTaskID taskId = TaskID.SyncTaskID.CALENDAR;
        // The listener is registered before sync is called so it can see the task from its start.
        syncAPI.setProgressListenter(taskId, progressListener);
        syncAPI.sync(taskId);
    }
}
