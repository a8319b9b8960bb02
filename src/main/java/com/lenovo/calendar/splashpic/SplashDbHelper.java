package com.lenovo.calendar.splashpic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The splash pictures the server announced, one row per server id. Push and expiry times are
 * "yyyy-MM-dd" dates, so they compare as text.
 */
public class SplashDbHelper extends SQLiteOpenHelper {
    private static SplashDbHelper instance;

    private SplashDbHelper(Context context) {
        super(context, "splash.db", null, 1);
    }

    public static synchronized SplashDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SplashDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE splash (id INTEGER PRIMARY KEY, recimage TEXT, level INTEGER,"
                + " recurl TEXT, status INTEGER, rectype INTEGER, recid TEXT, pushtime TEXT,"
                + " expiretime TEXT, rectitle TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts or replaces the row of info.id; a row's stored path stays when info has none. */
    public void saveSplash(SplashPicInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.id);
        values.put("recimage", info.recImage);
        values.put("level", info.level);
        values.put("recurl", info.recUrl);
        values.put("status", info.status);
        values.put("rectype", info.recType);
        values.put("recid", info.recId);
        values.put("pushtime", info.pushTime);
        values.put("expiretime", info.expireTime);
        values.put("rectitle", info.recTitle);
        SQLiteDatabase db = getWritableDatabase();
        if (info.splashPath != null) {
            values.put("path", info.splashPath);
        } else if (db.update("splash", values, "id=?", new String[] { String.valueOf(info.id) }) > 0) {
            return;
        }
        db.insertWithOnConflict("splash", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteSplash(int id) {
        getWritableDatabase().delete("splash", "id=?", new String[] { String.valueOf(id) });
    }

    /** The downloaded picture of the highest level whose push..expiry range holds today, or null. */
    public SplashPicInfo getTodaySplash() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Cursor c = getReadableDatabase().query("splash", null,
                "pushtime<=? AND expiretime>=? AND path IS NOT NULL",
                new String[] { today, today }, null, null, "level DESC", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            SplashPicInfo info = new SplashPicInfo(c.getInt(0), c.getString(1), c.getInt(2),
                    c.getString(3), c.getInt(4), c.getInt(5), c.getString(6), c.getString(7),
                    c.getString(8), c.getString(9));
            info.splashPath = c.getString(10);
            return info;
        } finally {
            c.close();
        }
    }
}
