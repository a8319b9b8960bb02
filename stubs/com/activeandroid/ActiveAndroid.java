package com.activeandroid;

import android.app.ActivityThread;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for ActiveAndroid (not served): one SQLite database for all models, each model's table
 * made from its annotations when the model is first used.
 */
public final class ActiveAndroid {

	private static SQLiteOpenHelper helper;
	private static final Set<Class<?>> created = new HashSet<Class<?>>();

	private ActiveAndroid() {
	}

	public static synchronized SQLiteDatabase getDatabase() {
		if (helper == null) {
			helper = new SQLiteOpenHelper(ActivityThread.currentApplication(), "active_models.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	public static synchronized String table(Class<?> type) {
		String name = type.getAnnotation(com.activeandroid.annotation.Table.class).name();
		if (created.add(type)) {
			getDatabase().execSQL(Model.createSql(type, name));
		}
		return name;
	}

	public static void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		getDatabase().endTransaction();
	}
}
