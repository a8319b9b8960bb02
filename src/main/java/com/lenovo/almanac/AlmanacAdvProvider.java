/*
 * Serves one SQLite table, almanac_adv, through the ContentProvider interface. A static UriMatcher
 * sorts each request URI into code 1 (the whole table) or code 2 (one row addressed by a numeric
 * id), and any other URI throws IllegalArgumentException. Delete, insert and update each get a
 * writable database from the DatabaseHelper created in onCreate, run the SQL and notify observers
 * through the ContentResolver. Query instead registers its cursor to watch the request URI.
 */
package com.lenovo.almanac;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class AlmanacAdvProvider extends ContentProvider {

    /**
     * Insert builds each new row's URI by appending the row id to this table URI.
     */
    public static final Uri ALMANAC_ADV_URI = Uri
            .parse("content://com.lenovo.calendar.almanac.adv/almanacAdv");

    /**
     * A URI that matches neither pattern yields NO_MATCH, which every switch below turns into
     * IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    /**
     * Set once in onCreate; the data methods check it for null and then return 0 or null without
     * touching the database.
     */
    private DatabaseHelper dbHelper;

    static {
        // 1: whole table, 2: single row by id
        URI_MATCHER.addURI("com.lenovo.calendar.almanac.adv", "almanacAdv", 1);
        // "#" matches only a numeric segment, so almanacAdv/7 gives code 2 while almanacAdv/abc
        // matches nothing; the id is path segment 1.
        URI_MATCHER.addURI("com.lenovo.calendar.almanac.adv", "almanacAdv/#", 2);
    }

    /**
     * Opens almanacAdv.db at schema version 1; the file is created and onCreate runs only on the
     * first getWritableDatabase or getReadableDatabase call.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        private Context context;

        DatabaseHelper(final Context context) {
            super(context, "almanacAdv.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            Log.d("AlmanacAdvProvider", "Enter create the database");

            // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, and IF NOT EXISTS lets
            // onDowngrade call this again after its DROP.
            String strCreateTable = "CREATE TABLE IF NOT EXISTS almanac_adv"
                    + " (id integer primary key autoincrement, "
                    + "slot INTEGER, "
                    + "image varchar(2048), "
                    + "name varchar(512), "
                    + "link varchar(2048), "
                    + "uuid varchar(256), "
                    + "status INTEGER)";
            db.execSQL(strCreateTable);
            Log.d("AlmanacAdvProvider", "Out create the database");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                final int newVersion) {
            // Only logs, so an existing table is kept with its rows and columns unchanged.
            Log.d("AlmanacAdvProvider", "upgrade the database");
        }

        @Override
        public void onDowngrade(final SQLiteDatabase db, final int oldVersion,
                final int newVersion) {
            // Drops the table and all its rows first, so onCreate then rebuilds it empty.
            db.execSQL("DROP TABLE IF EXISTS almanac_adv");
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        Log.d("AlmanacAdvProvider", "start to create database");
        // Building the helper does not open the database. The method returns true, since new never
        // yields null.
        dbHelper = new DatabaseHelper(getContext());
        Log.d("AlmanacAdvProvider", "start to create database 2 " + dbHelper);

        return dbHelper == null ? false : true;
    }

    @Override
    public int delete(final Uri uri, final String selection,
            final String[] selectionArgs) {
        int delCount = 0;
        if (dbHelper == null) {
            return delCount;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (URI_MATCHER.match(uri)) {
        case 1:
            // A null selection deletes every row of the table.
            delCount = db.delete("almanac_adv", selection, selectionArgs);
            break;
        case 2:
            String id = uri.getPathSegments().get(1);
            delCount = db.delete("almanac_adv", "id"
                    + "="
                    + id
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')'
                            : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies on the request URI even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            // The copy means the extra columns the database layer sees come from this map, not the
            // caller's object.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        Uri uriReturn = null;
        if (dbHelper == null) {
            return uriReturn;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (URI_MATCHER.match(uri)) {
        case 1:
            // SQLiteDatabase.insert returns -1 when the row cannot be inserted, and that value is
            // appended to the URI as it is.
            long rowId = db.insert("almanac_adv", null, values);

            uriReturn = ContentUris.withAppendedId(ALMANAC_ADV_URI, rowId);
            // Notifies on the new row's URI rather than on the table URI that was passed in.
            getContext().getContentResolver().notifyChange(uriReturn, null);
            break;
        // Single-row URIs are not accepted for insert.
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return uriReturn;
    }

    @Override
    public int update(final Uri uri, final ContentValues values,
            final String selection, final String[] selectionArgs) {
        int count = 0;
        if (dbHelper == null) {
            return count;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (URI_MATCHER.match(uri)) {
        case 1:
            // As with delete, a null selection updates every row.
            count = db.update("almanac_adv", values, selection, selectionArgs);
            break;
        case 2:
            String id = uri.getPathSegments().get(1);
            // Builds the same "id=N AND (selection)" clause as delete.
            count = db.update("almanac_adv",
                    values,
                    "id"
                            + "="
                            + id
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                                    + ')' : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        Cursor result = null;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy = null;
        switch (URI_MATCHER.match(uri)) {
        case 1:
            qb.setTables("almanac_adv");
            // Rows come back in id order unless the caller passes a non-empty sortOrder.
            orderBy = "id ASC";
            break;
        case 2:
            qb.setTables("almanac_adv");
            // SQLiteQueryBuilder joins this clause to the caller's selection with AND, so
            // almanacAdv/3 with "status=1" reads only row 3 if its status is 1.
            qb.appendWhere("id" + "=" + uri.getPathSegments().get(1));
            orderBy = "id ASC";
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // If no sort order is specified use the default
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        }

        // Get the database and run the query
        if (dbHelper == null) {
            // This check comes after URI matching, so an unknown URI still throws when the helper
            // is missing.
            return result;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        result = qb.query(db, projection, selection, selectionArgs, null, null,
                orderBy);
        // Tell the cursor what uri to watch, so it knows when its source data
        // changes
        result.setNotificationUri(getContext().getContentResolver(), uri);

        return result;
    }

    @Override
    public String getType(final Uri uri) {
        String result = null;
        switch (URI_MATCHER.match(uri)) {
        case 1:
            // Code 1 reports the directory MIME type and code 2 the single-item type.
            result = "vnd.android.cursor.dir/vnd.almanac.adv";
            break;
        case 2:
            result = "vnd.android.cursor.item/vnd.almanac.adv";
            break;
        default:
            Log.e("AlmanacAdvProvider", "provider getType: " + uri.toString());
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return result;
    }

}
