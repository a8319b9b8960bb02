/*
 * Creates and migrates the SQLite file "subscribe.db", which stores subscription types, channels,
 * contents, the type-to-channel links, the traffic parent and child channels and the
 * channel-to-template map. One shared instance comes from getInstance. The framework calls
 * onCreate for a new file and onUpgrade or onDowngrade when the stored version differs from 5.
 * Upgrades run as a chain of single-version steps. The version 4 and 5 steps and dropTables also
 * empty cached rows and reset three stored preferences: the cleared flag, the token and the update
 * time.
 */
package com.lenovo.calendar.subscription.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.subscription.util.SubscribePrefs;

public class SubscribeDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Built lazily by getInstance; later calls get this same helper whatever context they pass.
	 */
	private static SubscribeDatabaseHelper instance;
	private Context context = null;

	/**
	 * Version 5 is the schema the create methods build; opening a file with an older version leads
	 * to onUpgrade.
	 */
	SubscribeDatabaseHelper(Context context) {
		super(context, "subscribe.db", null, 5);
		this.context = context;
	}

	public static synchronized SubscribeDatabaseHelper getInstance(
			Context context) {
		if (instance == null) {
			instance = new SubscribeDatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("SubscirbeDatabaseHelper", "onCreate");
		createTables(db);
	}

	/**
	 * Each statement uses IF NOT EXISTS. That lets the recovery paths call this right after
	 * dropTables, and any table already present is left as it is.
	 */
	private void createTables(SQLiteDatabase db) {
		createTypesTable(db);
		createChannelesTable(db);
		createContentsTable(db);
		createType2ChannelTable(db);
		createTrafficFatherTable(db);
		createTrafficChildTable(db);
		createChannel2TemplateTable(db);
	}

	private void createChannel2TemplateTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS channel2template ("
				+ "cid INTEGER PRIMARY KEY," + "template INTEGER" + ");");
	}

	private void createTrafficFatherTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS traffic_father ("
				+ "cid INTEGER PRIMARY KEY," + "thumburl TEXT," + "name TEXT,"
				+ "intro TEXT," + "detail_intro TEXT," + "status INTEGER,"
				+ "subnum INTEGER," + "topimgurl TEXT," + "topimglink TEXT,"
				+ "linkinfotext TEXT," + "link TEXT," + "template INTEGER"
				+ ");");
	}

	private void createTrafficChildTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS traffic_child ("
				+ "cid INTEGER PRIMARY KEY," + "name TEXT," + "status INTEGER,"
				+ "subnum INTEGER," + "subscribed INTEGER," + "father_id INTEGER,"
				+ "normarl_rule TEXT," + "extension_rule TEXT,"
				+ "template INTEGER" + ");");
	}

	private void createType2ChannelTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS type2channel ("
				+ "_id INTEGER PRIMARY KEY," + "tid INTEGER," + "cid INTEGER,"
				+ "status INTEGER" + ");");
	}

	private void createTypesTable(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS types ("
				+ "tid INTEGER PRIMARY KEY," + "name TEXT," + "thumburl TEXT,"
				+ "status INTEGER," + "template INTEGER" + ");");
	}

	private void createChannelesTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS channeles ("
				+ "cid INTEGER PRIMARY KEY," + "thumburl TEXT," + "name TEXT,"
				+ "intro TEXT," + "detail_intro TEXT," + "status INTEGER,"
				+ "subnum INTEGER," + "subscribed INTEGER," + "topimgurl TEXT,"
				+ "priority INTEGER," + "show_in_notification INTEGER,"
				+ "topimglink TEXT," + "lottery_pool TEXT,"
				+ "linkinfotext TEXT," + "link TEXT," + "template INTEGER"
				+ ");");
	}

	private void createContentsTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS contents ("
				+ "id INTEGER PRIMARY KEY," + "thumburl TEXT," + "name TEXT,"
				+ "intro TEXT," + "date INTEGER," + "isdisplay INTEGER,"
				+ "detail TEXT," + "remind INTEGER," + "status INTEGER,"
				+ "cid INTEGER," + "topimgurl TEXT," + "phoneinfo TEXT,"
				+ "linkinfotext TEXT," + "link TEXT," + "isrecent INTEGER,"
				+ "topimglink TEXT);");
	}

	/**
	 * Each step moves oldVersion one further, so the blocks run in order. A file at version 2 runs
	 * upgradeToVersion3, 4 and 5 and ends at 5. A start value no step matches, such as 0, reaches
	 * the else branch, where the tables are only dropped. An SQLiteException from any step drops
	 * and then recreates every table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			if (oldVersion == 1) {
				upgradeToVersion2(db);
				oldVersion = 2;
			}

			if (oldVersion == 2) {
				upgradeToVersion3(db);
				oldVersion = 3;
			}

			if (oldVersion == 3) {
				upgradeToVersion4(db);
				oldVersion = 4;
			}

			if (oldVersion == 4) {
				upgradeToVersion5(db);
				oldVersion = 5;
			}

			if (oldVersion == 5) {
			} else {
				Logger.debug("badabeis",
						"onUpgrade unknown Calendar database version: "
								+ oldVersion);
				dropTables(db);
			}
		} catch (SQLiteException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			Logger.debug("badabeis", "onUpgrade ( oldVersion was " + oldVersion
					+ ")");
			this.dropTables(db);
			this.createTables(db);
		}
	}

	/**
	 * Adds the template column to channeles and empties the cached tables. When a context was
	 * given, it also sets the cleared flag, blanks the token and sets the update time to -1.
	 */
	private void upgradeToVersion5(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE channeles ADD template INTEGER;");
		clearTableData(db);
		if(context != null) {
        	SubscribePrefs.putBoolean(context, "subscribe_db_cleared", true);
        	SubscribePrefs.putString(context, "token_str_ssl", "");
        	SubscribePrefs.putLong(context, "subscribe_uptime", -1L);
        }
	}

	/**
	 * The three new tables are created before clearTableData runs. That method deletes from them,
	 * and a missing table would throw and end its remaining deletes early.
	 */
	private void upgradeToVersion4(SQLiteDatabase db) {
		createTrafficFatherTable(db);
		createTrafficChildTable(db);
		createChannel2TemplateTable(db);
		db.execSQL("ALTER TABLE types ADD template INTEGER;");
		clearTableData(db);
		if(context != null) {
        	SubscribePrefs.putBoolean(context, "subscribe_db_cleared", true);
        	SubscribePrefs.putString(context, "token_str_ssl", "");
        	SubscribePrefs.putLong(context, "subscribe_uptime", -1L);
        }
	}

	/**
	 * Empties six tables but leaves contents untouched. Any exception is logged and swallowed;
	 * because the deletes share one try block, a failure skips every delete after it.
	 */
	private void clearTableData(SQLiteDatabase db) {
		try {
			db.delete("types", null, null);
			db.delete("channeles", null, null);
			db.delete("type2channel", null, null);
			db.delete("channel2template", null, null);
			db.delete("traffic_child", null, null);
			db.delete("traffic_father", null, null);
		} catch (Exception ex) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
			Logger.debug("badabeis", "Exception during clearTableData ");
		}
	}

	private void upgradeToVersion3(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE channeles ADD linkinfotext TEXT;");
		db.execSQL("ALTER TABLE channeles ADD link TEXT;");
	}

	/**
	 * Only a stored version of 5 is left alone. Any other version drops every table and builds
	 * them again, and an SQLiteException on the way does the same.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			if (oldVersion == 5) {
			} else {
				Logger.debug("badabeis",
						"onDowngrade unknown Calendar database version: "
								+ oldVersion);
				dropTables(db);
				createTables(db);
			}
		} catch (SQLiteException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			Logger.debug("badabeis", "onDowngrade ( oldVersion was " + oldVersion
					+ ")");
			this.dropTables(db);
			this.createTables(db);
		}
	}

	/**
	 * Adds the top image link column to both channeles and contents, and the lottery pool column
	 * to channeles.
	 */
	private void upgradeToVersion2(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE channeles ADD topimglink TEXT;");
		db.execSQL("ALTER TABLE channeles ADD lottery_pool TEXT;");
		db.execSQL("ALTER TABLE contents ADD topimglink TEXT;");
	}

	/**
	 * Removes all seven tables and, given a context, resets the same three preferences as the
	 * version 4 and 5 steps. Errors are logged and swallowed, so callers cannot tell whether every
	 * drop ran.
	 */
	private void dropTables(SQLiteDatabase db) {
		// Delete all tables and data.
		try {
			Logger.debug("badabeis", "clear tables");
			db.execSQL("DROP TABLE IF EXISTS " + "types");
			db.execSQL("DROP TABLE IF EXISTS " + "contents");
			db.execSQL("DROP TABLE IF EXISTS " + "type2channel");
			db.execSQL("DROP TABLE IF EXISTS " + "channeles");
			db.execSQL("DROP TABLE IF EXISTS " + "traffic_father");
			db.execSQL("DROP TABLE IF EXISTS " + "traffic_child");
			db.execSQL("DROP TABLE IF EXISTS " + "channel2template");
			if(context != null) {
	        	SubscribePrefs.putBoolean(context, "subscribe_db_cleared", true);
	        	SubscribePrefs.putString(context, "token_str_ssl", "");
	        	SubscribePrefs.putLong(context, "subscribe_uptime", -1L);
	        }
		} catch (Exception ex) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
			Logger.debug("badabeis", "Exception during clear tables");
		}
	}
}
