/*
 * Copies one file from the app's assets to a folder on disk, creating the folder first if it is
 * missing.
 */
package com.lenovo.smsparser.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopier
{
    public static boolean copyAsset(Context context, String assetPath, String destFolder)
    {
        return copyAssetAs(context, assetPath, destFolder, null);
    }

    /**
     * The target is destFolder + separator + destName, and destName falls back to assetPath when
     * empty; for example, asset "rules.db" into "/data/x" gives "/data/x/rules.db". An existing
     * file is overwritten. Any exception is printed and yields false; true means the whole stream
     * was written.
     */
    public static boolean copyAssetAs(Context context, String assetPath, String destFolder, String destName)
    {
        if (TextUtils.isEmpty(destName))
            destName = assetPath;
        if (!TextUtils.isEmpty(destFolder))
        {
            File folderFile = new File(destFolder);
            if (!folderFile.exists())
            {
                folderFile.mkdirs();
            }
        }
        File f = new File(destFolder + File.separator + destName);
        try (InputStream is = context.getAssets().open(assetPath);
             FileOutputStream os = new FileOutputStream(f))
        {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = is.read(buffer)) > 0)
            {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
        return true;
    }
}
