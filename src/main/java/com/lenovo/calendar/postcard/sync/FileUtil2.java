package com.lenovo.calendar.postcard.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.lenovo.calendar.R;
import com.lenovo.calendar.postcard.PostcardActivity;

import java.io.File;

/**
 * Downloads a postcard into ExampleApp/.hopecard/card/ on external storage and opens it; the
 * statics find a card's file by its link.
 */
public class FileUtil2 extends AsyncTask<Void, Void, Boolean> {
    private final String link;
    private final Activity activity;
    private final String name;
    private final String channelTitle;

    public FileUtil2(String link, Activity activity, String name, String channelTitle) {
        this.link = link;
        this.activity = activity;
        this.name = name;
        this.channelTitle = channelTitle;
    }

    private static File dir() {
        return new File(Environment.getExternalStorageDirectory(), "ExampleApp/.hopecard/card");
    }

    public static String getFileNameFromUrl(String url) {
        return url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
    }

    public static boolean isFileExists(String name) {
        return name != null && !name.isEmpty() && new File(dir(), name).exists();
    }

    public static String getFilePath(String link) {
        return new File(dir(), getFileNameFromUrl(link)).getPath();
    }

    public static boolean deleteFile(String link) {
        return new File(getFilePath(link)).delete();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return HopecardImageCache.saveUrl(link, new File(getFilePath(link)));
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (!ok) {
            Toast.makeText(activity, R.string.share_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, PostcardActivity.class);
        intent.putExtra("path", getFilePath(link));
        intent.putExtra("channelTitle", channelTitle);
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }
}
