/*
 * Reads and writes typed values in one private SharedPreferences file, which getPreferences looks
 * up again on every call. The generic getters and putters take the key and default from the
 * caller. The named pairs, such as isShowTipsHelper and setShowTipsHelper, fix the key and the
 * default, so the reader and the writer cannot disagree on either. Writes go through apply(),
 * which updates memory at once and writes to disk later.
 */
package com.lenovo.calendar.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Simple utilities to store and retrieve preferences. **/
public class PrefUtils {
    /**
     * Returns null for a null context. Every other method dereferences the result, so each of them
     * needs a non-null context.
     */
    public static SharedPreferences getPreferences(final Context context) {
        return context == null ? null :
                context.getSharedPreferences("com.lenovo.calendar_preferences", Context.MODE_PRIVATE);
    }

    /**
     * def is returned when the key is absent. A stored value of a different type makes
     * SharedPreferences throw ClassCastException.
     */
    public static String getString(final Context context, final String prefKey, final String def) {
        final SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getString(prefKey, def);
    }

    public static long getLong(final Context context, final String prefKey, final long def) {
        final SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getLong(prefKey, def);
    }

    public static int getInt(final Context context, final String prefKey, final int def) {
        final SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getInt(prefKey, def);
    }

    public static boolean getBoolean(final Context context, final String prefKey, final boolean def) {
        final SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getBoolean(prefKey, def);
    }

    public static float getFloat(final Context context, final String prefKey, final float def) {
        final SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getFloat(prefKey, def);
    }

    /**
     * apply() returns at once, but a read right after this call on the same file already sees the
     * new value.
     */
    public static void putString(final Context context, final String key, final String value) {
        final SharedPreferences sharedPreferences = getPreferences(context);
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static void putLong(final Context context, final String key, final long value) {
        final SharedPreferences sharedPreferences = getPreferences(context);
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public static void putBoolean(final Context context, final String key,
            final boolean value) {
        final SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putInt(final Context context, final String key, final int value) {
        final SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Same as getBoolean with a default of true, reached through getPreferences directly.
     */
    public static boolean getBooleanOrTrue(Context context, String key){
        return getPreferences(context).getBoolean(key, true);
    }

    /**
     * Shows by default until setShowTipsHelper(false) stores false under this key.
     */
    public static boolean isShowTipsHelper(Context context) {
        return getBoolean(context, "preference_show_tipshelper_20140622", true);
    }

    public static void setShowTipsHelper(Context context, boolean showTipsHelper) {
        putBoolean(context, "preference_show_tipshelper_20140622", showTipsHelper);
    }

    public static boolean isShowPermissionsDialog(Context context) {
        return getBoolean(context, "preference_if_show_permissions_dialog", true);
    }

    public static void setShowPermissionsDialog(Context context, boolean showTipsHelper) {
        putBoolean(context, "preference_if_show_permissions_dialog", showTipsHelper);
    }

    /** Whether the launcher is still starting. */
    public static void setStartupFlag(Context context, boolean starting) {
        putBoolean(context, "preference_startup_flag", starting);
    }

    public static int getMonthStyle(Context context) {
        return getInt(context, "preference_month_style_choose", 0);
    }

    public static void setMonthStyle(Context context, int monthStyle) {
        putInt(context, "preference_month_style_choose", monthStyle);
    }

    /**
     * Unlike the flags above, this one defaults to false when nothing has been stored yet.
     */
    public static boolean isNotiTipsDialogShown(Context context) {
        return getBoolean(context,
                "preference_noti_tips_dialog", false);
    }

    public static void setNotiTipsDialog(Context context, boolean show) {
        putBoolean(context, "preference_noti_tips_dialog",
                show);
    }

    /**
     * @return whether a day has passed since last recording of the given
     *         preference key.
     */
    public static boolean isOneDayPassed(Context mContext, String prefKey) {
        // 24 * 60 * 60 * 1000 is 86,400,000, which fits in int, so the product does not overflow
        // before it widens to long.
        final long oneDay = 24 * 60 * 60 * 1000; // milliseconds in a day
        return isTimeRangeElapsed(mContext, prefKey, oneDay);
    }

    /**
     * @return whether a certain time range has passed since last recording of the given
     *         preference key.
     */
    public static boolean isTimeRangeElapsed(Context mContext, String prefKey,
            long timeRangeMillis) {
        // A missing key reads as 0, so the check is true until some caller stores a timestamp.
        // These methods read the key but never write it.
        long lastTimeStamp = PrefUtils.getLong(mContext, prefKey, 0L);
        // Math.abs also treats a clock that moved backwards past the range as elapsed. With 1,000
        // stored and a current time of 86,401,000, the gap is exactly 86,400,000, so
        // isOneDayPassed returns true.
        return (Math.abs(System.currentTimeMillis() - lastTimeStamp) >= timeRangeMillis);
    }
    
}
