package com.lenovo.calendar.util;

import android.content.Context;

import java.io.File;

/**
 * Where the birthday screens keep contact photos: the app's own "photo" folder.
 */
public class ImageFileUtil {
    public static String newPhotoFileName() {
        return "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    public static String getPhotoFilePath(Context context, String fileName) {
        File dir = new File(context.getFilesDir(), "photo");
        dir.mkdirs();
        return new File(dir, fileName).getPath();
    }
}
