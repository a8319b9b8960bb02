package com.lenovo.calendar.theme;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.lenovo.calendar.advertisment.AdvertBanner;
import com.lenovo.calendar.advertisment.ThemeAdverInfo;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.util.PrefUtils;

/**
 * The theme the screens read. The current theme is a row of the color_theme table (type 0) or of
 * the image_theme table (type 1); its id and type are kept in the preferences, its colours and ad
 * settings are loaded from the row. Downloaded image themes with rank 1 are special themes: while
 * one is running and the user has not picked a theme himself, it is shown instead.
 */
public class ThemeManager2 {
    public static String themeDir = Environment.getExternalStorageDirectory().getPath() + "/.calendar_theme";

    private static final String KEY_THEME_ID = "preference_theme_id";
    private static final String KEY_THEME_TYPE = "preference_theme_type";
    private static final String KEY_CUSTOMIZED = "preference_theme_customized";
    private static final String KEY_UPTIME = "preference_theme_uptime";
    private static final int DEFAULT_COLOR = 0xFF0084FF;
    /** The built-in colour themes, ids 1 to 5. */
    private static final int[] BUILT_IN_COLORS = {DEFAULT_COLOR, 0xFFF85D3D, 0xFF4CAF50, 0xFF9C27B0, 0xFFFF9800};

    private static ThemeManager2 instance;

    private final Context context;
    private int themeId;
    private int themeType;
    private String imageName;
    private int[] colors = {DEFAULT_COLOR, DEFAULT_COLOR, DEFAULT_COLOR, DEFAULT_COLOR, DEFAULT_COLOR};
    private int isAdv;
    private String flashAdvJson;
    private String weekviewAdvJson;
    private int specialId = -1;

