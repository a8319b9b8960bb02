/*
 * Defines the SQLite table Location, whose rows hold integer Lac and Cid values, a latitude and
 * longitude, App_Mac and Area text, a Freq integer and an AdCode text. The class cannot be
 * instantiated. It offers only column-name constants and static helpers that create, drop and
 * recreate, or alter the table.
 */
package com.lenovo.calweather.data;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class Habit implements BaseColumns {

    /* This class cannot be instantiated */
    private Habit() {

    }

    public static final String LAC = "Lac";
    public static final String CID = "Cid";
    public static final String LATITUD = "Latitud";
    public static final String LONGITUD = "Longitude";
    public static final String APP_MAC = "App_Mac";
    public static final String AREA = "Area";
    public static final String FREQ = "Freq";
    public static final String DISTRICT = "District";
    public static final String ADCODE = "AdCode";

    public static final String LOCATION_TABLE_NAME = "Location";

    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    /**
     * There is no IF NOT EXISTS, so this statement fails on an existing table. clearTable drops
     * the table before recreating it for that reason.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE " + Habit.LOCATION_TABLE_NAME + " (" +
                    Habit._ID + " INTEGER PRIMARY KEY," +
                    Habit.LAC + " INTEGER," +
                    Habit.CID + " INTEGER," +
                    Habit.LATITUD + " DOUBLE," +
                    Habit.LONGITUD + " DOUBLE," +
                    Habit.APP_MAC + " TEXT," +
                    Habit.AREA + " TEXT," +
                    Habit.FREQ + " INTEGER," +
                    Habit.ADCODE + " TEXT" +
                    ");";
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    public static void clearTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Habit.LOCATION_TABLE_NAME);
        Habit.createTable(db);
    }

    /**
     * Adds an AdCode TEXT column with ALTER TABLE. The table and column names are written
     * literally and match LOCATION_TABLE_NAME and ADCODE.
     */
    public static void upgrageToVersion2(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Location ADD AdCode TEXT;");
    }

}
