/*
 * Wraps the account service reached through LcpConfigHub in static helpers and caches service
 * tickets per realm. Each ticket request goes through the STRecord for its realm. While the last
 * server fetch is under six hours old and for the same user, the record asks the service without
 * forcing a server fetch; otherwise it forces one. The fetch time and user name are mirrored into
 * SharedPreferences by LsfPreference, so freshness survives a process restart. Overloads without a
 * Context use the one held by Context4BindServiceUtil.
 */
package com.lenovo.leos.cloud.lcp.wrap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.TimeSpan;
import com.lenovo.leos.cloud.lcp.common.util.lsf.LenovoPsService;

import java.util.HashMap;
import java.util.Map;

public class LsfWrapper {

    final static String TAG = "LsfWrapper";

    /**
     * One STRecord per realm string, created on first use and kept for the life of the process;
     * this class reaches it only through the synchronized stRecord.
     */
    static Map<String, STRecord> STRecords = new HashMap<String, STRecord>();

    /**
     * Returns the record for the realm, creating and storing it on the first request so that later
     * calls share its timestamp and user state.
     */
    synchronized static STRecord stRecord(String ream) {
        STRecord record = STRecords.get(ream);
        if (record == null) {
            record = new STRecord(ream);
            STRecords.put(ream, record);
        }
        return record;
    }

    public static void showAccountPage(Activity context, String reamId) {
        // With no logged-in user, the realm's ticket time is zeroed before the account page opens,
        // so the first ticket request after login skips the stored ticket and fetches from the
        // server.
        if (!isUserLogin(context))
            stRecord(reamId).resetTime();
        LcpConfigHub.init().getLenovoPsService().showAccountPage(context, reamId);
    }

    public static void showAccountPage(Activity act) {
        // Uses the same realm as the App and Contact ticket helpers.
        showAccountPage(act, "contact.cloud.lps.lenovo.com");
    }

    public static void asyncRegisterLogin(Activity context, String reamId, LenovoPsService.LsfOnAuthenListener listener,
            boolean fromServer, Bundle message) {
        // Same reset as showAccountPage, done before the register or login flow starts.
        if (!isUserLogin(context))
            stRecord(reamId).resetTime();
        LcpConfigHub.init().getLenovoPsService().asyncAutoRegisterLogin(context, reamId, listener, fromServer, message);
    }

    public static void asyncGetST(Activity context, String reamId, LenovoPsService.LsfOnAuthenListener listener,
            boolean fromServer) {
        // Same reset; the ticket result goes to the listener and not through STRecord, so the
        // record's timestamp is not updated here.
        if (!isUserLogin(context))
            stRecord(reamId).resetTime();
        LcpConfigHub.init().getLenovoPsService().getStData(context, reamId, listener, fromServer);
    }

    public static void asyncGetST(Activity context, String reamId, LenovoPsService.LsfOnAuthenListener listener,
            boolean fromServer, Bundle message) {
        if (!isUserLogin(context))
            stRecord(reamId).resetTime();
        LcpConfigHub.init().getLenovoPsService().asyncGetST(context, reamId, listener, fromServer, message);

    }

