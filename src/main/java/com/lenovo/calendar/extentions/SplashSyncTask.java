/*
 * Syncs splash pictures with a server at most once per half day. sync posts the uptime the server
 * last returned. parseSplashResponse stores the new uptime and saves each picture record through
 * SplashDbHelper. sync then deletes records flagged status 0 and passes the rest to
 * SplashDownloader. updateCachedSplash then copies today's splash file path, link and type into
 * preferences.
 */
package com.lenovo.calendar.extentions;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.splashpic.SplashDbHelper;
import com.lenovo.calendar.splashpic.SplashPicInfo;
import com.lenovo.calendar.util.HttpUtils2;
import com.lenovo.calendar.util.PrefUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashSyncTask {
    private Context context;

    public SplashSyncTask(Context context) {
        this.context = context;
    }

    /**
     * Does nothing until the time stored under preference_key_splash_12hrs_update is at least
     * AlarmManager.INTERVAL_HALF_DAY old, as judged by PrefUtils.isTimeRangeElapsed.
     */
    public void sync() {
        boolean result = PrefUtils.isTimeRangeElapsed(context,
                "preference_key_splash_12hrs_update", AlarmManager.INTERVAL_HALF_DAY);

        // Defaults to 0 when no earlier sync has stored an uptime, so the request then sends the
        // string "0".
        long uptime = 0;
        if (result) {
            uptime = PreferenceUtils.getLong(context,
                    "preferences_splash_uptime", 0l);

            Map<String, Object> nameValuePairs = new HashMap<String, Object>();
            nameValuePairs.put("uptime", String.valueOf(uptime));
            String url = "https://calendar.example/hopecard/recom/sync?";
            String jsonData = HttpUtils2.postUrlEncoded(nameValuePairs, url);
            // A null body leaves the half-day timestamp unchanged, so the next sync call tries
            // again; a body that fails to parse still records the timestamp.
            if (null != jsonData) {
                Log.i("sssssplash:AsycTask", "return from server:" + jsonData);
                SplashPicInfo responceArray[] = parseSplashResponse(jsonData);
                if (responceArray != null) {
                    Log.d("sssssplash:AsycTask",
                            "responceArray.length = " + responceArray.length);
                    for (int i = 0; i < responceArray.length; i++) {
                        SplashPicInfo responce = responceArray[i];
                        Log.d("sssssplash:AsycTask", "i = " + i + ",responce : "
                                + responce.toString());
                        // Status 0 removes the locally stored splash with that server id, a record
                        // saved during parsing; any other status starts a download.
                        if (responce.status == 0) {
                            // delete local splash pic related with this server
                            // "id"
                            SplashDbHelper dbhelper = SplashDbHelper
                                    .getInstance(context);
                            dbhelper.deleteSplash(responce.id);
                        } else {
                            SplashDownloader.download(context, responce);
                        }
                    }
                }
                PrefUtils.putLong(context,
                        "preference_key_splash_12hrs_update",
                        System.currentTimeMillis());
            }

            // Runs whether or not the request succeeded, so the cached preferences are refreshed
            // from the local store each time the half day has elapsed.
            updateCachedSplash();
        }
    }

    /**
     * Preferences are overwritten only when today's record points to an existing, readable,
     * non-empty file; otherwise the cached path, link and type stay as they were.
     */
    private void updateCachedSplash() {
        SplashDbHelper dbhelper = SplashDbHelper.getInstance(context);
        SplashPicInfo info = dbhelper.getTodaySplash();
        if (info == null) {
            Log.i("sssssplash:AsycTask", "today no splash, go on");
        } else {
            String path = info.splashPath;
            if (path != null) {
                Log.i("sssssplash:AsycTask", "splashPath = " + path);
                File file = new File(path);
                if (file.exists() && file.canRead() && file.length() > 0) {
                    PreferenceUtils.putString(context,
                            "preferences_splash_img_storage_path", path);
                    PreferenceUtils.putString(context,
                            "preferences_splash_img_link", info.recUrl);
                    PreferenceUtils.putInt(context,
                            "preferences_splash_type", info.recType);
                }
            }
        }
    }

    /**
     * Returns null for an empty body, for ret other than 0 or msg other than "ok", for inner
     * status 0, for a missing image-list, or on any exception; otherwise it returns one entry per
     * image-list element.
     */
    private SplashPicInfo[] parseSplashResponse(String data) {
        SplashPicInfo[] result = null;
        try {
            if (data != null && data.length() != 0) {
                JSONObject jsonoj = new JSONObject(data);
                String dataret = jsonoj.getString("data");
                int ret = jsonoj.getInt("ret");
                String msg = jsonoj.getString("msg");
                if ((ret == 0) && msg.equals("ok")) {
                    jsonoj = new JSONObject(dataret);
                    // The uptime is stored before the status check, so it is kept even when the
                    // server reports status 0 or a later entry fails to parse.
                    PreferenceUtils.putLong(context,
                            "preferences_splash_uptime",
                            jsonoj.getLong("uptime"));
                    int status = jsonoj.getInt("status");
                    if (status == 0) {
                        return null;
                    }
                    if (jsonoj.has("image-list")) {
                        JSONArray array = jsonoj.getJSONArray("image-list");
                        result = new SplashPicInfo[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject temp = (JSONObject) array.get(i);
                            // pushtime and expiretime keep only the text before their first space,
                            // so a value "D T" is stored as "D".
                            SplashPicInfo info = new SplashPicInfo(
                                    temp.getInt("id"),
                                    temp.getString("recimage"),
                                    temp.getInt("level"),
                                    temp.getString("recurl"),
                                    temp.getInt("status"),
                                    temp.getInt("rectype"),
                                    temp.getString("recid"),
                                    temp.getString("pushtime").split(" ")[0],
                                    temp.getString("expiretime").split(" ")[0],
                                    temp.getString("rectitle"));

                            SplashDbHelper dbhelper = SplashDbHelper
                                    .getInstance(context);
                            // Entries are saved as they are parsed, so those before a parse
                            // failure stay in the database although the method returns null.
                            dbhelper.saveSplash(info);
                            result[i] = info;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            result = null;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            result = null;
        }
        return result;
    }

}
