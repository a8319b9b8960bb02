package com.activeandroid;

import android.app.ActivityThread;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for ActiveAndroid (not served): one SQLite database for all models, each model's table
 * made from its annotations when the model is first used.
 */
public final class ActiveAndroid {

	private static SQLiteOpenHelper helper;
	private static final Set<Class<?>> created = ConcurrentHashMap.newKeySet();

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

	/**
	 * A model's table, made (CREATE TABLE IF NOT EXISTS) by each thread that finds it not yet made. No lock is
	 * held while the SQL runs, so a thread inside a transaction never waits on one that waits for that transaction.
	 */
	public static String table(Class<?> type) {
		String name = type.getAnnotation(com.activeandroid.annotation.Table.class).name();
		if (!created.contains(type)) {
			getDatabase().execSQL(Model.createSql(type, name));
			created.add(type);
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
