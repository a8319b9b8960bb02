package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Android-Image-Cropper's crop screen: crops the middle of the image to the aspect
 * ratio, scales it to the requested size and writes a JPEG to the output Uri, without showing a
 * crop frame. Result RESULT_OK, or 204 when the image can't be read or written.
 */
public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        int result = 204;
        try {
            InputStream is = isFile(in.getData()) ? new FileInputStream(in.getData().getPath())
                    : getContentResolver().openInputStream(in.getData());
            Bitmap src = BitmapFactory.decodeStream(is);
            is.close();
            if (src != null) {
                int ax = in.getIntExtra("aspectX", src.getWidth()), ay = in.getIntExtra("aspectY", src.getHeight());
                int w = Math.min(src.getWidth(), src.getHeight() * ax / ay);
                int h = Math.min(src.getHeight(), w * ay / ax);
                Bitmap crop = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
                crop = Bitmap.createScaledBitmap(crop, in.getIntExtra("width", w), in.getIntExtra("height", h), true);
                Uri output = in.getParcelableExtra("output");
                OutputStream os = isFile(output) ? new FileOutputStream(output.getPath())
                        : getContentResolver().openOutputStream(output);
                crop.compress(Bitmap.CompressFormat.JPEG, 90, os);
                os.close();
                result = RESULT_OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(result);
        finish();
    }

    /** Whether the Uri is a plain file, opened directly. */
    private static boolean isFile(Uri uri) {
        return "file".equals(uri.getScheme());
    }
}
