package com.lenovo.calendar.subscription.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves the subscription store under com.lenovo.app.calendar.subscribe: each path of
 * SubscribeContract maps to one table of SubscribeDatabaseHelper.
 */
public class SubscribeProvider extends ContentProvider {
    private static final String[] TABLES = { "channeles", "traffic_father", "traffic_child",
            "contents", "types", "type2channel", "channel2template" };
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String[] paths = { "channeles", "channeles_traffic_father", "channeles_traffic_child",
                "contents", "types", "type2channel", "cid2template" };
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI("com.lenovo.app.calendar.subscribe", paths[i], i);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    private SQLiteDatabase db() {
        return SubscribeDatabaseHelper.getInstance(getContext()).getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = db().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = db().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = db().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }
}
