package com.lenovo.calendar.extentions;

import android.content.Context;

import com.lenovo.calendar.postcard.sync.HopecardImageCache;
import com.lenovo.calendar.splashpic.SplashDbHelper;
import com.lenovo.calendar.splashpic.SplashPicInfo;

import java.io.File;

/**
 * Saves a splash picture under the app's files dir as splash/&lt;id&gt; and records the path.
 */
public class SplashDownloader {

    public static boolean download(Context context, SplashPicInfo info) {
        File file = new File(new File(context.getFilesDir(), "splash"), String.valueOf(info.id));
        if (!HopecardImageCache.saveUrl(info.recImage, file)) {
            return false;
        }
        info.splashPath = file.getPath();
        SplashDbHelper.getInstance(context).saveSplash(info);
        return true;
    }
}
