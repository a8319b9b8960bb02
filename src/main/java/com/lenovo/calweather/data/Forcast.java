/*
 * Maps a forecast record for a city (temperatures, day and night weather, wind, sun times and
 * several text values) between a plain Java object and the SQLite table Forcast. The static side
 * owns the schema: createTable runs CREATE_TABLE, and clearTable drops and recreates the table,
 * wiping every row. The instance side holds one row. It is filled either through the setters or by
 * the Cursor constructor, and toContentValues turns it back into column values for an insert or
 * update. The column-name constants tie these together, so a column added to one of CREATE_TABLE,
 * toContentValues and restore must also be added to the other two.
 */
package com.lenovo.calweather.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Implementing BaseColumns supplies the _ID column name, which is used as the table's INTEGER
 * PRIMARY KEY and read back into mId.
 */
public class Forcast implements BaseColumns {

    /**
     * Leaves every field at its Java default (0 or null) until the setters run. mId has no setter
     * and stays 0, so such an object carries no row id.
     */
    public Forcast() {
    }

    /**
     * Table name shared by CREATE_TABLE and the DROP statement in clearTable.
     */
    public static final String TABLE_NAME = "Forcast";

    /**
     * Each column-name constant is the key used in CREATE_TABLE, toContentValues and restore, so
     * its string must stay identical in all three places.
     */
    public static final String CITY_SERVER_ID = "cityServerId";
    public static final String FORCAST_LANGUAGE = "forcastLanguage";

    /**
     * These are Java longs and are declared LONG in the table. Under SQLite's type-affinity rules,
     * LONG gets NUMERIC affinity, which still stores whole numbers as integers.
     */
    public static final String EPOCH_DATE = "epochDate";
    public static final String PUBLISH_TIME = "publishTime";
    public static final String SUN_EPOCH_RISE = "sunEpochRise";
    public static final String SUN_EPOCH_SET = "sunEpochSet";

    /**
     * Temperatures are whole numbers in both the object and the INTEGER columns, so a fractional
     * reading must be rounded before it reaches the setter.
     */
    public static final String MAX_TEMPERATURE = "maxTemperature";
    public static final String MIN_TEMPERATURE = "minTemperature";
    public static final String MAX_REAL_FEEL_TEMPERATURE = "maxRealFeelTemperature";
    public static final String MIN_REAL_FEEL_TEMPERATURE = "minRealFeelTemperature";

    /**
     * Day and night each have an integer weather id plus text fields for weather, wind direction
     * and wind power. UV is stored as text as well.
     */
    public static final String WEATHER_ID_DAY = "weatherIdDay";
    public static final String WEATHER_ID_NIGHT = "weatherIdNight";
    public static final String WEATHER_DAY = "weatherDay";
    public static final String WEATHER_NIGHT = "weatherNight";
    public static final String WIND_DIRECTION_DAY = "windDirectionDay";
    public static final String WIND_POWER_DAY = "windPowerDay";
    public static final String WIND_DIRECTION_NIGHT = "windDirectionNight";
    public static final String WIND_POWER_NIGHT = "windPowerNight";
    public static final String UV_VALUE = "UVValue";

    /**
     * Further text columns, copied verbatim to and from the table without any parsing or
     * validation.
     */
    public static final String AIR_QUALITY_VALUE = "airQualityValue";
    public static final String SSD_VALUE = "ssdValue";
    public static final String XC_VALUE = "xcValue";
    public static final String CY_VALUE = "cyValue";
    public static final String GM_VALUE = "gmValue";
    public static final String YD_VALUE = "ydValue";
    public static final String DS_VALUE = "dsValue";
    public static final String LS_VALUE = "lsValue";
    public static final String LINK = "link";

    /**
     * ORDER BY clause that sorts rows ascending by their SQLite-assigned _id.
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    /**
     * Row id read from _ID in restore. toContentValues never writes it, so an insert lets SQLite
     * assign a new id.
     */
    private long mId;
    private String mCityServerId;
    private String mForcastLanguage;

    private long mEpochDate;
    private long mPublishTime;
    private long mSunEpochRise;
    private long mSunEpochSet;

    private int mMaxTemperature;
    private int mMinTemperature;
    private int mMaxRealFeelTemperature;
    private int mMinRealFeelTemperature;

    private int mWeatherIdDay;
    private int mWeatherIdNight;
    private String mWeatherDay;
    private String mWeatherNight;
    private String mWindDirectionDay;
    private String mWindPowerDay;
    private String mWindDirectionNight;
    private String mWindPowerNight;
    private String mUVValue;

    private String mAirQualityValue;
    private String mSsdValue;
    private String mXcValue;
    private String mCyValue;
    private String mGmValue;
    private String mYdValue;
    private String mDsValue;
    private String mLsValue;
    private String mLink;


