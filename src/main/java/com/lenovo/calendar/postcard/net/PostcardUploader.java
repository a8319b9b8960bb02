package com.lenovo.calendar.postcard.net;

import android.content.Context;
import android.util.Log;

import com.lenovo.calendar.postcard.model.PostcardPayload;
import com.lenovo.calendar.util.HttpUtils2;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a finished postcard to the postcard server as a multipart form: the sender's fields and
 * the card image. True when the server answers ret 0.
 */
public class PostcardUploader {
    private static final String URL = "https://api.example/hopecard/postcard/upload";

    public static boolean upload(Context context, PostcardPayload postcard) {
        try {
            File image = new File(postcard.getImagePath());
            byte[] content = new byte[(int) image.length()];
            FileInputStream in = new FileInputStream(image);
            try {
                int off = 0;
                while (off < content.length) {
                    int n = in.read(content, off, content.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
            } finally {
                in.close();
            }
            Map<String, Object> fields = new HashMap<String, Object>();
            fields.put("name", postcard.getName());
            fields.put("email", postcard.getEmail());
            fields.put("phone", postcard.getPhone());
            fields.put("address", postcard.getAddress());
            fields.put("remark", postcard.getRemark());
            String result = HttpUtils2.postMultipart(fields, "image", image.getName(), content, URL);
            return result != null && new JSONObject(result).optInt("ret", -1) == 0;
        } catch (Exception e) {
            Log.w("PostcardUploader", "upload failed", e);
            return false;
        }
    }
}
