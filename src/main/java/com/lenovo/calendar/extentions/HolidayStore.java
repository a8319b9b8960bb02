/*
 * Keeps one holiday rule string per year in the holidays table through HolidayDbHelper.
 * loadHolidays reads the rules whose status is 1 into a map keyed by year. saveHoliday uses that
 * map to choose between inserting a new row and updating the row for that year. Each method opens
 * and closes its own database handle.
 */
package com.lenovo.calendar.extentions;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Map;

public class HolidayStore {
    private HolidayDbHelper dbHelper;

    public HolidayStore(Context context) {
        dbHelper = new HolidayDbHelper(context);
    }

    /**
     * Returns only rows with status 1, keyed by year; if a year appears twice, the row read later
     * wins. On a query error the stack trace is printed and the rows gathered so far are returned,
     * which may be an empty map.
     */
    public Map<Integer, String> loadHolidays() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        Map<Integer, String> data = new HashMap<Integer, String>();
        try {
            String sql = "select year, rule from holidays where status=1";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                data.put(cursor.getInt(0), cursor.getString(1));
            }
            return data;
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return data;
    }

    /**
     * A year counts as existing only if loadHolidays returned a rule for it; such a year goes to
     * updateHoliday, which overwrites both status and rule.
     */
    public void saveHoliday(int year, int status, String rule) {
        Map<Integer, String> datas = loadHolidays();
        String temp = datas.get(year);
        if (temp != null) {
            updateHoliday(year, status, rule);
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "insert into holidays(year, rule, status) values(?,?,?)";
            Object[] args = new Object[] { year, rule, status };
            db.execSQL(sql, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    private void updateHoliday(int year, int status, String rule) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "update holidays set status=?, rule=? where year=?";
            Object[] args = new Object[] { status, rule, year };
            db.execSQL(sql, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

}
