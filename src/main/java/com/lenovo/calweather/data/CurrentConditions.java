/*
 * Stores the current weather for a city in the CurrentConditions SQLite table and rebuilds it from
 * query results. The static members own the schema and the projection map; toContentValues turns
 * an instance into a row to write, and the Cursor constructor reads one row back. Alarm and air
 * data are kept as raw JSON strings. The setters store that text, the row keeps it as TEXT, and
 * getmAlarmInfo and getmAirInfo parse it anew on every call into AlarmInfo objects and an AirInfo.
 */
package com.lenovo.calweather.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentConditions implements BaseColumns {
    public static final String TABLE_NAME = "CurrentConditions";
    private long mId;
    
    /**
     * City key stored as text; the schema puts no unique constraint on it, so nothing here stops
     * several rows for one city.
     */
    public static final String CITY_SERVER_ID = "cityServerId";
    private String mCityServerId;
    
    /**
     * The schema declares this column as LONG, which SQLite treats with numeric affinity, and
     * restore reads it back with getLong.
     */
    public static final String EPOCH_DATE = "epochDate";
    private long mEpochDate;
    
    public static final String TEMPERATURE = "Temperature";
    private int mTemperature;
    
    public static final String HUMIDITY = "Humidity";
    private int mHumidity;
    
    public static final String WIND_DIRECTION = "windDirection";
    private String mWindDirection;
    
    public static final String WIND_POWER = "windPower";
    private String mWindPower;
    
    public static final String WEATHER_ID = "weatherId";
    private int mWeatherID;
    
    public static final String WEATHER_NAME = "weatherName";
    private String mWeatherName;
    
    public static final String PRECIPITATION = "precipitation";
    private int mPrecipitation;
    
    public static final String ALARM_INFO = "alarmInfo";
    /**
     * Raw JSON text as given to setmAlarmInfo; it is parsed only when getmAlarmInfo is called.
     */
    private String mAlarmInfo;
    
    public static final String AIR_INFO = "airInfo";
    /**
     * Raw JSON text for the air reading, passed unparsed to AirInfo by getmAirInfo.
     */
    private String mAirInfo;
    
    public static final String DEFAULT_SORT_ORDER = _ID + " ASC"; 
    
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
    + _ID + " INTEGER PRIMARY KEY,"
    + CITY_SERVER_ID + " TEXT,"
    + EPOCH_DATE + " LONG,"
    + TEMPERATURE + " INTEGER,"
    + HUMIDITY + " INTEGER,"
    + WIND_DIRECTION + " TEXT,"
    + WIND_POWER + " TEXT,"
    + WEATHER_ID + " INTEGER,"
    + WEATHER_NAME + " TEXT,"
    + PRECIPITATION + " INTEGER,"
    + ALARM_INFO + " TEXT,"
    + AIR_INFO + " TEXT" + ");";
    
    public static void createTable(SQLiteDatabase db){
        db.execSQL(CREATE_TABLE);
    }
    
    public static void clearTable(SQLiteDatabase db){
        // Dropping and recreating loses all stored conditions and resets the table to the current
        // column set.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        createTable(db);
    }
    
    public static void addProjectionMap(HashMap<String, String> projectionMa){
        projectionMa.put(_ID, _ID);
        projectionMa.put(CITY_SERVER_ID, CITY_SERVER_ID);
        projectionMa.put(EPOCH_DATE, EPOCH_DATE);
        projectionMa.put(TEMPERATURE, TEMPERATURE);
        projectionMa.put(HUMIDITY, HUMIDITY);
        projectionMa.put(WIND_DIRECTION, WIND_DIRECTION);
        projectionMa.put(WIND_POWER, WIND_POWER);
        projectionMa.put(WEATHER_ID, WEATHER_ID);
        projectionMa.put(WEATHER_NAME, WEATHER_NAME);
        projectionMa.put(PRECIPITATION, PRECIPITATION);
        projectionMa.put(ALARM_INFO, ALARM_INFO);
        projectionMa.put(AIR_INFO, AIR_INFO);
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
    
    public long getmEpochDate() {
        return mEpochDate;
    }

    public void setmEpochDate(long mEpochDate) {
        this.mEpochDate = mEpochDate;
    }

    public int getmTemperature() {
        return mTemperature;
    }

    public void setmTemperature(int mTemperature) {
        this.mTemperature = mTemperature;
    }

    public int getmHumidity() {
        return mHumidity;
    }

    public void setmHumidity(int mHumidity) {
        this.mHumidity = mHumidity;
    }

    public String getmWindDirection() {
        return mWindDirection;
    }

    public void setmWindDirection(String mWindDirection) {
        this.mWindDirection = mWindDirection;
    }

    public String getmWindPower() {
        return mWindPower;
    }

    public void setmWindPower(String mWindPower) {
        this.mWindPower = mWindPower;
    }

    public int getmWeatherID() {
        return mWeatherID;
    }

    public void setmWeatherID(int mWeatherID) {
        this.mWeatherID = mWeatherID;
    }

    public String getmWeatherName() {
        return mWeatherName;
    }

    public void setmWeatherName(String mWeatherName) {
        this.mWeatherName = mWeatherName;
    }

    public int getmPrecipitation() {
        return mPrecipitation;
    }

    public void setmPrecipitation(int mPrecipitation) {
        this.mPrecipitation = mPrecipitation;
    }

    public List<AlarmInfo> getmAlarmInfo() {
        // Builds a fresh list on each call from the "w" array of the stored JSON, one AlarmInfo
        // per element. A null string or a missing "w" gives an empty list. A parse failure is only
        // printed, and the list keeps the entries added before it, so if the third element is not
        // a JSON object, the call returns the first two.
        List<AlarmInfo> alarmInfos = new ArrayList<AlarmInfo>();
        try {
            if (mAlarmInfo != null) {
                JSONObject alarmJSON = new JSONObject(mAlarmInfo);
                if (alarmJSON.has("w")) {
                    JSONArray valuesJSON = alarmJSON.getJSONArray("w");
                    for(int i = 0; i < valuesJSON.length(); i++){
                        alarmInfos.add(new AlarmInfo(valuesJSON.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alarmInfos;
    }

    public void setmAlarmInfo(String mAlarmInfo) {
        this.mAlarmInfo = mAlarmInfo;
    }

    public AirInfo getmAirInfo() {
        // Returns a new AirInfo each time, so changes to the returned object are not kept; a null
        // string yields an AirInfo with all values 0.
        return new AirInfo(mAirInfo);
    }
    
    public void setmAirInfo(String airInfo) {
        this.mAirInfo = airInfo;
    }
    
    
    public ContentValues toContentValues() {
        // _ID is omitted so the database assigns the key on insert; the alarm and air strings are
        // written exactly as stored, not re-serialized.
        ContentValues v = new ContentValues();
        v.put(CITY_SERVER_ID, this.mCityServerId);
        v.put(EPOCH_DATE, this.mEpochDate);
        v.put(TEMPERATURE, this.mTemperature);
        v.put(HUMIDITY, this.mHumidity);
        v.put(WIND_DIRECTION, this.mWindDirection);
        v.put(WIND_POWER, this.mWindPower);
        v.put(WEATHER_ID, this.mWeatherID);
        v.put(WEATHER_NAME, this.mWeatherName);
        v.put(PRECIPITATION, this.mPrecipitation);
        v.put(ALARM_INFO, this.mAlarmInfo);
        v.put(AIR_INFO, this.mAirInfo);
        return v;
    }

    private void restore(Cursor c) {
        mId = c.getLong(c.getColumnIndex(_ID));
        mCityServerId = c.getString(c.getColumnIndex(CITY_SERVER_ID));
        mEpochDate = c.getLong(c.getColumnIndex(EPOCH_DATE));
        mTemperature = c.getInt(c.getColumnIndex(TEMPERATURE));
        // Older tables may lack the detail columns
        if (c.getColumnIndex(HUMIDITY) != -1) {
            // Only HUMIDITY is checked, and the seven other detail columns are read along with it.
            // When it is absent, all eight fields keep 0 or null, so getmAlarmInfo returns an
            // empty list and getmAirInfo returns zeros.
            mHumidity = c.getInt(c.getColumnIndex(HUMIDITY));
            mWindDirection = c.getString(c.getColumnIndex(WIND_DIRECTION));
            mWindPower = c.getString(c.getColumnIndex(WIND_POWER));
            mWeatherID = c.getInt(c.getColumnIndex(WEATHER_ID));
            mWeatherName = c.getString(c.getColumnIndex(WEATHER_NAME));
            mPrecipitation = c.getInt(c.getColumnIndex(PRECIPITATION));
            mAlarmInfo = c.getString(c.getColumnIndex(ALARM_INFO));
            mAirInfo = c.getString(c.getColumnIndex(AIR_INFO));
        }
    }
    
    public CurrentConditions(Cursor c) {
        // The cursor must already be on a row and include the _ID, city id, date and temperature
        // columns, which are read without a check.
        restore(c);
    }
    
    public CurrentConditions(){
        
    }

}
