/*
 * Keeps a fixed list of cities in the SQLite table HotCity and maps its rows to objects.
 * createTable both builds the table and seeds it with 32 preset rows. Because of that, clearTable,
 * which drops and recreates the table, restores the seed list rather than leaving the table empty.
 * An instance carries one row: it is filled by the setters or the Cursor constructor, and
 * toContentValues turns it back into column values. addProjectionMap adds the same column names to
 * a caller's map.
 */
package com.lenovo.calweather.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.HashMap;

/**
 * Implementing BaseColumns supplies the _ID column name, which is used as the INTEGER PRIMARY KEY.
 */
public class HotCity implements BaseColumns {

    public HotCity() {
    }

    public static final String TABLE_NAME = "HotCity";

    public static final String SERVER_ID = "serverId";
    public static final String CITY_NAME = "cityName";
    public static final String CITY_NAME_LANGUAGE = "cityNameLanguage";
    public static final String TIME_ZONE = "timeZone";

    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    /**
     * mId is assigned only in restore and is never written by toContentValues.
     */
    private long mId;
    private String mCityServerId;
    private String mCityName;
    private String mCityNameLanguage;
    /**
     * Stored in the TIME_ZONE INTEGER column. Every seeded row holds 8.
     */
    private int mTimeZone;

    public int getmTimeZone() {
        return mTimeZone;
    }

    public void setmTimeZone(int timeZone) {
        this.mTimeZone = timeZone;
    }

    /**
     * There is no IF NOT EXISTS, so this fails on an existing table. clearTable drops the table
     * first for that reason.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE " + HotCity.TABLE_NAME + " (" +
                    HotCity._ID + " INTEGER PRIMARY KEY," +
                    HotCity.SERVER_ID + " TEXT," +
                    HotCity.CITY_NAME + " TEXT," +
                    HotCity.CITY_NAME_LANGUAGE + " TEXT," +
                    HotCity.TIME_ZONE + " INTEGER" +
                    ");";

    /**
     * Creates the table, then inserts one row per entry of series, so after this call the table
     * holds exactly those 32 rows.
     */
    public static void createTable(Context mContext, SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);

        // Each entry is a pair of {serverId, cityName}. There are 32 entries, so a freshly created
        // table receives _id values 1 to 32 in this order.
        String[][] series = {{"101010100", "北京"}, {"101020100", "上海"}, {"101280101", "广州"},
                {"101280601", "深圳"}, {"101030100", "天津"}, {"101210101", "杭州"},
                {"101281601", "东莞"}, {"101210401", "宁波"}, {"101110101", "西安"},
                {"101270101", "成都"}, {"101040100", "重庆"}, {"101190101", "南京"},
                {"101190401", "苏州"}, {"101200101", "武汉"}, {"101230201", "厦门"},
                {"101230101", "福州"}, {"101290101", "昆明"}, {"101070101", "沈阳"},
                {"101060101", "长春"}, {"101070201", "大连"}, {"101120101", "济南"},
                {"101180101", "郑州"}, {"101250101", "长沙"}, {"101220101", "合肥"},
                {"101050101", "哈尔滨"}, {"101090101", "石家庄"}, {"101240101", "南昌"},
                {"101280800", "佛山"}, {"101280701", "珠海"}, {"101320101", "香港"},
                {"101330101", "澳门"}, {"101340101", "台北"}};

        ContentValues values;
        String serverId;
        String name;
        String language;
        int timeZone;
        // Every row gets the same language, "zh-cn", and time zone, 8. A new ContentValues is
        // built for each row so that no key carries over from one insert to the next.
        for (int i = 0; i < series.length; i++) {
            serverId = series[i][0];
            name = series[i][1];
            language = "zh-cn";
            timeZone = 8;
            values = new ContentValues();
            values.put(HotCity.SERVER_ID, serverId);
            values.put(HotCity.CITY_NAME, name);
            values.put(HotCity.CITY_NAME_LANGUAGE, language);
            values.put(HotCity.TIME_ZONE, timeZone);
            db.insert(HotCity.TABLE_NAME, null, values);
        }

    }

    /**
     * Drops the table if present and recreates it through createTable, which also re-inserts the
     * 32 seed rows. Any rows added or changed since then are lost.
     */
    public static void clearTable(Context mContext, SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + HotCity.TABLE_NAME);
        HotCity.createTable(mContext, db);
    }

    /**
     * Adds an identity entry for _id and for each of the four data columns, so looking up any of
     * these names returns that same name. HashMap.put replaces any entry already stored under the
     * same key.
     */
    public static void addProjectionMap(HashMap<String, String> projectionMap) {
        projectionMap.put(HotCity._ID, HotCity._ID);
        projectionMap.put(HotCity.SERVER_ID, HotCity.SERVER_ID);
        projectionMap.put(HotCity.CITY_NAME, HotCity.CITY_NAME);
        projectionMap.put(HotCity.CITY_NAME_LANGUAGE, HotCity.CITY_NAME_LANGUAGE);
        projectionMap.put(HotCity.TIME_ZONE, HotCity.TIME_ZONE);
    }

    public long getmId() {
        return mId;
    }

    public String getmCityServerId() {
        return mCityServerId;
    }

    public void setmCityServerId(String cityServerId) {
        mCityServerId = cityServerId;
    }

    public String getmCityName() {
        return mCityName;
    }

    public void setmCityName(String cityName) {
        mCityName = cityName;
    }

    public String getmCityNameLanguage() {
        return mCityNameLanguage;
    }

    public void setmCityNameLanguage(String cityNameLanguage) {
        mCityNameLanguage = cityNameLanguage;
    }

    /**
     * Leaves _ID out, so an insert gets a new id. mTimeZone is an int and is always written, as 0
     * if it was never set.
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
     * The cursor must be positioned on a row that includes all five columns, which are looked up
     * by name. A column missing from the query gives index -1, which cannot be read.
     */
    private void restore(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex(_ID));
        mCityServerId = cursor.getString(cursor.getColumnIndex(SERVER_ID));
        mCityName = cursor.getString(cursor.getColumnIndex(CITY_NAME));
        mCityNameLanguage = cursor.getString(cursor.getColumnIndex(CITY_NAME_LANGUAGE));
        mTimeZone = cursor.getInt(cursor.getColumnIndex(TIME_ZONE));

    }

    /**
     * Reads the cursor's current row without moving or closing the cursor.
     */
    public HotCity(Cursor cursor) {
        restore(cursor);

    }

}
