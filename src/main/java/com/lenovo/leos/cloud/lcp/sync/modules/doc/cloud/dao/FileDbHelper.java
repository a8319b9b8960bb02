/*
 * Creates the SQLite database file_info.db with one table that stores an autoincrement id, a path
 * and a type for each row. An upgrade drops and recreates the table, so every stored row is lost.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FileDbHelper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "file_info.db";
	public static final String TABLE_NAME = "file_info";
	/**
	 * Newest rows first; FileInfoDao uses this order when no sort order is given.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id DESC";
	private static final String TAG = "FileDbHelper"; 

	/**
	 * Package-private, so instances are created only from within this package.
	 */
	FileDbHelper(Context context) {  
		super(context, DATABASE_NAME, null, DATABASE_VERSION);  
	}  

	@Override  
	public void onCreate(SQLiteDatabase db) {
		String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" 
				+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," 
				+ "path" + " TEXT" + ","  
				+ "type" + " TEXT" + ");"; 
		db.execSQL(CREATE_TABLE_SQL);
	}  

	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "  
				+ newVersion + ", which will destroy all old data");
		// Raising DATABASE_VERSION therefore erases every recorded path.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);  
		onCreate(db);  
	}  
}
