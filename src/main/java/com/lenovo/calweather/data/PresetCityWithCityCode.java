/*
 * Defines a second preset-city table that adds a cityCode column, filled from the bundled
 * adcodetoserverid.json asset. createTable creates the table, joins the asset's lines into one
 * string and parses it with Gson into PresetCityBean. It then inserts one row per city with
 * language "zh-cn" and time zone 8. clearTable drops the table and calls createTable, so the JSON
 * rows are always reloaded. The Cursor constructor, toContentValues and addProjectionMap cover
 * _ID, server id, name, language and time zone, but not cityCode.
 */
package com.lenovo.calweather.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class PresetCityWithCityCode implements BaseColumns {
    public static final String TABLE_NAME = "PresetCityWithCityCode";

    
    public static final String CITY_CODE = "cityCode";
    
    public static final String CITY_NAME = "cityName";
    
    public static final String SERVER_ID = "serverId";
    
    public static final String CITY_NAME_LANGUAGE = "cityNameLanguage";
    
    public static final String TIME_ZONE = "timeZone";
    
    public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
    
    /**
     * cityCode is the only column beyond those of the PresetCity table. In this class it is
     * written only by createTable.
     */
    private final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
            + " (" + _ID + " INTEGER PRIMARY KEY," + SERVER_ID +" TEXT,"+ CITY_NAME + " TEXT,"+CITY_CODE +" TEXT,"
            + CITY_NAME_LANGUAGE + " TEXT," + TIME_ZONE + " INTEGER" + ");";

    private String mCityServerId; // city id from server
    private String mCityName;
    private String mCityNameLanguage; // locale like: zh-cn
    private int mTimeZone;
    private long mId;
    
    public static void createTable(Context context, SQLiteDatabase db) {
        // The CREATE runs first, so a read failure below still leaves the table, empty.
        db.execSQL(CREATE_TABLE);
        AssetManager manager = context.getAssets();
        StringBuilder builder = new StringBuilder();
        BufferedReader bf = null;
        String line;
        try {
            bf = new BufferedReader(new InputStreamReader(
                    manager.open("adcodetoserverid.json")));
            // readLine strips line terminators and nothing is appended in their place, so lines
            // are joined directly. JSON allows this because whitespace between tokens is optional.
            while ((line = bf.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // bf stays null when the asset cannot be opened, so close is attempted only on a
            // reader that exists.
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        Gson gson = new Gson();
        // If the asset could not be read, the builder is empty and Gson returns null for empty
        // input, which the check below handles. Malformed JSON makes Gson throw, and that
        // exception is not caught here.
        PresetCityBean presetCities = gson.fromJson(builder.toString(),
                PresetCityBean.class);
        if (presetCities != null) {
            for (PresetCityBean.CityBean city : presetCities.getCitys()) {
                ContentValues values = new ContentValues();
                // areaid, name and adcode of each entry go to the server id, name and city code
                // columns.
                values.put(SERVER_ID, city.areaid);
                values.put(CITY_NAME,city.name);
                values.put(CITY_CODE, city.adcode);
                values.put(CITY_NAME_LANGUAGE, "zh-cn");
                values.put(TIME_ZONE, 8);
                db.insert(TABLE_NAME, null, values);
            }
        }
    }
    
    /**
     * CITY_CODE is not added, so the map holds five entries, the same as PresetCity's.
     */
    public static void addProjectionMap(HashMap<String, String> projectionMa) {
        projectionMa.put(_ID, _ID);
        projectionMa.put(SERVER_ID, SERVER_ID);
        projectionMa.put(CITY_NAME, CITY_NAME);
        projectionMa.put(CITY_NAME_LANGUAGE, CITY_NAME_LANGUAGE);
        projectionMa.put(TIME_ZONE, TIME_ZONE);
    }
    
    /**
     * There is no setter; this is 0 unless restore filled it from a Cursor.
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

    /**
     * Neither _ID nor the city code is written. An insert gets a new key from SQLite and leaves
     * cityCode null.
     */
    public ContentValues toContentValues() {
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
        // cityCode is not read. The cursor must be positioned on a row and include the five
        // columns used here.
        mId = cursor.getLong(cursor.getColumnIndex(_ID));
        mCityServerId = cursor.getString(cursor.getColumnIndex(SERVER_ID));
        mCityName = cursor.getString(cursor.getColumnIndex(CITY_NAME));
        mCityNameLanguage = cursor.getString(cursor
                .getColumnIndex(CITY_NAME_LANGUAGE));
        mTimeZone = cursor.getInt(cursor.getColumnIndex(TIME_ZONE));
    }

    public PresetCityWithCityCode(Cursor cursor) {
        this.restore(cursor);
    }

    public PresetCityWithCityCode() {

    }
    
    /**
     * Dropping and recreating reloads all rows from the JSON asset and discards any other rows.
     */
    public static void clearTable(Context mContext, SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        createTable(mContext, db);
    }
    
}
