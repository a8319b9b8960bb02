/*
 * SQLiteOpenHelper for a separate database, smsparser.db, at schema version 1, whose tables are
 * created and dropped by SmsDatabase. getInstance builds one shared helper lazily and opens the
 * writable database straight away, so onCreate or an upgrade runs during that first call and not
 * at a later query. Both upgrade and downgrade drop and recreate every table, so any version
 * change discards the stored rows.
 */
package com.lenovo.smsparser.rule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.smsparser.utils.SmsLogger;

public class SmsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built helper to
     * other threads.
     */
    private static volatile SmsDatabaseHelper sInstance;
    private static final Object lock = new Object();

    public SmsDatabaseHelper(Context context) {
        super(context, "smsparser.db", null, 1);
    }

    /**
     * The context of the first call creates the helper; later contexts are not used.
     */
    public static SmsDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new SmsDatabaseHelper(context);
                    // Opening here forces onCreate or onUpgrade to run inside the lock.
                    sInstance.getWritableDatabase();
                }
            }
        }
        return sInstance;
    }

    public static SQLiteDatabase openWritable(Context context) {
        return getInstance(context).getWritableDatabase();
    }

    public static SQLiteDatabase openReadable(Context context) {
        return getInstance(context).getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
        SmsLogger.info("SmsDatabase", "onCreate");
    }

    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        super.onOpen(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        SmsLogger.info("SmsDatabase", "Upgrading database from version "
                + oldVersion + " to version " + newVersion);
        resetTables(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SmsLogger.info("SmsDatabase", "Downgrading database from version "
                + oldVersion + " to version " + newVersion);

        resetTables(db);
    }

    private void dropTables(SQLiteDatabase database) {
        SmsDatabase.dropTables(database);
    }

    private void createTables(SQLiteDatabase database) {
        SmsDatabase.createTables(database);
    }

    /**
     * Drop and create run in one transaction; if either throws, endTransaction runs without the
     * success mark and the drop is rolled back.
     */
    private void resetTables(SQLiteDatabase database) {
        SmsLogger.info("SmsDatabase", "resetting sms table");
        database.beginTransaction();
        try {
            dropTables(database);
            createTables(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
