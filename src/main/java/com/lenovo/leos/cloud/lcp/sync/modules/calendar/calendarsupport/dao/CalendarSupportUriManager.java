/*
 * Decides once, in the static initializer, which content provider URIs the birthday and reminder
 * code uses, and whether those URIs are usable. It first checks the sync metadata table state. It
 * then probes the V2 URIs with a query and falls back to the V1 defaults. Only when one pair
 * answers does it prepare two head-icon directories on external storage. Results are kept in
 * public static fields read by other classes, such as the reminder DAO, and are computed when the
 * class is first loaded.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;

/**
 * 生日提醒 URI manager
 *  当前设备是否使用 V2 接口 和 取得 生日提醒的URI，并且有没有 可用的同步表，是两个条件
 *
 */

public class CalendarSupportUriManager {

    /**
     *  生日头像的目录：生日头像本地缓存目录
     */
    public final static String BIRTHDAY_HEADICON_DIR = "/Android/data/com.lenovo.calendar/cache/tmp";

    /**
     * Second head-icon cache directory, appended to the external storage root in the same way as
     * the first.
     */
    public final static String BIRTHDAY_HEADICON_DIR2 = "/Android/data/com.lenovo.calendar/files/.Birthday/headicon";

    /**
     * V1 URIs also serve as the defaults for the public Uri fields below; the V2 ones are used
     * only if both V2 probes succeed.
     */
    private final static String BIRTHDAY_URI = "content://com.lenovo.app.calendar/birthday";

    private final static String BIRTHDAY_URI_V2 = "content://com.lenovo.sync.calendar/birthday";

    private final static String LEREMINDER_URI = "content://com.lenovo.app.calendar/event";

    private final static String LEREMINDER_URI_V2 = "content://com.lenovo.sync.calendar/event";

    /**
     * Starts as the V1 URI and is replaced only in the V2 branch. LeReminderDaoImp copies
     * LeReminderUri in its constructor, and that first access runs this class's initializer.
     */
    public static Uri BirthDayUri = Uri.parse(BIRTHDAY_URI);

    public static Uri LeReminderUri = Uri.parse(LEREMINDER_URI);

    // 是否使用V2接口
    public static boolean IsV2Uri = false;

    // Uri 是否可用
    public static boolean IsUriAvailable = false;

    // Sync 表是否可用
    public static boolean IsSyncAvailable = false;

    /**
     * Stays null when the sync table or URIs are unavailable, storage is not mounted, or directory
     * setup throws.
     */
    public static String BirthdayHeadIconDirPath = null;

    public static String BirthdayHeadIconDirPath2 = null;

    static {

        // Everything else is gated on this check: if the table state is not positive, all flags
        // stay false and the URIs keep their V1 defaults.
        IsSyncAvailable = checkSyncTableAvailable();

        if (IsSyncAvailable) {

            Context ctx = ContextUtil.getContext();
            ContentResolver cr = ctx.getContentResolver();

            // 先检查V2是否可用
            Uri birthUriV2 = Uri.parse(BIRTHDAY_URI_V2);
            Uri reminderUriV2 = Uri.parse(LEREMINDER_URI_V2);

            // Both V2 URIs must answer; if only one does, the V1 pair is tried. So birthday and
            // reminder URIs always come from the same version.
            if (checkUriAvailable(cr, birthUriV2)
                    && checkUriAvailable(cr, reminderUriV2)) {

                LogUtil.i("生日提醒ContentProvider V2接口初始化成功");

                BirthDayUri = birthUriV2;
                LeReminderUri = reminderUriV2;
                IsV2Uri = true;
                IsUriAvailable = true;

            } else if (checkUriAvailable(cr, BirthDayUri) && checkUriAvailable(cr, LeReminderUri)) {

                // V1 branch keeps the default URIs and leaves IsV2Uri false.
                LogUtil.i("生日提醒ContentProvider V1接口初始化成功");

                IsUriAvailable = true;
            }

            // 检测生日头像路径
            if (IsUriAvailable) {
                // Directories are created only once some URI pair has answered.
                BirthdayHeadIconDirPath = checkBirthdayHeadIconDirPath();
                BirthdayHeadIconDirPath2 = checkBirthdayHeadIconDirPath2();
            }
        }
    }

    /**
     * Available only when getTableState() returns a value above zero; 0 or a negative state gives
     * false.
     */
    private static boolean checkSyncTableAvailable() {

        SyncMetadataDao dao = new SyncMetadataDaoImpl();
        int tableState = dao.getTableState();
        return (tableState > 0);
    }

    /**
     * A URI counts as available when the query returns any non-null cursor, even an empty one. Any
     * exception from the query is swallowed and means unavailable, and the probe cursor is closed
     * in finally.
     */
    private static boolean checkUriAvailable(ContentResolver cr, Uri uri) {

        Cursor cursor = null;
        boolean isAvailable = false;
        try {
            cursor = cr.query(uri, null, null, null, null);
            if (cursor != null) {
                isAvailable = true;
            }
        } catch (Exception e) {
            // 查询失败视为不可用
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isAvailable;
    }

    /**
     * Returns the external storage root plus BIRTHDAY_HEADICON_DIR and creates the directories if
     * missing. It returns null when storage is not MEDIA_MOUNTED or anything throws; the mkdirs
     * result is not checked.
     */
    private static String checkBirthdayHeadIconDirPath() {
        String path = null;
        try {
            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if (!sdCardExist) {
                return null;
            } else {
                File sdCardDir = Environment.getExternalStorageDirectory();
                // File plus String concatenation uses the File's path, e.g. a root of "/sdcard"
                // gives "/sdcard/Android/data/com.lenovo.calendar/cache/tmp".
                path = sdCardDir + BIRTHDAY_HEADICON_DIR;
                final File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        } catch (Throwable e) {
            LogUtil.e(e);
            path = null;
        }
        return path;
    }

    /**
     * Same steps as checkBirthdayHeadIconDirPath, but builds the path from BIRTHDAY_HEADICON_DIR2.
     */
    private static String checkBirthdayHeadIconDirPath2() {
        String path = null;
        try {
            boolean sdCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if (!sdCardExist) {
                return null;
            } else {
                File sdCardDir = Environment.getExternalStorageDirectory();
                path = sdCardDir + BIRTHDAY_HEADICON_DIR2;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        } catch (Throwable e) {
            LogUtil.e(e);
            path = null;
        }
        return path;
    }
}
