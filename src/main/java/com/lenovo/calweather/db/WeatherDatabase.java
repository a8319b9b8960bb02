package com.lenovo.calweather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.calweather.data.AddedCity;
import com.lenovo.calweather.data.CurrentConditions;
import com.lenovo.calweather.data.Forcast;
import com.lenovo.calweather.data.PresetCityWithCityCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather module's database: the added cities, their current conditions and forecasts, and
 * the preset cities seeded from assets. Every read and write of these tables goes through here.
 */
public class WeatherDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "calweather.db";
    private static final int DB_VERSION = 1;
    private static WeatherDatabase sInstance;
    private final Context mContext;

    private WeatherDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    private static synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new WeatherDatabase(app);
        }
        return sInstance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AddedCity.createTable(db);
        CurrentConditions.createTable(db);
        Forcast.createTable(db);
        PresetCityWithCityCode.createTable(mContext, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The default city, else the first added one; null when no city is added. */
    public static AddedCity getCurrentCity(Context context) {
        Cursor c = db(context).query(AddedCity.TABLE_NAME, null, null, null, null, null,
                AddedCity.TYPE + " = " + AddedCity.TYPE_DEFAULT_CITY + " DESC, "
                        + AddedCity.DEFAULT_SORT_ORDER, "1");
        try {
            return c.moveToFirst() ? new AddedCity(c) : null;
        } finally {
            c.close();
        }
    }

    public static ArrayList<AddedCity> queryAddedCities(Context context) {
        ArrayList<AddedCity> cities = new ArrayList<AddedCity>();
        Cursor c = db(context).query(AddedCity.TABLE_NAME, null, null, null, null, null,
                AddedCity.DEFAULT_SORT_ORDER);
        try {
            while (c.moveToNext()) {
                cities.add(new AddedCity(c));
            }
        } finally {
            c.close();
        }
        return cities;
    }

    public static int getCityCount(Context context) {
        return queryAddedCities(context).size();
    }

    /**
     * Adds the city unless its server id is there already. The located city replaces the
     * previous located one.
     */
    public static void addCity(Context context, AddedCity city) {
        SQLiteDatabase db = db(context);
        if (DatabaseUtils.queryNumEntries(db, AddedCity.TABLE_NAME, AddedCity.SERVER_ID + " = ?",
                new String[] {city.getmCityServerId()}) > 0) {
            return;
        }
        if (city.ismIsLocation()) {
            db.delete(AddedCity.TABLE_NAME, AddedCity.IS_LOCATION + " = 1", null);
        }
        db.insert(AddedCity.TABLE_NAME, null, city.toContentValues());
    }

    public static void removeCity(Context context, String serverId) {
        String[] args = new String[] {serverId};
        SQLiteDatabase db = db(context);
        db.delete(AddedCity.TABLE_NAME, AddedCity.SERVER_ID + " = ?", args);
        db.delete(CurrentConditions.TABLE_NAME, CurrentConditions.CITY_SERVER_ID + " = ?", args);
        db.delete(Forcast.TABLE_NAME, Forcast.CITY_SERVER_ID + " = ?", args);
    }

    /** Makes the city the default one; the default before it becomes a usual city. */
    public static void setDefaultCity(Context context, String serverId) {
        SQLiteDatabase db = db(context);
        ContentValues usual = new ContentValues();
        usual.put(AddedCity.TYPE, AddedCity.TYPE_USUAL_CITY);
        db.update(AddedCity.TABLE_NAME, usual, AddedCity.TYPE + " = ?",
                new String[] {String.valueOf(AddedCity.TYPE_DEFAULT_CITY)});
        ContentValues def = new ContentValues();
        def.put(AddedCity.TYPE, AddedCity.TYPE_DEFAULT_CITY);
        db.update(AddedCity.TABLE_NAME, def, AddedCity.SERVER_ID + " = ?", new String[] {serverId});
    }

    /** Preset cities whose name starts with the given text, or that the given name starts with. */
    public static List<PresetCityWithCityCode> queryPresetCities(Context context, String cityName) {
        List<PresetCityWithCityCode> cities = new ArrayList<PresetCityWithCityCode>();
        Cursor c = db(context).query(PresetCityWithCityCode.TABLE_NAME, null,
                PresetCityWithCityCode.CITY_NAME + " LIKE ? || '%' OR ? LIKE "
                        + PresetCityWithCityCode.CITY_NAME + " || '%'",
                new String[] {cityName, cityName}, null, null,
                PresetCityWithCityCode.DEFAULT_SORT_ORDER);
        try {
            while (c.moveToNext()) {
                cities.add(new PresetCityWithCityCode(c));
            }
        } finally {
            c.close();
        }
        return cities;
    }

    public static ArrayList<Forcast> queryForecasts(Context context, String serverId) {
        ArrayList<Forcast> forecasts = new ArrayList<Forcast>();
        Cursor c = db(context).query(Forcast.TABLE_NAME, null, Forcast.CITY_SERVER_ID + " = ?",
                new String[] {serverId}, null, null, Forcast.EPOCH_DATE + " ASC");
        try {
            while (c.moveToNext()) {
                forecasts.add(new Forcast(c));
            }
        } finally {
            c.close();
        }
        return forecasts;
    }

    public static CurrentConditions queryCurrentConditions(Context context, String serverId) {
        Cursor c = db(context).query(CurrentConditions.TABLE_NAME, null,
                CurrentConditions.CITY_SERVER_ID + " = ?", new String[] {serverId}, null, null,
                CurrentConditions.DEFAULT_SORT_ORDER);
        try {
            return c.moveToLast() ? new CurrentConditions(c) : null;
        } finally {
            c.close();
        }
    }

    public static void saveCurrentConditions(Context context, CurrentConditions conditions) {
        SQLiteDatabase db = db(context);
        db.beginTransaction();
        try {
            db.delete(CurrentConditions.TABLE_NAME, CurrentConditions.CITY_SERVER_ID + " = ?",
                    new String[] {conditions.getmCityServerId()});
            db.insert(CurrentConditions.TABLE_NAME, null, conditions.toContentValues());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void saveForecasts(Context context, String serverId, List<Forcast> forecasts) {
        SQLiteDatabase db = db(context);
        db.beginTransaction();
        try {
            db.delete(Forcast.TABLE_NAME, Forcast.CITY_SERVER_ID + " = ?", new String[] {serverId});
            for (Forcast forcast : forecasts) {
                db.insert(Forcast.TABLE_NAME, null, forcast.toContentValues());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
