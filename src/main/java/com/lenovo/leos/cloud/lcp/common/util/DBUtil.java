package com.lenovo.leos.cloud.lcp.common.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Closes database handles that may be null.
 */
public final class DBUtil {

	private DBUtil() {
	}

	public static void close(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	public static void close(SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
