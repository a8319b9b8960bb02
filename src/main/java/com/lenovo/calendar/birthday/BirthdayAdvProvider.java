/*
 * Content provider that stores rows in one SQLite table, birthday_adv, in birthdayAdv.db. It is
 * reached through a collection URI and a numeric item URI. A static matcher sorts each incoming
 * URI into one of those two cases, and unmatched URIs are rejected with IllegalArgumentException.
 * Writes notify observers of the changed URI, and query cursors register on the URI they were
 * queried with. The nested helper creates the table on first open and drops and recreates it on
 * downgrade.
 */
package com.lenovo.calendar.birthday;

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

public class BirthdayAdvProvider extends ContentProvider {
    /**
     * This is the collection URI. Item URIs append a numeric row id, as insert does.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.lenovo.calendar.birthday.adv/birthdayAdv");

    private static final UriMatcher URI_MATCHER;

    private static final int BIRTHDAY_ADV = 1;
    private static final int BIRTHDAY_ADV_ID = 2;

    private DatabaseHelper dbHelper;

    static {
        // "birthdayAdv/#" matches only a numeric segment, so the id that is later concatenated
        // into SQL is always digits.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.lenovo.calendar.birthday.adv", "birthdayAdv", BIRTHDAY_ADV);
        URI_MATCHER.addURI("com.lenovo.calendar.birthday.adv", "birthdayAdv/#", BIRTHDAY_ADV_ID);
    }

    @Override
    public boolean onCreate() {
        Log.d("BirthdayAdvProvider", "start to create database");
        dbHelper = new DatabaseHelper(getContext());
        Log.d("BirthdayAdvProvider", "start to create BirthdayAdvProvider 2 " + dbHelper);
        // This is true whenever the helper object exists. The database file itself is opened
        // lazily on the first getWritableDatabase or getReadableDatabase call.
        return (dbHelper == null) ? false : true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // When there is no helper, nothing is deleted and no change is notified.
        if (dbHelper == null) {
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case BIRTHDAY_ADV:
                count = db.delete("birthday_adv", selection, selectionArgs);
                break;

            case BIRTHDAY_ADV_ID: {
                // Segment 1 is the id after "birthdayAdv". For example, .../birthdayAdv/5 with
                // selection "slot=2" deletes where "id=5 AND (slot=2)".
                String birthdayAdvId = uri.getPathSegments().get(1);
                count = db.delete("birthday_adv", "id" + "=" + birthdayAdvId +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            }

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers of the requested URI are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // The caller's values are copied before insert, and a null argument becomes an empty set.
        ContentValues values = null;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        Uri birthdayAdvUri = null;
        if (dbHelper == null) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the collection URI accepts inserts; an item URI falls to the default case and
        // throws.
        switch (URI_MATCHER.match(uri)) {
            case BIRTHDAY_ADV: {
                long rowId = db.insert("birthday_adv", null, values);
                // The new row id is appended to CONTENT_URI. For example, row 12 gives
                // .../birthdayAdv/12, and observers are notified on that item URI rather than on
                // the URI passed in.
                birthdayAdvUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(birthdayAdvUri, null);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
        return birthdayAdvUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (dbHelper == null) {
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case BIRTHDAY_ADV:
                count = db.update("birthday_adv", values, selection, selectionArgs);
                break;

            case BIRTHDAY_ADV_ID: {
                String birthdayAdvId = uri.getPathSegments().get(1);
                count = db.update("birthday_adv", values, "id" + "=" + birthdayAdvId +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            }

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy = null;
        switch (URI_MATCHER.match(uri)) {
            case BIRTHDAY_ADV:
                qb.setTables("birthday_adv");
                // Rows come back in id order unless the caller passes a non-empty sortOrder, which
                // replaces this default.
                orderBy = "id ASC";
                break;
            case BIRTHDAY_ADV_ID:
                qb.setTables("birthday_adv");
                // SQLiteQueryBuilder ANDs this id restriction with the caller's selection.
                qb.appendWhere("id" + "=" + uri.getPathSegments().get(1));
                orderBy = "id ASC";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        }
        Cursor c = null;
        // URI matching happens before this check, so an unknown URI still throws even when there
        // is no helper.
        if (dbHelper == null) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // The cursor is told to re-query when notifyChange fires for this URI, which delete,
        // update and insert do.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        String result = null;
        switch (URI_MATCHER.match(uri)) {
            case BIRTHDAY_ADV:
                result = "vnd.android.cursor.dir/vnd.birthday.adv";
                break;

            case BIRTHDAY_ADV_ID:
                result = "vnd.android.cursor.item/vnd.birthday.adv";
                break;

            default:
                Log.e("BirthdayAdvProvider", "provider getType: " + uri.toString());
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return result;
    }

    /**
     * The database is at schema version 1.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        private Context context;

        DatabaseHelper(Context context) {
            super(context, "birthdayAdv.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("BirthdayAdvProvider", "Enter create the database");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "birthday_adv" + " ("
                    + "id" + " integer primary key autoincrement, "
                    + "slot" + " INTEGER, "
                    + "image" + " varchar(2048), "
                    + "name" + " varchar(512), "
                    + "link" + " varchar(2048), "
                    + "uuid" + " varchar(256), "
                    + "status" + " INTEGER, "
                    + "data1" + " verchar(2048)" + ")");
            Log.d("BirthdayAdvProvider", "Out create the database");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("BirthdayAdvProvider", "upgrade the database");
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + "birthday_adv");
            onCreate(db);
        }
    }
}
