/*
 * Defines a SQLite table of preset cities and fills it from the bundled presetCity.txt asset when
 * the table is created. It also maps one row between a Cursor, the object's fields and
 * ContentValues. createTable runs the CREATE statement, then reads the asset and inserts one row
 * per line, each with language "zh-cn" and time zone 8. clearTable drops the table and calls
 * createTable, so dropping always reloads the asset rows. addProjectionMap adds each column under
 * its own name to a caller's projection map.
 */
package com.lenovo.calweather.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/***
 * Table of preset cities, filled from the presetCity.txt asset.
 */
public class PresetCity implements BaseColumns {

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

    /**
     * Table name.
     */
    public static final String TABLE_NAME = "PresetCity";

    /***
     * Id from server
     */
    public static final String SERVER_ID = "serverId";

    /***
     * City name
     */
    public static final String CITY_NAME = "cityName";

    /***
     * City Name Language
     */
    public static final String CITY_NAME_LANGUAGE = "cityNameLanguage";

    /***
     * Time zone
     */
    public static final String TIME_ZONE = "timeZone";

    /**
     * SQL statement to create a database table.
     */
    private final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
            + " (" + _ID + " INTEGER PRIMARY KEY," + SERVER_ID +" TEXT,"+ CITY_NAME + " TEXT,"
            + CITY_NAME_LANGUAGE + " TEXT," + TIME_ZONE + " INTEGER" + ");";

    // Local var
    private long mId;
    private String mCityServerId; // city id from server
    private String mCityName;
    private String mCityNameLanguage; // locale like: zh-cn
    /**
     * Kept in an INTEGER column; every row that createTable inserts holds 8 here.
     */
    private int mTimeZone;

    /**
     * create table
     */
    public static void createTable(Context context, SQLiteDatabase db) {
        // The table is created before the asset is read, so an asset that cannot be opened or read
        // still leaves an empty table.
        db.execSQL(CREATE_TABLE);
        InputStream stream = null;
        AssetManager manager = context.getAssets();
        try {
            // Opening can throw IOException, which is caught below; rows inserted before the
            // failure stay in the table.
            stream = manager.open("presetCity.txt");
            String presetCitys = readTextFile(stream);
            // Splitting on "\n" drops trailing empty strings, so a final newline adds no row. Each
            // remaining line must hold at least 9 characters, or substring(0, 9) throws
            // StringIndexOutOfBoundsException, which this method does not catch.
            String[] cityLists = presetCitys.split("\n");
            int length = cityLists.length;
            for(int i=0;i<length;i++){
                // each line: 9-character server id followed by the city name
                String serverId = cityLists[i].substring(0, 9);
                // Everything after the first 9 characters is the name, and trim removes
                // surrounding spaces and a trailing "\r" from CRLF files. For example, "ABCDEFGHI
                // Name" gives id "ABCDEFGHI" and name "Name".
                String cityName = cityLists[i].substring(9).trim();
                ContentValues values = new ContentValues();
                values.put(SERVER_ID, serverId);
                values.put(CITY_NAME, cityName);
                // Language and time zone are fixed for every preset row and are not read from the
                // asset.
                values.put(CITY_NAME_LANGUAGE, "zh-cn");
                values.put(TIME_ZONE, 8);
                // SQLiteDatabase.insert returns -1 on a failed row instead of throwing, and that
                // result is ignored, so the loop goes on with the next line.
                db.insert(TABLE_NAME, null, values);
            }
        } catch (IOException e) {
            // The exception is only printed and the method returns normally.
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Reads the whole stream into memory and decodes it as one string. The buffer is sized by
     * available(), and the loop keeps reading until read returns -1. An IOException is swallowed,
     * and whatever was read up to that point is returned.
     */
    private static String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[];
        try {
            buf = new byte[inputStream.available()];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
        }
        // ByteArrayOutputStream.toString() decodes the bytes with the platform's default charset.
        return outputStream.toString();
    }

    
    /**
     * Drops the table and creates it again.
     */
    public static void clearTable(Context mContext, SQLiteDatabase db) {
        // Every row, including any inserted after creation, is discarded, and createTable then
        // reinserts only the asset content.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        createTable(mContext, db);
    }

    /**
     * Each column maps to itself, so names pass through unchanged. The caller's map is modified in
     * place, and existing entries with the same keys are overwritten.
     */
    public static void addProjectionMap(HashMap<String, String> projectionMa) {
        projectionMa.put(_ID, _ID);
        projectionMa.put(SERVER_ID, SERVER_ID);
        projectionMa.put(CITY_NAME, CITY_NAME);
        projectionMa.put(CITY_NAME_LANGUAGE, CITY_NAME_LANGUAGE);
        projectionMa.put(TIME_ZONE, TIME_ZONE);
    }

    /**
     * There is no setter, so this is 0 unless the object was built from a Cursor.
     */
    public long getmId() {
        return mId;
    }

    public int getmTimeZone() {
        return mTimeZone;
    }

    public void setmTimeZone(int mTimeZone) {
        this.mTimeZone = mTimeZone;
    }

    public String getmCityServerId() {
        return mCityServerId;
    }

    public void setmCityServerId(String mCityServerId) {
        this.mCityServerId = mCityServerId;
    }

    public String getmCityName() {
        return mCityName;
    }

    public void setmCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    public String getmCityNameLanguage() {
        return mCityNameLanguage;
    }

    public void setmCityNameLanguage(String mCityNameLanguage) {
        this.mCityNameLanguage = mCityNameLanguage;
    }

    /***
     * Convert to ContentValues
     */
    public ContentValues toContentValues() {
        // _ID is left out so that an insert lets SQLite assign the INTEGER PRIMARY KEY.
        ContentValues values = new ContentValues();
        values.put(SERVER_ID, mCityServerId);
        values.put(CITY_NAME, mCityName);
        values.put(CITY_NAME_LANGUAGE, mCityNameLanguage);
        values.put(TIME_ZONE, mTimeZone);
        return values;
    }

    /**
     * Restore from the cursor
     */
    private void restore(Cursor cursor) {
        // Columns are looked up by name, so their order in the cursor does not matter. The cursor
        // must already be positioned on a row and include all five columns.
        mId = cursor.getLong(cursor.getColumnIndex(_ID));
        mCityServerId = cursor.getString(cursor.getColumnIndex(SERVER_ID));
        mCityName = cursor.getString(cursor.getColumnIndex(CITY_NAME));
        mCityNameLanguage = cursor.getString(cursor
                .getColumnIndex(CITY_NAME_LANGUAGE));
        mTimeZone = cursor.getInt(cursor.getColumnIndex(TIME_ZONE));
    }

    public PresetCity(Cursor cursor) {
        this.restore(cursor);
    }

    /**
     * Strings start as null and numbers as 0 until the setters are called, and toContentValues
     * writes those values as they are.
     */
    public PresetCity() {

    }

}