    /**
     * The column names here must match the constants above. The statement has no IF NOT EXISTS, so
     * running it while the table exists makes execSQL throw, which is why clearTable drops the
     * table first. _ID declared INTEGER PRIMARY KEY aliases SQLite's rowid, so rows inserted
     * without it get an id automatically.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE " + Forcast.TABLE_NAME + " (" +
                    Forcast._ID + " INTEGER PRIMARY KEY," +
                    Forcast.CITY_SERVER_ID + " TEXT," +
                    Forcast.FORCAST_LANGUAGE + " TEXT," +
                    Forcast.EPOCH_DATE + " LONG," +
                    Forcast.PUBLISH_TIME + " LONG," +
                    Forcast.SUN_EPOCH_RISE + " LONG," +
                    Forcast.SUN_EPOCH_SET + " LONG," +

                    Forcast.MAX_TEMPERATURE + " INTEGER," +
                    Forcast.MIN_TEMPERATURE + " INTEGER," +
                    Forcast.MAX_REAL_FEEL_TEMPERATURE + " INTEGER," +
                    Forcast.MIN_REAL_FEEL_TEMPERATURE + " INTEGER," +

                    Forcast.WEATHER_ID_DAY + " INTEGER," +
                    Forcast.WEATHER_ID_NIGHT + " INTEGER," +
                    Forcast.WEATHER_DAY + " TEXT," +
                    Forcast.WEATHER_NIGHT + " TEXT," +
                    Forcast.WIND_DIRECTION_DAY + " TEXT," +
                    Forcast.WIND_POWER_DAY + " TEXT," +
                    Forcast.WIND_DIRECTION_NIGHT + " TEXT," +
                    Forcast.WIND_POWER_NIGHT + " TEXT," +
                    Forcast.UV_VALUE + " TEXT," +

                    Forcast.AIR_QUALITY_VALUE + " TEXT," +
                    Forcast.SSD_VALUE + " TEXT," +
                    Forcast.XC_VALUE + " TEXT," +
                    Forcast.CY_VALUE + " TEXT," +
                    Forcast.GM_VALUE + " TEXT," +
                    Forcast.YD_VALUE + " TEXT," +
                    Forcast.DS_VALUE + " TEXT," +
                    Forcast.LS_VALUE + " TEXT," +
                    Forcast.LINK + " TEXT" +
                    ");";

    /**
     * Creates the empty table. Call it only when the table does not exist yet, because
     * CREATE_TABLE fails on an existing one.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Drops the table if present and recreates it empty, discarding every stored forecast. The
     * drop must come before createTable, since CREATE_TABLE fails while the table exists.
     */
    public static void clearTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Forcast.TABLE_NAME);
        createTable(db);
    }



    /**
     * Short debug form that includes only the city id, the max and min temperatures and the air
     * quality value; all other fields are omitted.
     */
    @Override
    public String toString() {
        return "Forcast info: " +
                "CITY_SERVER_ID= " + mCityServerId + "," +
                "mMaxTemperature=" + mMaxTemperature + "," +
                "mMinTemperature" + mMinTemperature + "," +
                "mAirQualityValue=" + mAirQualityValue;
    }



    /**
     * Returns 0 unless the object was built from a Cursor, because restore is the only place mId
     * is assigned.
     */
    public long getmId() {
        return mId;
    }

    public String getmCityServerId() {
        return mCityServerId;
    }

    public void setmCityServerId(String cityServerId) {
        mCityServerId = cityServerId;
    }

    public String getmForcastLanguage() {
        return mForcastLanguage;
    }

    public void setmForcastLanguage(String forcastLanguage) {
        mForcastLanguage = forcastLanguage;
    }

    public long getmEpochDate() {
        return mEpochDate;
    }

    public void setmEpochDate(long epochDate) {
        this.mEpochDate = epochDate;
    }

    public long getmPublishTime() {
        return mPublishTime;
    }

    public void setmPublishTime(long publishTime) {
        this.mPublishTime = publishTime;
    }

    public long getmSunEpochRise() {
        return mSunEpochRise;
    }

    public void setmSunEpochRise(long sunEpochRise) {
        this.mSunEpochRise = sunEpochRise;
    }

    public long getmSunEpochSet() {
        return mSunEpochSet;
    }

    public void setmSunEpochSet(long sunEpochSet) {
        this.mSunEpochSet = sunEpochSet;
    }

    public int getmMaxTemperature() {
        return mMaxTemperature;
    }

    public void setmMaxTemperature(int maxTemperature) {
        this.mMaxTemperature = maxTemperature;
    }

    public int getmMinTemperature() {
        return mMinTemperature;
    }

    public void setmMinTemperature(int minTemperature) {
        this.mMinTemperature = minTemperature;
    }

    public int getmMaxRealFeelTemperature() {
        return mMaxRealFeelTemperature;
    }

    public void setmMaxRealFeelTemperature(int maxRealFeelTemperature) {
        this.mMaxRealFeelTemperature = maxRealFeelTemperature;
    }

    public int getmMinRealFeelTemperature() {
        return mMinRealFeelTemperature;
    }

    public void setmMinRealFeelTemperature(int minRealFeelTemperature) {
        this.mMinRealFeelTemperature = minRealFeelTemperature;
    }

    public int getmWeatherIdDay() {
        return mWeatherIdDay;
    }

    public void setmWeatherIdDay(int weatherIdDay) {
        this.mWeatherIdDay = weatherIdDay;
    }

    public int getmWeatherIdNight() {
        return mWeatherIdNight;
    }

    public void setmWeatherIdNight(int weatherIdNight) {
        this.mWeatherIdNight = weatherIdNight;
    }

    public String getmWeatherDay() {
        return mWeatherDay;
    }

    public void setmWeatherDay(String weatherDay) {
        this.mWeatherDay = weatherDay;
    }

    public String getmWeatherNight() {
        return mWeatherNight;
    }

    public void setmWeatherNight(String weatherNight) {
        this.mWeatherNight = weatherNight;
    }

    public String getmWindDirectionDay() {
        return mWindDirectionDay;
    }

    public void setmWindDirectionDay(String windDirectionDay) {
        this.mWindDirectionDay = windDirectionDay;
    }

    public String getmWindPowerDay() {
        return mWindPowerDay;
    }

    public void setmWindPowerDay(String windPowerDay) {
        this.mWindPowerDay = windPowerDay;
    }

    public String getmWindDirectionNight() {
        return mWindDirectionNight;
    }

    public void setmWindDirectionNight(String windDirectionNight) {
        this.mWindDirectionNight = windDirectionNight;
    }

    public String getmWindPowerNight() {
        return mWindPowerNight;
    }

    public void setmWindPowerNight(String windPowerNight) {
        this.mWindPowerNight = windPowerNight;
    }

    public String getmUVValue() {
        return mUVValue;
    }

    public void setmUVValue(String UVValue) {
        this.mUVValue = UVValue;
    }

    public String getmAirQualityValue() {
        return mAirQualityValue;
    }

    public void setmAirQualityValue(String airQualityValue) {
        this.mAirQualityValue = airQualityValue;
    }

    public String getmSsdValue() {
        return mSsdValue;
    }

    public void setmSsdValue(String ssdValue) {
        this.mSsdValue = ssdValue;
    }

    public String getmXcValue() {
        return mXcValue;
    }

    public void setmXcValue(String xcValue) {
        this.mXcValue = xcValue;
    }

    public String getmCyValue() {
        return mCyValue;
    }

    public void setmCyValue(String cyValue) {
        this.mCyValue = cyValue;
    }

    public String getmGmValue() {
        return mGmValue;
    }

    public void setmGmValue(String gmValue) {
        this.mGmValue = gmValue;
    }

    public String getmYdValue() {
        return mYdValue;
    }

    public void setmYdValue(String ydValue) {
        this.mYdValue = ydValue;
    }

    public String getmDsValue() {
        return mDsValue;
    }

    public void setmDsValue(String dsValue) {
        this.mDsValue = dsValue;
    }

    public String getmLsValue() {
        return mLsValue;
    }

    public void setmLsValue(String lsValue) {
        this.mLsValue = lsValue;
    }

    public String getmLink() {
        return mLink;
    }

    public void setmLink(String link) {
        this.mLink = link;
    }

    /**
     * Builds an insert or update value set from the current fields, keyed by the column constants.
     * _ID is left out, so an insert gets a new SQLite-assigned id and an update keeps the row's
     * existing id. Null String fields are put as SQL NULL. The int and long fields are always
     * present, so a temperature that was never set is written as 0, not NULL.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(CITY_SERVER_ID, mCityServerId);
        values.put(FORCAST_LANGUAGE, mForcastLanguage);

        // The typed put overloads box these longs and the ints below, so the columns receive
        // numeric values rather than text.
        values.put(EPOCH_DATE, mEpochDate);
        values.put(PUBLISH_TIME, mPublishTime);
        values.put(SUN_EPOCH_RISE, mSunEpochRise);
        values.put(SUN_EPOCH_SET, mSunEpochSet);

        values.put(MAX_TEMPERATURE, mMaxTemperature);
        values.put(MIN_TEMPERATURE, mMinTemperature);
        values.put(MAX_REAL_FEEL_TEMPERATURE, mMaxRealFeelTemperature);
        values.put(MIN_REAL_FEEL_TEMPERATURE, mMinRealFeelTemperature);

        values.put(WEATHER_ID_DAY, mWeatherIdDay);
        values.put(WEATHER_ID_NIGHT, mWeatherIdNight);
        values.put(WEATHER_DAY, mWeatherDay);
        values.put(WEATHER_NIGHT, mWeatherNight);
        values.put(WIND_DIRECTION_DAY, mWindDirectionDay);
        values.put(WIND_POWER_DAY, mWindPowerDay);
        values.put(WIND_DIRECTION_NIGHT, mWindDirectionNight);
        values.put(WIND_POWER_NIGHT, mWindPowerNight);
        values.put(UV_VALUE, mUVValue);

        values.put(AIR_QUALITY_VALUE, mAirQualityValue);
        values.put(SSD_VALUE, mSsdValue);
        values.put(XC_VALUE, mXcValue);
        values.put(CY_VALUE, mCyValue);
        values.put(GM_VALUE, mGmValue);
        values.put(YD_VALUE, mYdValue);
        values.put(DS_VALUE, mDsValue);
        values.put(LS_VALUE, mLsValue);
        values.put(LINK, mLink);

        return values;
    }

    /**
     * Reads the cursor's current row into every field. The cursor must be positioned on a row and
     * must include every column named here, because getColumnIndex returns -1 for an absent column
     * and that index cannot be read. Columns are looked up by name, so the column order of the
     * query does not matter.
     */
    private void restore(Cursor cursor) {
        // mId is set only here, so only objects loaded from the table carry a row id.
        mId = cursor.getLong(cursor.getColumnIndex(_ID));
        mCityServerId = cursor.getString(cursor.getColumnIndex(CITY_SERVER_ID));
        mForcastLanguage = cursor.getString(cursor.getColumnIndex(FORCAST_LANGUAGE));

        mEpochDate = cursor.getLong(cursor.getColumnIndex(EPOCH_DATE));
        mPublishTime = cursor.getLong(cursor.getColumnIndex(PUBLISH_TIME));
        mSunEpochRise = cursor.getLong(cursor.getColumnIndex(SUN_EPOCH_RISE));
        mSunEpochSet = cursor.getLong(cursor.getColumnIndex(SUN_EPOCH_SET));

        mMaxTemperature = cursor.getInt(cursor.getColumnIndex(MAX_TEMPERATURE));
        mMinTemperature = cursor.getInt(cursor.getColumnIndex(MIN_TEMPERATURE));
        mMaxRealFeelTemperature = cursor.getInt(cursor.getColumnIndex(MAX_REAL_FEEL_TEMPERATURE));
        mMinRealFeelTemperature = cursor.getInt(cursor.getColumnIndex(MIN_REAL_FEEL_TEMPERATURE));

        mWeatherIdDay = cursor.getInt(cursor.getColumnIndex(WEATHER_ID_DAY));
        mWeatherIdNight = cursor.getInt(cursor.getColumnIndex(WEATHER_ID_NIGHT));
        mWeatherDay = cursor.getString(cursor.getColumnIndex(WEATHER_DAY));
        mWeatherNight = cursor.getString(cursor.getColumnIndex(WEATHER_NIGHT));
        mWindDirectionDay = cursor.getString(cursor.getColumnIndex(WIND_DIRECTION_DAY));
        mWindPowerDay = cursor.getString(cursor.getColumnIndex(WIND_POWER_DAY));
        mWindDirectionNight = cursor.getString(cursor.getColumnIndex(WIND_DIRECTION_NIGHT));
        mWindPowerNight = cursor.getString(cursor.getColumnIndex(WIND_POWER_NIGHT));
        mUVValue = cursor.getString(cursor.getColumnIndex(UV_VALUE));

        mAirQualityValue = cursor.getString(cursor.getColumnIndex(AIR_QUALITY_VALUE));
        mSsdValue = cursor.getString(cursor.getColumnIndex(SSD_VALUE));
        mXcValue = cursor.getString(cursor.getColumnIndex(XC_VALUE));
        mCyValue = cursor.getString(cursor.getColumnIndex(CY_VALUE));
        mGmValue = cursor.getString(cursor.getColumnIndex(GM_VALUE));
        mYdValue = cursor.getString(cursor.getColumnIndex(YD_VALUE));
        mDsValue = cursor.getString(cursor.getColumnIndex(DS_VALUE));
        mLsValue = cursor.getString(cursor.getColumnIndex(LS_VALUE));
        mLink = cursor.getString(cursor.getColumnIndex(LINK));

    }

    /**
     * Builds a forecast from the cursor's current row. restore only reads values, so the cursor is
     * neither moved nor closed, and the caller keeps iterating and closing it.
     */
    public Forcast(Cursor cursor) {
        restore(cursor);
    }

}
