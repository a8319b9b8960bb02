/*
 * Opens postcards.db at schema version 2 through one shared helper and defines its two tables,
 * hopecard_channel and hopecard_content. A new database runs createTables. A version upgrade runs
 * dropTables and then createTables, so every stored row is discarded rather than migrated.
 * Dropping also clears the saved rank, URL and sync-time settings through PostcardManager, so
 * those settings match the emptied tables. Exceptions from the SQL are printed and swallowed, so
 * onCreate and onUpgrade return normally.
 */
package com.lenovo.calendar.postcard.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lenovo.calendar.postcard.storage.PostcardManager;

public class PostcardDatabaseHelper extends SQLiteOpenHelper {

    // 当前数据库的版本
    private static final int DATABASE_VERSION = 2;

    /**
     * Kept for dropTables, which needs a Context to reach the shared preferences.
     */
    private Context context;
    private static PostcardDatabaseHelper instance;

    private PostcardDatabaseHelper(Context context) {
        super(context, "postcards.db", null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Builds one helper on the first call; later calls return that same helper and ignore the
     * context passed in.
     */
    public static PostcardDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PostcardDatabaseHelper(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Runs when the stored version is below DATABASE_VERSION; all rows in both tables are lost,
     * not copied across.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        // create HOPECARD table
        Log.i("Hopecard", "DBOpenHelper:OnCreate");
        try {
                String sql = "CREATE TABLE  hopecard_channel (id integer primary key,"
                        + "name varchar(512),rank integer,subnum integer,"
                        + "thumbnails varchar(1024),status integer,contranklist varchar(1024),date integer)";
                db.execSQL(sql);

                // These eleven columns, in this order, match the eleven positional values that
                // ContentDao.insertContent binds, so adding or moving a column means changing that
                // insert too.
                sql = "CREATE TABLE  hopecard_content (id integer primary key,cid integer,"
                        + "name varchar(40),owner varchar(512),hitnum integer,rank integer,thumbnails varchar(1024),"
                        + "status integer,link varchar(1024),hitcount integer,size integer)";
                db.execSQL(sql);

                Log.i("Hopecard", "DBOpenHelper:created");
        } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);

        }
    }

    private void dropTables(SQLiteDatabase db) {
        try {

            // IF EXISTS lets this run even though createTables never creates hopecard_top_manager.
            db.execSQL("DROP TABLE IF EXISTS hopecard_top_manager");
            db.execSQL("DROP TABLE IF EXISTS  hopecard_channel ");
            db.execSQL("DROP TABLE IF EXISTS  hopecard_content ");

            // The saved rank, URL and sync time describe rows that were just dropped. They are
            // reset to "" and -1, the same values getString and getLong return for missing keys.
            if(context!=null){
                PostcardManager.saveString(context, "hopecard_channel_rank", "");
                PostcardManager.saveString(context, "hopecard_preurl", "");
                PostcardManager.saveString(context, "hopecard_recommend", "");

                PostcardManager.saveLong(context, "hopecard_uptime_ssl", -1);
            }

        } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
