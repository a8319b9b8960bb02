package com.lenovo.calendar.extentions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The holiday table of HolidayStore: one rule per year, loaded while its status is 1.
 */
public class HolidayDbHelper extends SQLiteOpenHelper {

    public HolidayDbHelper(Context context) {
        super(context, "holidays.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS holidays (year INTEGER, rule TEXT, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
