package com.lenovo.smsparser;

import android.content.Context;
import android.database.Cursor;

import com.lenovo.smsparser.model.Airline;
import com.lenovo.smsparser.rule.SmsRecordManager;

/**
 * Looks airlines up in the airline table of the rule database, which rule updates fill.
 */
public class AirlineManager
{
    private static AirlineManager sInstance;
    private final SmsRecordManager records;

    private AirlineManager(Context context)
    {
        records = SmsRecordManager.getInstance(context.getApplicationContext());
    }

    public static synchronized AirlineManager getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new AirlineManager(context);
        }
        return sInstance;
    }

    /**
     * @param code the airline's code, the first two letters of a flight number
     * @return the airline, or null when the code is unknown
     */
    public Airline queryAirlineSync(String code)
    {
        Cursor cursor = records.getDatabase().rawQuery("SELECT code,name,icon,link FROM airline WHERE code=?",
                new String[] { code.toUpperCase() });
        try
        {
            if (!cursor.moveToFirst())
                return null;
            Airline airline = new Airline();
            airline.code = cursor.getString(0);
            airline.name = cursor.getString(1);
            airline.icon = cursor.getString(2);
            airline.link = cursor.getString(3);
            return airline;
        }
        finally
        {
            cursor.close();
        }
    }
}
