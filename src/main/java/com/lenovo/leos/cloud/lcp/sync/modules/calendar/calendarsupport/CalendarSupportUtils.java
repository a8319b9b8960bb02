/*
 * Shared helpers for syncing birthdays and reminders with the calendar server. They parse
 * responses and turn a nonzero result into a business error, build URI rollers, and map photo
 * names into the local head-icon directories. They also stage photo transfer markers in sync
 * metadata, build combined content checksums, and probe the local calendar provider. The marker
 * methods pass metadata to CalendarSupportDBHelper.setToUpdateList, and each provider probe stores
 * its answer in a static field after the first query.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ServerRuntimeException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.BirthDayDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.BirthDayDaoImp;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.CalendarSupportUriManager;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.LeReminderDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.LeReminderDaoImp;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.privatedata.CalendarSupportDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.BirthDay;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.LeReminder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.SyncMetadata;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ChecksumUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarSupportUtils {

    private CalendarSupportUtils() {
    }

    /**
     * 解析响应，result非0时抛出业务异常
     */
    public static JSONObject getJsonFromResponse(String data) throws BusinessException {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
            // getInt throws JSONException when result is missing or not numeric, and like
            // malformed JSON this becomes a ServerRuntimeException.
            int result = jsonObject.getInt("result");
            if (result != 0) {
                // optString gives an empty message when the response has no error field.
                String error = jsonObject.optString("error");
                throw new BusinessException(error);
            }
        } catch (JSONException e) {
            throw new ServerRuntimeException(e);
        }
        return jsonObject;
    }

    /**
     * 生成一个BizURIRoller实例并返回
     */
    public static final BizURIRoller buildURIRoller(String buzzURL) {
        LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
        // Same pattern as the bookmark roller, but with the calendars server as the base.
        return new BizURIRoller(LDSUtil.getCalendarsServer(), buzzURL, lenovoId,
                "contact.cloud.lps.lenovo.com");
    }

    /**
     * 如果字符串为空，则返回""
     */
    public static String replaceNullStr(String str) {
        // Only null is replaced; empty or blank strings pass through unchanged.
        return str == null ? "" : str;
    }


    /**
     * 取路径中的文件名，在生日头像目录下构建文件
     *
     * @param name 头像文件路径
     */
    public static File getBirthPhotoFile(String name) {
        File result = null;
        // An empty name, a bare separator or an unset icon directory all give null.
        if (!TextUtils.isEmpty(name) && !name.equals(File.separator)) {
            if (CalendarSupportUriManager.BirthdayHeadIconDirPath != null) {
                String fName = name;
                // Only the last path segment is kept, so "a/b/c.jpg" becomes "c.jpg"; a name with
                // no separator is used as is.
                int index = name.lastIndexOf(File.separator);
                if (index > -1) {
                    fName = name.substring(index + 1);
                }

                String filePath = CalendarSupportUriManager.BirthdayHeadIconDirPath + File.separator + fName;
                result = new File(filePath);
            }
        }
        return result;
    }

    /**
     * 取路径中的文件名，在第二个生日头像目录下构建文件
     *
     * @param name 头像文件路径
     */
    public static File getBirthPhotoFile2(String name) {
        // Same mapping as getBirthPhotoFile, but rooted at the second head-icon directory.
        File result = null;
        if (!TextUtils.isEmpty(name) && !name.equals(File.separator)) {
            if (CalendarSupportUriManager.BirthdayHeadIconDirPath2 != null) {
                String fName = name;
                int index = name.lastIndexOf(File.separator);
                if (index > -1) {
                    fName = name.substring(index + 1);
                }

                String filePath = CalendarSupportUriManager.BirthdayHeadIconDirPath2 + File.separator + fName;
                result = new File(filePath);
            }
        }
        return result;
    }

    /**
     * @param name 云端得到的头像URI
     */
    public static String parseSaveUriFromCloud(String name) {

        // The second directory comes first, and the first is used only when the second is unset.
        File file = getBirthPhotoFile2(name);
        if (file == null) {
            file = getBirthPhotoFile(name);
        }
        // With IsV2Uri set only the file name is returned, for example "c.jpg"; otherwise the full
        // path under the chosen directory. If neither lookup gives a file, the result is an empty
        // string.
        return file == null ? "" : (CalendarSupportUriManager.IsV2Uri) ? file.getName() : file.getAbsolutePath();
    }

    /**
     * 预上传图片，标记begin upload
     */
    public static void setBeginUploadFlag(String guid, BirthDay birth) {
        // Starting an upload blanks ex1 and records the photo uri in ex2, while starting a
        // download does the reverse and success sets both to the uri.
        SyncMetadata sm = CalendarSupportDBHelper.getBirthdaySyncMetadata(guid, birth.getId());
        // If there is no stored metadata for this guid and birthday id, nothing is staged.
        if (sm != null) {
            sm.setEx1("");
            sm.setEx2(birth.getPhotoUri());
            // The metadata is only handed to setToUpdateList; this method writes nothing to
            // storage itself.
            CalendarSupportDBHelper.setToUpdateList(sm);
        }
    }

    /**
     * 预下载图片，标记begin download
     */
    public static void setBeginDownloadFlag(String guid, BirthDay birth) {
        SyncMetadata sm = CalendarSupportDBHelper.getBirthdaySyncMetadata(guid, birth.getId());
        if (sm != null) {
            sm.setEx1(birth.getPhotoUri());
            sm.setEx2("");
            CalendarSupportDBHelper.setToUpdateList(sm);
        }
    }

    /**
     * 上传或者下载成功后，ex1与ex2都设为此次的uri
     */
    public static void setUploadOrDownloadSuccessFlag(String guid, BirthDay birth) {
        // After success both fields hold the same uri, which sets this state apart from either
        // begin marker.
        SyncMetadata sm = CalendarSupportDBHelper.getBirthdaySyncMetadata(guid, birth.getId());
        if (sm != null) {
            sm.setEx1(birth.getPhotoUri());
            sm.setEx2(birth.getPhotoUri());
            CalendarSupportDBHelper.setToUpdateList(sm);
        }
    }

    public static String getLocalReminderCrc() {
        // Joins each reminder's content CRC in query order and takes a CRC32 of the joined string,
        // so a different order gives a different result.
        StringBuilder crc = new StringBuilder();
        LeReminderDao leReminderDao = new LeReminderDaoImp();
        List<LeReminder> reminders = leReminderDao.queryAllLeReminders();
        if (reminders != null && !reminders.isEmpty()) {
            LeReminder reminder = null;
            for (int i = 0; i < reminders.size(); i++) {
                reminder = reminders.get(i);
                crc.append(reminder.getContentCrcValue());
            }
            // getBytes() here uses the platform default charset, not explicit UTF-8.
            return ChecksumUtil.crc32(crc.toString().getBytes());
        }
        // A null or empty list gives an empty string, not the checksum of empty input.
        return "";
    }

    public static String getLocalBirthDayCrc() {
        // Same scheme as getLocalReminderCrc, applied to birthdays.
        StringBuilder crc = new StringBuilder();
        BirthDayDao birthDayDao = new BirthDayDaoImp();
        List<BirthDay> birthDays = birthDayDao.queryAllBirthDays();
        if (birthDays != null && !birthDays.isEmpty()) {
            BirthDay birth = null;
            for (int i = 0; i < birthDays.size(); i++) {
                birth = birthDays.get(i);
                crc.append(birth.getContentCrcValue());
            }
            return ChecksumUtil.crc32(crc.toString().getBytes());
        }
        return "";
    }

    public static boolean isSyncAvailable() {
        // Both flags must be set, and the private-table flag is checked first, so at most one
        // reason is logged.
        boolean result = true;
        if (!CalendarSupportUriManager.IsSyncAvailable) {
            result = false;
            LogUtil.i("没有私有数据库表，退出生日代办同步操作");
        } else {
            if (!CalendarSupportUriManager.IsUriAvailable) {
                result = false;
                LogUtil.i("没有可以使用的ContentProvider，退出生日代办同步操作");
            }
        }
        return result;
    }

    /**
     * Null means not yet probed; after the first probe the answer, including false from a failed
     * query, is reused for the rest of the process.
     */
    private static Boolean supportCalendarBirthDayAlertType = null;
    private static Boolean supportCalendarBirthIsLeapMonth = null;

    public static boolean isSupportCalendarBirthDayAlertType() {
        if (supportCalendarBirthDayAlertType != null) {
            return supportCalendarBirthDayAlertType;
        }
        Cursor cr = null;
        try {
            ContentResolver contentResolver = ContextUtil.getContext().getContentResolver();
            // The whole birthday table is queried only to read its column names.
            cr = contentResolver.query(Uri.parse("content://com.lenovo.app.calendar/birthday"), null, null, null, null);
            // A null cursor makes this call throw, and the catch turns that into false.
            int columnIndex = cr.getColumnIndex("AlertType");
            supportCalendarBirthDayAlertType = columnIndex > -1;
        } catch (Exception e) {
            supportCalendarBirthDayAlertType = false;
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        Log.i("Cai", "日历：是否支持 ALERT_TYPE " + supportCalendarBirthDayAlertType);
        return supportCalendarBirthDayAlertType;
    }

    public static boolean isSupportCalendarBirthIsLeapMonth() {
        // The cached answer skips the provider query on later calls.
        if (supportCalendarBirthIsLeapMonth != null) {
            return supportCalendarBirthIsLeapMonth;
        }
        Cursor cr = null;
        try {
            ContentResolver contentResolver = ContextUtil.getContext().getContentResolver();
            cr = contentResolver.query(Uri.parse("content://com.lenovo.app.calendar/birthday"), null, null, null, null);
            // Same probe as the AlertType check, here for the is_leap_month column.
            int columnIndex = cr.getColumnIndex("is_leap_month");
            supportCalendarBirthIsLeapMonth = columnIndex > -1;
        } catch (Exception e) {
            supportCalendarBirthIsLeapMonth = false;
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        Log.i("Cai", "日历：是否支持 IS_LEAP_MONTH " + supportCalendarBirthIsLeapMonth);
        return supportCalendarBirthIsLeapMonth;
    }
}
