package com.lenovo.calendar.birthday;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * The birthday-screen ads kept in BirthdayAdvProvider: one row per ad (uuid = the server's id),
 * the show window in data1 as "start,end".
 */
public class BirthdayAdvService {
    private static BirthdayAdvService sInstance;
    private final Context context;

    private BirthdayAdvService(Context context) {
        this.context = context;
    }

    public static synchronized BirthdayAdvService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BirthdayAdvService(context.getApplicationContext());
        }
        return sInstance;
    }

    public void save(int id, String title, String imageUrl, long startTime, String linkUrl, int type, long endTime) {
        ContentValues values = new ContentValues();
        values.put("uuid", String.valueOf(id));
        values.put("name", title);
        values.put("image", imageUrl);
        values.put("link", linkUrl);
        values.put("slot", type);
        values.put("status", 1);
        values.put("data1", startTime + "," + endTime);
        String[] args = {String.valueOf(id)};
        if (context.getContentResolver().update(BirthdayAdvProvider.CONTENT_URI, values, "uuid=?", args) == 0) {
            context.getContentResolver().insert(BirthdayAdvProvider.CONTENT_URI, values);
        }
    }

    /** The ads whose window holds now, by slot. */
    public Map<Integer, BirthdayAdvItem> getAdvItems() {
        Map<Integer, BirthdayAdvItem> items = new HashMap<Integer, BirthdayAdvItem>();
        Cursor c = context.getContentResolver().query(BirthdayAdvProvider.CONTENT_URI,
                new String[] {"uuid", "name", "image", "link", "slot", "data1"}, null, null, null);
        if (c == null) {
            return items;
        }
        long now = System.currentTimeMillis();
        while (c.moveToNext()) {
            String[] window = c.getString(5).split(",");
            long start = Long.parseLong(window[0]);
            long end = Long.parseLong(window[1]);
            if (start <= now && now <= end) {
                items.put(c.getInt(4), new BirthdayAdvItem(Integer.parseInt(c.getString(0)), c.getString(1),
                        c.getString(2), c.getString(3), start, end, c.getInt(4)));
            }
        }
        c.close();
        return items;
    }
}