    public static String getUserName(Context context) {
        // A failure is logged and yields an empty string, which STRecord.needRefresh treats as an
        // unknown user.
        String result = "";
        TimeSpan timespan = TimeSpan.start();
        try {
            result = LcpConfigHub.init().getLenovoPsService().getUserName(context);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        timespan.stop();
        return result;
    }

    public static String getUserId(Context context) {
        // Falls back to "0" when the service call fails.
        String result = "0";
        TimeSpan timespan = TimeSpan.start();
        try {
            result = LcpConfigHub.init().getLenovoPsService().getUserId(context);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        timespan.stop();
        // Every call logs its time cost and the whole call stack at debug level.
        Log.d(TAG, "LsfWrapper.getUserId timecost \t" + timespan.wholeSpan());
        printCallStack();
        return result;
    }

    public static int getUserStatus(Context context) {
        // The default of 1 stays when the service throws, so a failed status lookup reads as not
        // logged in.
        int result = 1;
        TimeSpan timespan = TimeSpan.start();
        try {
            result = LcpConfigHub.init().getLenovoPsService().getStatus(context);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        timespan.stop();
        return result;
    }

    public static boolean isUserLogin(Context context) {
        // Only status 2 counts as logged in; every other value, including the failure default of
        // 1, does not.
        return getUserStatus(context) == 2;
    }

    /**
     * Cache for getRegistLogcation, tied to the user name seen at the last successful lookup.
     */
    private static String currentUserName = null;
    private static String currentUserRegisterLocation = null;

    public static String getRegistLogcation(String st, String rid) {
        // The user name comes from the held context, not from st or rid, and the lookup runs again
        // only when that name differs from the cached one or nothing is cached yet.
        String username = getUserName();
        if (currentUserName == null || !currentUserName.equals(username)) {
            try {
                currentUserRegisterLocation = LcpConfigHub.init().getLenovoPsService()
                        .getRegistLogcation(st, rid);
                currentUserName = username;
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        return currentUserRegisterLocation;
    }

    /**
     * Uncached service call. fromServer is passed through and logged as "fromserver"; STRecord passes
     * true to force a server fetch.
     */
    static String _getST(Context context, String realm, boolean fromServer) {
        TimeSpan timespan = TimeSpan.start();
        String st = LcpConfigHub.init().getLenovoPsService().getST(context, realm, fromServer);
        timespan.stop();
        Log.d(TAG, "LsfWrapper._getST" + " fromserver:" + fromServer + " timecost \t" + timespan.wholeSpan()
                + " \trealm:" + realm);
        return st;
    }

    /**
     * Logs each frame of the current thread's stack as one debug line.
     */
    public static void printCallStack() {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : ste) {
            Log.d(TAG, element.toString());
        }
    }

    /**
     * fromServer true always asks the server; false reuses the service's ticket while the record
     * is fresh. Returns null when no user is logged in.
     */
    public static String getST(Context context, String reamId, boolean fromServer) {
        return stRecord(reamId).getSeriveTicket(context, fromServer);
    }

    public static String getCachedST(Context context, String reamId) {
        return getST(context, reamId, false);
    }

    /**
     * App and Contact share one realm, and CallLog and Sms share another, so each pair shares one
     * STRecord and one freshness time.
     */
    public static String getST_App(Context context) {
        return getCachedST(context, "contact.cloud.lps.lenovo.com");
    }

    public static String getST_CallLog(Context context) {
        return getCachedST(context, "sms.cloud.lps.lenovo.com");
    }

    public static String getST_Contact(Context context) {
        return getCachedST(context, "contact.cloud.lps.lenovo.com");
    }

    public static String getST_Sms(Context context) {
        return getCachedST(context, "sms.cloud.lps.lenovo.com");
    }

    /**
     * Forces a server fetch, which restarts the six-hour window when the ticket is accepted.
     */
    public static String getServerST(Context context, String reamId) {
        return getST(context, reamId, true);
    }

    public static String getServerST_App(Context context) {
        return getServerST(context, "contact.cloud.lps.lenovo.com");
    }

    public static String getServerST_CallLog(Context context) {
        return getServerST(context, "sms.cloud.lps.lenovo.com");
    }

    public static String getServerST_Contact(Context context) {
        return getServerST(context, "contact.cloud.lps.lenovo.com");
    }

    public static String getServerST_Sms(Context context) {
        return getServerST(context, "sms.cloud.lps.lenovo.com");
    }

    public static String getDeviceId(Context ctx) {
        return LcpConfigHub.init().getLenovoPsService().getDeviceId(ctx);
    }

    public static void getUkiInfo(LenovoPsService.Callback callback) {
        LcpConfigHub.init().getLenovoPsService().getUkiInfo(callback);
    }

    public static void getUkiInfo(Activity context, LenovoPsService.Callback callback) {
        LcpConfigHub.init().getLenovoPsService().getUkiInfo(context, callback);
    }

    /**
     * Per-realm freshness state for service tickets: the time of the last accepted server fetch
     * and the user it was fetched for, loaded and saved through timestratege.
     */
    static class STRecord {

        // six hours
        static long REFRESH_SPAN_MILLISEC = 1000l * 60 * 60 * 6;
        static int MIN_LPSUST_LENGTH = 10;
        /**
         * Zero means never fetched or reset, and it forces a server fetch on the next cached
         * request.
         */
        long timestamp = 0;
        String reamId = "contact.cloud.lps.lenovo.com";
        String userName = "";

        public STRecord(String ream) {
            this.reamId = ream;
            // TimeStratege's constructor writes this record's timestamp and userName from
            // preferences, replacing the field defaults, because field initializers run before
            // this constructor body.
            timestratege = new TimeStratege(ream);
        }

        // a changed or unknown user invalidates the cached ticket time
        boolean needRefresh(Context ctx) {
            // The name comes from the live service on every check, so a user switch is seen even
            // though the record is cached.
            String currUser = getUserName(ctx);
            if (!TextUtils.isEmpty(currUser) && !currUser.equals(userName) || TextUtils.isEmpty(currUser)
                    || TextUtils.isEmpty(userName)) {
                resetTime();
            }

            if (0 == timestamp)
                return true;

            long curr = timestratege.currentTime();

            // Math.abs makes a stored time more than six hours in the future stale as well;
            // fetched at 1,000,000 ms and checked at 21,600,001 ms gives 20,600,001, under
            // 21,600,000, so still fresh, while at 22,600,001 ms it is stale.
            return Math.abs(curr - timestamp) > REFRESH_SPAN_MILLISEC;
        }

        /**
         * Synchronized per record, so concurrent requests for one realm run one at a time while
         * other realms proceed; no login means the time is zeroed and null is returned.
         */
        public synchronized String getSeriveTicket(Context ctx, boolean fromServer) {
            String st = null;
            if (isUserLogin(ctx)) {
                if (fromServer) {
                    st = getServiceTicketFromServer(ctx);
                } else {
                    if (!needRefresh(ctx)) {
                        // A fresh record passes false, so no server fetch is forced and the stored
                        // time is left untouched.
                        st = _getST(ctx, reamId, false);
                    } else {
                        st = getServiceTicketFromServer(ctx);
                    }
                }
            } else {
                resetTime();
            }
            return st;
        }

        /**
         * Records time and user only for a ticket longer than MIN_LPSUST_LENGTH, so 11 characters
         * or more; shorter or null tickets are still returned but leave the record stale. Both
         * fields must be set before the persist calls, because persistTime and persistUser write
         * the record's fields rather than their arguments.
         */
        String getServiceTicketFromServer(Context ctx) {
            String st = _getST(ctx, reamId, true);
            if (null != st && st.length() > MIN_LPSUST_LENGTH) {
                timestamp = timestratege.currentTime();
                userName = getUserName(ctx);

                timestratege.persistTime(reamId, timestamp);
                timestratege.persistUser(userName);
            }
            return st;
        }

        /**
         * Zeroes the time in memory and in storage; the user name is left as it is.
         */
        public synchronized void resetTime() {
            timestamp = 0;
            timestratege.persistTime(reamId, 0);
        }

        /**
         * Chooses the clock and where state is kept; assigned in the constructor.
         */
        TimeStratege timestratege;

        /**
         * Wall-clock strategy whose state lives in LsfPreference, so freshness carries across
         * restarts. The user name key is shared by all realms, so a fetch in one realm sets the
         * user that records created later load.
         */
        class TimeStratege {

            public TimeStratege(String realm) {
                timestamp = LsfPreference.lastGetSTTime(realm);
                userName = LsfPreference.lastUserName();
            }

            /**
             * Leaves the record's fields alone; ElapsedTimeStratege's constructor reaches it
             * implicitly and so reads nothing from preferences.
             */
            TimeStratege() {
            }

            public long currentTime() {
                return System.currentTimeMillis();
            }

            public void persistTime(String realm, long time) {
                LsfPreference.setLastGetSTTime(reamId, timestamp);
            }

            public void persistUser(String user) {
                LsfPreference.setLastUserName(userName);
            }
        }

        /**
         * Uses time since boot and keeps nothing, so a record with this strategy starts empty in
         * each process and needs a server fetch first.
         */
        class ElapsedTimeStratege extends TimeStratege {

            public ElapsedTimeStratege(String realm) {
                timestamp = 0;
                userName = "";
            }

            @Override
            public long currentTime() {
                return SystemClock.elapsedRealtime();
            }

            @Override
            public void persistTime(String realm, long time) {

            }

            @Override
            public void persistUser(String user) {

            }
        }
    }

    /**
     * The Context-free overloads pass the Context last given to Context4BindServiceUtil.set, or
     * null when none was set or it was collected.
     */
    public static String getST(String reamId, boolean fromServer) {
        return getST(Context4BindServiceUtil.getReference().get(), reamId, fromServer);
    }

    public static String getCachedST(String reamId) {
        return getCachedST(Context4BindServiceUtil.getReference().get(), reamId);
    }

    public static String getST_App() {
        return getST_App(Context4BindServiceUtil.getReference().get());
    }

    public static String getST_CallLog() {
        return getST_CallLog(Context4BindServiceUtil.getReference().get());
    }

    public static String getST_Contact() {
        return getST_Contact(Context4BindServiceUtil.getReference().get());
    }

    public static String getST_Sms() {
        return getST_Sms(Context4BindServiceUtil.getReference().get());
    }

    public static String getServerST(String reamId) {
        return getServerST(Context4BindServiceUtil.getReference().get(), reamId);
    }

    public static String getDeviceId() {
        return getDeviceId(Context4BindServiceUtil.getReference().get());
    }

    public static String getLastErrorString() {
        return LcpConfigHub.init().getLenovoPsService().getLastErrorString();
    }

    public static String getServerST_App() {
        return getServerST_App(Context4BindServiceUtil.getReference().get());
    }

    public static String getServerST_CallLog() {
        return getServerST_CallLog(Context4BindServiceUtil.getReference().get());
    }

    public static String getServerST_Contact() {
        return getServerST_Contact(Context4BindServiceUtil.getReference().get());
    }

    public static String getServerST_Sms() {
        return getServerST_Sms(Context4BindServiceUtil.getReference().get());
    }

    public static String getUserId() {
        return getUserId(Context4BindServiceUtil.getReference().get());
    }

    public static String getUserName() {
        return getUserName(Context4BindServiceUtil.getReference().get());
    }

    public static int getUserStatus() {
        return getUserStatus(Context4BindServiceUtil.getReference().get());
    }

    public static boolean isUserLogin() {
        return isUserLogin(Context4BindServiceUtil.getReference().get());
    }

    /**
     * Stores the wrapper's values in a private SharedPreferences file named
     * "<package>.lsf_wrapper_pref", where every key is also prefixed with the package name; realm
     * R's ticket time sits under "<package>.R.lsf_wrapper_last_getst_time".
     */
    public static class LsfPreference {
        static String packageName;
        static String PREFERENCE_NAME = "lsf_wrapper_pref";
        static String PREF_LAST_GETST_TIME = "lsf_wrapper_last_getst_time";
        static String PREF_LAST_USER_NAME = "lsf_wrapper_last_username";

        /**
         * Caches the package name after the first lookup that finds a context; while no context is
         * available it returns null and tries again on the next call.
         */
        public static String packageName() {
            if (TextUtils.isEmpty(packageName)) {
                Context context = ContextUtil.getContext();
                if (context != null)
                    packageName = context.getPackageName();
            }
            return packageName;
        }

        public static long lastGetSTTime(String realm) {
            return read(realm + "." + PREF_LAST_GETST_TIME, 0);
        }

        public static void setLastGetSTTime(String realm, long time) {
            save(realm + "." + PREF_LAST_GETST_TIME, time);
        }

        public static String lastUserName() {
            return read(PREF_LAST_USER_NAME, "");
        }

        public static void setLastUserName(String val) {
            save(PREF_LAST_USER_NAME, val);
        }

        /**
         * Clears the stored user name and every ticket time, both the bare key and the per-realm
         * keys found by suffix; records already in STRecords keep their in-memory values.
         */
        public static void cleanAllPref() {
            remove(PREF_LAST_GETST_TIME);
            try {
                SharedPreferences prefs = getPreference();
                SharedPreferences.Editor editor = prefs.edit();
                for (String key : prefs.getAll().keySet()) {
                    if (key.endsWith("." + PREF_LAST_GETST_TIME))
                        editor.remove(key);
                }
                editor.commit();
            } catch (Exception e) {
                LogUtil.d(TAG, "Unexcepted Exception in method cleanAllPref");
            }
            remove(PREF_LAST_USER_NAME);
        }

        /**
         * A missing context fails here, and every helper below catches that failure.
         */
        static SharedPreferences getPreference() throws PackageManager.NameNotFoundException {
            Context currentAppContext;
            currentAppContext = ContextUtil.getContext();

            return currentAppContext.getSharedPreferences(
                    (packageName() + "." + PREFERENCE_NAME), Context.MODE_PRIVATE);
        }

        /**
         * As in every saver here, any failure, including a missing context, is logged at debug and
         * the value is dropped.
         */
        static void save(String key, int value) {
            try {
                String realKey = packageName() + "." + key;
                SharedPreferences.Editor editor = LsfPreference.getPreference().edit();
                editor.putInt(realKey, value);
                // commit writes synchronously, so the value is stored before the caller continues.
                editor.commit();
            } catch (Exception e) {
                LogUtil.d(TAG, "Unexcepted Exception in method save int:" + key);
            }
        }

        static int readInt(String key, int defValue) {
            // Returns defValue when the preferences can't be reached.
            int retVal = defValue;
            try {
                String realKey = packageName() + "." + key;
                retVal = LsfPreference.getPreference().getInt(realKey, defValue);
            } catch (Exception e) {
                LogUtil.d(TAG, "Unexcepted Exception in method readint:" + key);
            }
            return retVal;
        }

        static void save(String key, String value) {
            try {
                String realKey = packageName() + "." + key;
                SharedPreferences.Editor editor = LsfPreference.getPreference().edit();
                editor.putString(realKey, value);
                editor.commit();
            } catch (Exception e) {
                LogUtil.d(TAG, "Unexcepted Exception in method save int:" + key);
            }
        }

        static String read(String key, String defValue) {
            String retVal = defValue;
            try {
                String realKey = packageName() + "." + key;
                retVal = LsfPreference.getPreference().getString(realKey, defValue);
            } catch (Exception e) {
                LogUtil.d(TAG, "Unexcepted Exception in method readint:" + key);
            }
            return retVal;
        }

        static void save(String key, long value) {
            try {
                String realKey = packageName() + "." + key;
                SharedPreferences.Editor editor = LsfPreference.getPreference().edit();
                editor.putLong(realKey, value);
                editor.commit();
            } catch (Exception e) {
                LogUtil.d(TAG, "Unexcepted Exception in method save int:" + key);
            }
        }

        static long read(String key, long defValue) {
            // A failed read returns defValue, which lastGetSTTime passes as 0, so the record
            // starts stale and forces a server fetch.
            long retVal = defValue;
            try {
                String realKey = packageName() + "." + key;
                retVal = LsfPreference.getPreference().getLong(realKey, defValue);
            } catch (Exception e) {
                LogUtil.d(TAG, "Unexcepted Exception in method readint:" + key);
            }
            return retVal;
        }

        /**
         * Callers pass the unprefixed name; the package prefix is added here, as in save and read.
         */
        static void remove(String key) {
            try {
                String realKey = packageName() + "." + key;
                SharedPreferences.Editor editor = LsfPreference.getPreference().edit();
                editor.remove(realKey);
                editor.commit();
            } catch (Exception e) {
                LogUtil.d(TAG, "Unexcepted Exception in method save int:" + key);
            }
        }
    }
}
