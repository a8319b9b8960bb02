package com.lenovo.smsparser.rule;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.smsparser.model.LeSmsEntity;
import com.lenovo.smsparser.utils.SmsLogger;

/**
 * Schema of smsparser.db: the messages that gave no card, kept for the sync upload.
 */
public class SmsDatabase
{
    public static final String TABLE_SMS = "sms";

    public static void createTables(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SMS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " msg_id TEXT, number TEXT, body TEXT, date INTEGER)");
    }

    public static void dropTables(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SMS);
    }

    public static long save(Context context, LeSmsEntity entity)
    {
        ContentValues values = new ContentValues();
        values.put("msg_id", entity.getMsgId());
        values.put("number", entity.getNumber());
        values.put("body", entity.getBody());
        values.put("date", entity.getDate());
        long row = SmsDatabaseHelper.openWritable(context).insert(TABLE_SMS, null, values);
        SmsLogger.debug("SmsDatabase", "cached sms row " + row);
        return row;
    }
}
