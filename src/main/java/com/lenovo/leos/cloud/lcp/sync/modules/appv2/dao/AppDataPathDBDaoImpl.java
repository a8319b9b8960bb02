/*
 * Stores and reads rows that link a package name to a data path and a remove path, in the table
 * named by AppDataPathDBHelper; one package may have several rows. Writes and deletes each open a
 * writable database, act on it and close it in their own finally block. Reads go through
 * getCursor, which keeps the opened database in the sqliteDatabase field. Each reader closes the
 * cursor and then that database through closeSQLiteDatabase. Multi-package reads rely on the
 * cursor being sorted by pkgname, so that consecutive rows of one package fold into one entry.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.DBUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppDataPathDbInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于操作app 数据库的类
 *
 */
public class AppDataPathDBDaoImpl implements AppDataPathDBDao{

	private AppDataPathDBHelper dbHelper;
	/**
	 * Database opened by getCursor for the current read; the reader closes it after its cursor and
	 * resets the field to null.
	 */
	private SQLiteDatabase sqliteDatabase;

	/**
	 * Columns read by every query, in this order: index 0 package name, 1 data path, 2 remove
	 * path.
	 */
	private static String[] all_projection = {"pkgname", "pkginstallpath", "other"};
	
	public AppDataPathDBDaoImpl(Context mContext){
		dbHelper = new AppDataPathDBHelper(mContext);
	}
	
	private void closeSQLiteDatabase() {
		DBUtil.close(sqliteDatabase);
		sqliteDatabase = null;
	}

