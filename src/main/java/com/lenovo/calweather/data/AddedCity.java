/*
 * Maps a saved city to rows of the AddedCity SQLite table and back. The static members own the
 * schema: createTable builds it, onUpgrade and clearTable rebuild it by dropping and recreating
 * it, and addProjectionMap fills a column-name map. An instance moves one row each way:
 * toContentValues gives the values to write, and the Cursor constructor reads the row the cursor
 * points at.
 */
package com.lenovo.calweather.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.HashMap;

public class AddedCity implements BaseColumns {
    public static final String TABLE_NAME = "AddedCity";
    /**
     * Filled in only by reading from a cursor, since there is no setter; an object made with the
     * no-argument constructor keeps 0.
     */
    private long mId;
    
    private String mCityServerId;
    
    private String mCityName;
    
    private String mCityNameLanguage;
    
    public static final int TYPE_LOCALITY_CITY = 0;
    public static final int TYPE_DEFAULT_CITY = 1;
    public static final int TYPE_USUAL_CITY = 2;
    
    private int mType;
    
    private boolean mIsLocation;
    
    private int mTimeZone;
    
    public static final String SERVER_ID = "serverId";
    public static final String CITY_NAME = "cityName";
    public static final String CITY_NAME_LANGUAGE = "cityNameLanguage";
    public static final String TYPE = "type";
    public static final String IS_LOCATION = "isLocation";
    public static final String TIME_ZONE = "timeZone";
      
    public static final String DEFAULT_SORT_ORDER = _ID + " ASC"; 
    
    /**
     * _ID is an INTEGER PRIMARY KEY, so SQLite assigns it when a row is inserted without one,
     * which is how rows from toContentValues get their key.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
    + _ID + " INTEGER PRIMARY KEY,"
    + SERVER_ID + " TEXT,"
    + CITY_NAME + " TEXT,"
    + CITY_NAME_LANGUAGE + " TEXT,"
    + TYPE + " INTEGER,"
    + IS_LOCATION + " INTEGER,"
    + TIME_ZONE + " INTEGER" + ");";
    
    public static void createTable(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE);
    }
    
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Only an upgrade from version 1 rebuilds the table, discarding its rows; from any other
        // old version the table is left as it is.
        if (oldVersion == 1) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            createTable(db);
        }
    }
    
    public static void clearTable(SQLiteDatabase db){
        // Dropping and recreating removes every row and resets the table to the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        createTable(db);
    }
    
    public static void addProjectionMap(HashMap<String, String> projectionMa){
        // Each column maps to itself, so looking up any of these names returns the same name.
        projectionMa.put(_ID, _ID);
        projectionMa.put(SERVER_ID, SERVER_ID);
        projectionMa.put(CITY_NAME, CITY_NAME);
        projectionMa.put(CITY_NAME_LANGUAGE, CITY_NAME_LANGUAGE);
        projectionMa.put(TYPE, TYPE);
        projectionMa.put(IS_LOCATION, IS_LOCATION);
        projectionMa.put(TIME_ZONE, TIME_ZONE);
    }
    
    public int getmTimeZone() {
        return mTimeZone;
    }

    public void setmTimeZone(int mTimeZone) {
        this.mTimeZone = mTimeZone;
    }

    public long getmId() {
        return mId;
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

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public boolean ismIsLocation() {
        return mIsLocation;
    }

    public void setmIsLocation(boolean mIsLocation) {
        this.mIsLocation = mIsLocation;
    }
    
    public ContentValues toContentValues() {
        // _ID is left out so the database picks the key; the boolean is written as 1 or 0 because
        // SQLite has no boolean column type.
        ContentValues v = new ContentValues();
        v.put(SERVER_ID, this.mCityServerId);
        v.put(CITY_NAME, this.mCityName);
        v.put(CITY_NAME_LANGUAGE, this.mCityNameLanguage);
        v.put(TYPE, this.mType);
        v.put(IS_LOCATION, this.mIsLocation ? 1 : 0);
        v.put(TIME_ZONE, this.mTimeZone);
        return v;
    }

    private void restore(Cursor c) {
        mId = c.getLong(c.getColumnIndex(_ID));
        mCityServerId = c.getString(c.getColumnIndex(SERVER_ID));
        mCityName = c.getString(c.getColumnIndex(CITY_NAME));
        mCityNameLanguage = c.getString(c.getColumnIndex(CITY_NAME_LANGUAGE));
        mType = c.getInt(c.getColumnIndex(TYPE));
        // Only a stored 1 reads back as true; 0 or any other integer reads back as false.
        mIsLocation = (c.getInt(c.getColumnIndex(IS_LOCATION)) == 1);
        mTimeZone = c.getInt(c.getColumnIndex(TIME_ZONE));
    }
    
    public AddedCity(Cursor c) {
        // The cursor must already be on a row and carry all seven columns.
        restore(c);
    }
    
    public AddedCity(){
        
    }

}
