/*
 * Turns a File into a Uri. When DialogHelper.needsFileProvider() is true it asks FileProvider for
 * a content URI under the app's fixed authority; otherwise it returns a plain file URI.
 */
package com.lenovo.calendar.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUriUtils {
    public static Uri getFileUri(Context mContext, File file) {
        Uri fileUri;
        if(DialogHelper.needsFileProvider()){
            fileUri=getFileProviderUri(mContext, file);
        }else{
            fileUri= Uri.fromFile(file);
        }
        return fileUri;
    }

    private static Uri getFileProviderUri(Context mContext, File file) {
        // The authority must match a provider declared in the manifest, and FileProvider throws
        // IllegalArgumentException for a file outside that provider's configured paths.
        return FileProvider.getUriForFile(mContext, "com.lenovo.calendar.fileprovider", file);
    }
}
