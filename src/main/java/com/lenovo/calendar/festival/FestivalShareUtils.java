package com.lenovo.calendar.festival;

import android.os.Environment;

import java.io.File;

/**
 * Where the festival share picture is composed: LenovoCalendar/.share/ on external storage.
 */
public class FestivalShareUtils {

    public static String getSharePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "LenovoCalendar/.share");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