	/**
	 * Skips the write entirely when the package name or data path is empty.
	 */
	@Override
	public void insert(AppDataPathDbInfo app) {
		if(app == null 
				|| TextUtils.isEmpty(app.getPackageName()) 
				|| TextUtils.isEmpty(app.getDataPath())) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("pkglable", app.getPackageLable());
			values.put("pkginstallpath", app.getDataPath());
			values.put("pkgname", app.getPackageName());
			values.put("other", app.getRemovePath());
			
			db.insert(AppDataPathDBHelper.TABLE_NAME, null, values);
		} catch (SQLiteException e) {
			LogUtil.e(e);
		}finally{
			DBUtil.close(db);
		}
	}

	/**
	 * Runs all inserts in one transaction. setTransactionSuccessful is reached only when no
	 * exception occurs, so endTransaction in the finally block commits the rows, or rolls them
	 * back after a logged failure.
	 */
	@Override
	public void insert(List<AppDataPathDbInfo> apps) {
		if(apps == null || apps.size() == 0) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			for(AppDataPathDbInfo app : apps) {
				// the first invalid entry ends the batch; earlier rows are still committed
				if(app == null 
						|| TextUtils.isEmpty(app.getPackageName()) 
						|| TextUtils.isEmpty(app.getDataPath())) {
					break;
				}
				ContentValues values = new ContentValues();
				values.put("pkglable", app.getPackageLable());
				values.put("pkginstallpath", app.getDataPath());
				values.put("pkgname", app.getPackageName());
				values.put("other", app.getRemovePath());
				db.insert(AppDataPathDBHelper.TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} catch (IllegalStateException e) {
			LogUtil.e(e);
		} catch (SQLiteException e) {
			LogUtil.e(e);
		}finally{
			if(db != null) {
				db.endTransaction();
			}
			DBUtil.close(db);
		}
	}

	@Override
	public void deleteByList(List<AppInfo> apps) {
		if(apps == null || apps.size() == 0) {
			return;
		}
		// Non-empty list is checked here because the selection builder reads index 0
		// unconditionally.
		doDelete(buildPackageNameSelection(apps), null);
	}
	
	@Override
	public void deleteByPackageName(String[] packageNames) {
		if(packageNames == null || packageNames.length == 0) {
			return;
		}
		doDelete(buildPackageNameSelection(packageNames), null);
	}

	@Override
	public void deleteByPackageName(String packageName) {
		if(packageName == null){
			return;
		}
		doDelete("pkgname = ?", new String[]{packageName});
	}

	/**
	 * A null where clause deletes every row of the table.
	 */
	@Override
	public void deleteAll() {
		doDelete(null, null);
	}
	
	/**
	 * Catches Exception and Error alike, so a failed delete is only logged and never reaches the
	 * caller.
	 */
	private void doDelete(String where, String[] selectionArgs) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(AppDataPathDBHelper.TABLE_NAME, where, selectionArgs);
		} catch (Exception  e) {
			LogUtil.e(e);
		}
		catch (Error e) {
			LogUtil.e(e);
		}finally {
			DBUtil.close(db);
		}
		
	}

	/**
	 * Folds rows into a map from package to its data paths joined by commas. Example: rows (b,/x),
	 * (b,/y), (a,/z) give b to "/x,/y" and a to "/z". oldPackage starts as "", so the first real
	 * package always opens a new group. Returns null for empty input, but an empty map when
	 * nothing matches.
	 */
	@Override
	public Map<String, String> getPackageDataPath(String[] packageNames) {
		if(packageNames == null || packageNames.length == 0) {
			return null;
		}
		Cursor cursor = getQueryCursor(packageNames);

		Map<String, String> result = new HashMap<String, String>();
		String oldPackage = "";

		StringBuilder path = new StringBuilder();
		try {
			while (cursor != null && cursor.moveToNext()) {
				String newPackageName = cursor.getString(0);
				if (!oldPackage.equals(newPackageName)) {
					if(path.length() != 0) {
						// Drops the trailing comma before storing the finished group of the
						// previous package.
						result.put(oldPackage, path.substring(0, path.length() - 1));
					}
					path = new StringBuilder();
				}
				oldPackage = newPackageName;
				path.append(cursor.getString(1)).append(",");
			}
			// The last group has no following package to trigger its store, so it is flushed here.
			if(path.length() != 0) {
				result.put(oldPackage, path.substring(0, path.length() - 1));
			}
		}
		catch (Exception e) {
			LogUtil.e(e);
		}
		catch (Error e) {
			LogUtil.e(e);
		}
		finally {
			DBUtil.close(cursor);
			closeSQLiteDatabase();
		}
		
		return result;	
	}
	
	/**
	 * Joins every data path of one package with commas; returns null when no row matches or the
	 * name is empty.
	 */
	@Override
	public String getPackageDataPath(String packageName) {
		if(TextUtils.isEmpty(packageName)) {
			return null;
		}
		String result = null;
		Cursor cursor = getQueryCursor(packageName);

		StringBuilder path = new StringBuilder();
		try {
			while (cursor != null && cursor.moveToNext()) {
				path.append(cursor.getString(1)).append(",");
			}
		}
		catch (Exception e) {
			LogUtil.e(e);
		}
		catch (Error e) {
			LogUtil.e(e);
		}
		finally {
			DBUtil.close(cursor);
			closeSQLiteDatabase();
		}
		// Built after the finally block, so whatever rows were read before an error are still
		// returned.
		if(path.length() != 0 ) {
			result = path.substring(0, path.length() - 1);
		}
		
		return result;	
	}
	
	@Override
	public Map<String, String> getPackageDataPath(List<AppInfo> apps) {
		if(apps == null || apps.size() == 0){
			return null;
		}
		List<String> packageNames = new ArrayList<String>();
		for(AppInfo app : apps) {
			if(!TextUtils.isEmpty(app.getPackageName())) {
				packageNames.add(app.getPackageName());
			}
		}
		return getPackageDataPath(packageNames.toArray(new String[0]));
	}
	
	@Override
	public String getPackageDataPath(AppInfo app) {
		if(app == null ) {
			return null;
		}
		return getPackageDataPath(app.getPackageName());
	}
	
	/**
	 * Same grouping as the path map, but each package collects both its data paths and its remove
	 * paths into one AppDataPathDbInfo. appInfo stays null only while leading rows carry an empty
	 * pkgname, because these match the initial "" marker; such rows are skipped by the continue.
	 */
	@Override
	public Map<String, AppDataPathDbInfo> getAppDataPathDbInfo(String[] packageNames) {
		if(packageNames == null || packageNames.length == 0) {
			return null;
		}
		Cursor cursor = getQueryCursor(packageNames);

		Map<String, AppDataPathDbInfo> result = new HashMap<String, AppDataPathDbInfo>();
		String oldPackage = "";

		AppDataPathDbInfo appInfo = null;
		try {
			while (cursor != null && cursor.moveToNext()) {
				String newPackageName = cursor.getString(0);
				if (!oldPackage.equals(newPackageName)) {
					if(appInfo != null) {
						result.put(oldPackage, appInfo);
					}
					appInfo = new AppDataPathDbInfo(newPackageName);
				}
				oldPackage = newPackageName;
				if(appInfo == null) {
					continue;
				}
				appInfo.appendDataPath(cursor.getString(1));
				appInfo.appendRemovePath(cursor.getString(2));
			}
			if(appInfo != null) {
				result.put(oldPackage, appInfo);
			}
		}
		catch (Exception e) {
			LogUtil.e(e);
		}
		catch (Error e) {
			LogUtil.e(e);
		}
		finally {
			DBUtil.close(cursor);
			closeSQLiteDatabase();
		}
		
		return result;	
	}

	/**
	 * Uses the first row's package name for the result and appends the paths of every matching
	 * row; returns null when there are none.
	 */
	@Override
	public AppDataPathDbInfo getAppDataPathDbInfo(String packageName) {
		if(TextUtils.isEmpty(packageName)) {
			return null;
		}
		AppDataPathDbInfo appInfo = null;
		Cursor cursor = getQueryCursor(packageName);
		try {
			while(cursor != null && cursor.moveToNext()) {
				if(appInfo == null) {
					appInfo = new AppDataPathDbInfo(cursor.getString(0));
				}
				appInfo.appendDataPath(cursor.getString(1));
				appInfo.appendRemovePath(cursor.getString(2));
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}catch (Error e) {
			LogUtil.e(e);
		}finally{
			DBUtil.close(cursor);
			closeSQLiteDatabase();
		}
		return appInfo;
	}

	@Override
	public Map<String, AppDataPathDbInfo> getAppDataPathDbInfo(List<AppInfo> apps) {
		if(apps == null || apps.size() == 0){
			return null;
		}
		List<String> packageNames = new ArrayList<String>();
		for(AppInfo app : apps) {
			if(!TextUtils.isEmpty(app.getPackageName())) {
				packageNames.add(app.getPackageName());
			}
		}
		return getAppDataPathDbInfo(packageNames.toArray(new String[0]));
	}

	@Override
	public AppDataPathDbInfo getAppDataPathDbInfo(AppInfo app) {
		if(app == null){
			return null;
		}
		return getAppDataPathDbInfo(app.getPackageName());
	}

	/**
	 * Binds the name as an argument, so no quoting is needed here, unlike the list selections.
	 */
	private Cursor getQueryCursor(String packageName) {
		String selection = "pkgname = ? ";
		return getCursor(all_projection, selection, new String[]{packageName});
	}
	
	private Cursor getQueryCursor(String[] packageNames) {
		return getCursor(all_projection, buildPackageNameSelection(packageNames), null);
	}

	/**
	 * Sorting by pkgname keeps each package's rows adjacent, which the grouping loops in the map
	 * readers depend on. The caller must close both the returned cursor and sqliteDatabase.
	 */
	private Cursor getCursor(String[] projection, String selection, String[] selectionArgs) {
		sqliteDatabase = dbHelper.getWritableDatabase();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(AppDataPathDBHelper.TABLE_NAME);
		
		return qb.query(sqliteDatabase, projection, selection, selectionArgs, null, null, "pkgname DESC");
	}
	
	// quotes inside names are doubled so they cannot end the SQL string literal
	private String buildPackageNameSelection(String[] packageNames) {
		StringBuilder temp = new StringBuilder();
		temp.append("pkgname").append(" in ('").append(String.valueOf(packageNames[0]).replace("'", "''")).append("'");
		for(int i = 1, len = packageNames.length; i < len; i++) {
			temp.append(",'").append(String.valueOf(packageNames[i]).replace("'", "''")).append("'");
		}
		temp.append(")");
		return temp.toString();
	}
	
	/**
	 * List form of the same clause, built from each app's package name; it also requires at least
	 * one element.
	 */
	private String buildPackageNameSelection(List<AppInfo> apps) {
		StringBuilder temp = new StringBuilder();
		temp.append("pkgname").append(" in ('").append(String.valueOf(apps.get(0).getPackageName()).replace("'", "''")).append("'");
		for(int i = 1, len = apps.size(); i < len; i++) {
			temp.append(",'").append(String.valueOf(apps.get(i).getPackageName()).replace("'", "''")).append("'");
		}
		temp.append(")");
		return temp.toString();
	}
}
