package com.lenovo.calendar.common.backup;

import android.content.Context;
import android.database.Cursor;

import com.lenovo.calendar.provider.CalendarProviderContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a copy of the app's events (every row of the provider's event path) as JSON in
 * files/backup/events.json, made before duplicate events are checked.
 */
public class BackupHelper {
    private static File backupFile(Context context) {
        return new File(new File(context.getFilesDir(), "backup"), "events.json");
    }

    public static boolean isBackedUp(Context context) {
        return backupFile(context).exists();
    }

    /**
     * @param overwrite replace an existing copy
     * @return whether a copy was written
     */
    public boolean backup(Context context, boolean overwrite) {
        File file = backupFile(context);
        if (file.exists() && !overwrite) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(CalendarProviderContract.CalendarUris.CONTENT_URI,
                null, null, null, null);
        if (cursor == null) {
            return false;
        }
        JSONArray rows = new JSONArray();
        try {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.put(row);
            }
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(rows.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            cursor.close();
        }
    }
}
