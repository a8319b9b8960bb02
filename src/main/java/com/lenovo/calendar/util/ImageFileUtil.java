package com.lenovo.calendar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lenovo.calendar.subscription.util.SubscribeImageCache;

import java.io.File;

/**
 * Where the birthday screens keep contact photos: the app's own "photo" folder (cropped head
 * icons) and the shared storage's one (the camera's raw shot, handed out through the FileProvider).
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

    public static String newFileName() {
        return "HEAD_" + System.currentTimeMillis() + ".jpg";
    }

    public static String getCropPath(Context context, String fileName) {
        return getPhotoFilePath(context, "crop_" + fileName);
    }

    public static String getPhotoPath(String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "photo");
        dir.mkdirs();
        return new File(dir, fileName).getPath();
    }

    /** Writes the bitmap losslessly (the subscription cache's writer). */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return SubscribeImageCache.saveBitmap(bitmap, path);
    }

    /** Writes the bitmap as a head icon: its centre square, at most HEAD_ICON_SIZE pixels a side. */
    public static boolean saveHeadIcon(Bitmap bitmap, String path) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        int size = Math.min(side, HEAD_ICON_SIZE);
        return saveBitmap(Bitmap.createScaledBitmap(square, size, size, true), path);
    }

    private static final int HEAD_ICON_SIZE = 480;
}