    public static synchronized ThemeManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager2(context.getApplicationContext());
        }
        return instance;
    }

    private ThemeManager2(Context context) {
        this.context = context;
        seedThemes();
        reloadSpecialThemes();
    }

    /** On a new database: the built-in colour themes and the row the user's cropped image theme uses. */
    private void seedThemes() {
        Cursor c = context.getContentResolver().query(CalendarProviderContract.ThemeUris.CONTENT_URI, new String[]{"_id"},
                "theme_type=0", null, null);
        if (c == null) {
            return;
        }
        boolean seeded = c.getCount() > 0;
        c.close();
        if (seeded) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("theme_type", 0);
        for (int color : BUILT_IN_COLORS) {
            int lower = getLowerColor(color);
            int lowerReverse = getLowerColor(getReverseColor(color));
            cv.put("theme_color", color);
            cv.put("color_1", lower);
            cv.put("color_2", lowerReverse);
            cv.put("color_3", lower);
            cv.put("color_4", lowerReverse);
            context.getContentResolver().insert(CalendarProviderContract.ThemeUris.CONTENT_URI, cv);
        }
        cv.put("theme_type", 1);
        cv.put("name", "custom_image_theme");
        context.getContentResolver().insert(CalendarProviderContract.ImageThemeUris.CONTENT_URI, cv);
    }

    public int getThemeColor() {
        return colors[0];
    }

    public int getCurrentColor() {
        return colors[0];
    }

    public int getHighlightColor() {
        return colors[1];
    }

    public int getTextColor() {
        return colors[1];
    }

    public int getAccentColor() {
        return colors[2];
    }

    public int getEventDotColor() {
        return colors[2];
    }

    public int getTitleColor() {
        return colors[3];
    }

    public int getWeekColor() {
        return colors[3];
    }

    public int getBottomLineColor() {
        return colors[4];
    }

    /** The colour with each channel lowered to four fifths. */
    public int getLowerColor(int color) {
        return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5,
                Color.blue(color) * 4 / 5);
    }

    public int getReverseColor(int color) {
        return (color & 0xFF000000) | (~color & 0x00FFFFFF);
    }

    /** The image of an image theme, else the theme colour. */
    public Drawable getToolbarBackground() {
        Bitmap bitmap = themeType == 1 ? getThemeBitmap(imageName) : null;
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return new ColorDrawable(colors[0]);
    }

    public Drawable getToolbarBackgroundStyle2() {
        return getToolbarBackground();
    }

    /** The drawable tinted with the theme colour. */
    public Drawable getThemedDrawable(Resources res, int id) {
        Drawable drawable = res.getDrawable(id).mutate();
        drawable.setColorFilter(colors[0], PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public Drawable getDrawable(Resources res, int id) {
        return getThemedDrawable(res, id);
    }

    /** The theme's image file in themeDir; a name without extension is a ".jpg". */
    public Bitmap getThemeBitmap(String name) {
        if (name == null) {
            return null;
        }
        return BitmapFactory.decodeFile(themeDir + "/" + (name.contains(".") ? name : name + ".jpg"));
    }

    public AdvertBanner getAdvertBanner() {
        return new AdvertBanner(themeType == 1 && isAdv == 1, flashAdvJson);
    }

    public ThemeAdverInfo getAdverInfo() {
        return new ThemeAdverInfo(themeType == 1 && isAdv == 1, weekviewAdvJson, themeDir + "/");
    }

    public int getCurrentThemeId() {
        return themeId;
    }

    public int getCurrentThemeType() {
        return themeType;
    }

    public int getThemeType() {
        return themeType;
    }

    public int getColorThemeId() {
        return PrefUtils.getInt(context, KEY_THEME_TYPE, 0) == 0 ? PrefUtils.getInt(context, KEY_THEME_ID, 1) : 1;
    }

    public String getImageThemeName() {
        return imageName;
    }

    public void setCurrentTheme(int id, int type) {
        PrefUtils.putInt(context, KEY_THEME_ID, id);
        PrefUtils.putInt(context, KEY_THEME_TYPE, type);
        reloadThemes();
    }

    public void setCustomized(boolean customized) {
        PrefUtils.putBoolean(context, KEY_CUSTOMIZED, customized);
    }

    /** False while a special theme is shown that the user has not overridden. */
    public boolean canUpdateTheme() {
        return specialId < 0 || PrefUtils.getBoolean(context, KEY_CUSTOMIZED, false);
    }

    /** Loads the current theme's row; a missing row falls back to the first colour theme. */
    public void reloadThemes() {
        boolean special = specialId >= 0 && !PrefUtils.getBoolean(context, KEY_CUSTOMIZED, false);
        themeId = special ? specialId : PrefUtils.getInt(context, KEY_THEME_ID, 1);
        themeType = special ? 1 : PrefUtils.getInt(context, KEY_THEME_TYPE, 0);
        Uri uri = themeType == 1 ? CalendarProviderContract.ImageThemeUris.CONTENT_URI : CalendarProviderContract.ThemeUris.CONTENT_URI;
        if (!load(uri, "_id=?", new String[]{String.valueOf(themeId)})) {
            themeType = 0;
            load(CalendarProviderContract.ThemeUris.CONTENT_URI, null, null);
        }
    }

    private boolean load(Uri uri, String where, String[] args) {
        Cursor c = context.getContentResolver().query(uri, null, where, args, "_id");
        if (c == null) {
            return false;
        }
        try {
            if (!c.moveToFirst()) {
                return false;
            }
            themeId = c.getInt(c.getColumnIndex("_id"));
            colors[0] = c.getInt(c.getColumnIndex("theme_color"));
            for (int i = 1; i < colors.length; i++) {
                colors[i] = c.getInt(c.getColumnIndex("color_" + i));
            }
            boolean image = c.getColumnIndex("name") >= 0;
            imageName = image ? c.getString(c.getColumnIndex("name")) : null;
            isAdv = image ? c.getInt(c.getColumnIndex("is_adv")) : 0;
            flashAdvJson = image ? c.getString(c.getColumnIndex("flash_adv_json")) : null;
            weekviewAdvJson = image ? c.getString(c.getColumnIndex("weekview_adv_json")) : null;
            return true;
        } finally {
            c.close();
        }
    }

    /** Looks for a downloaded theme of rank 1 running now, then reloads the current theme. */
    public void reloadSpecialThemes() {
        specialId = -1;
        String now = String.valueOf(System.currentTimeMillis());
        Cursor c = context.getContentResolver().query(CalendarProviderContract.ImageThemeUris.CONTENT_URI, new String[]{"_id"},
                "theme_type=2 AND rank=1 AND start_time<=? AND end_time>=?", new String[]{now, now}, "start_time DESC");
        if (c != null) {
            if (c.moveToFirst()) {
                specialId = c.getInt(0);
            }
            c.close();
        }
        reloadThemes();
    }

    /** Re-reads the current theme after its row or the choice changed. */
    public void notifyThemeChanged() {
        reloadThemes();
    }

    /** When themes were last synced; 0 before the first sync. */
    public static long getThemeUpdateTime(Context context) {
        return PrefUtils.getLong(context, "preference_key_theme_12hrs_update", 0L);
    }

    public static long getUptime(Context context) {
        return PrefUtils.getLong(context, KEY_UPTIME, 0L);
    }

    public static void setUptime(Context context, long uptime) {
        PrefUtils.putLong(context, KEY_UPTIME, uptime);
    }

    public static void setIconBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
