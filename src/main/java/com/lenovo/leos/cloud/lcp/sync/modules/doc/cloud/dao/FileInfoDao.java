/*
 * Keeps a persistent record of file paths and their types through one shared instance. Reads go
 * through getCursor, which stores the open database in sqliteDatabase, and each reader closes that
 * handle in finally. Writes open and close their own handle. addFileInfo skips paths that are
 * already stored. getAll returns the paths whose files still exist and deletes the rows for
 * missing files. Public methods are synchronized so that threads do not share the database field
 * at the same time.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.DBUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FileInfoDao {
	
	private static FileInfoDao fileInfoDao = null;
	private static String[] all_projection = new String[]{
		"_id",
		"path",
		"type",
	};
	private SQLiteDatabase sqliteDatabase;
	private Context context;
	private FileDbHelper dbHelper;
	
	
	/**
	 * Only the first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static FileInfoDao getInstance(Context context){
		synchronized (FileInfoDao.class) {
			if(fileInfoDao == null){
				fileInfoDao = new FileInfoDao(context);
			}
		}
		return fileInfoDao;
	}
	
	
	private FileInfoDao(Context context) {  
		this.context = context;
	}  
	/**
	 * The helper is created lazily on first use and reused after that.
	 */
	private FileDbHelper getDbHelper() {
		if (dbHelper == null) {
			dbHelper = new FileDbHelper(context);
		}
		return dbHelper;
	}
	private void closeSQLiteDatabase() {
		DBUtil.close(sqliteDatabase);
		// Nulled after closing so no later code reuses a closed handle.
		sqliteDatabase = null;
	}
	
	private FileDbInfo queryByPath(String path) {
		Cursor cursor = null;
		FileDbInfo info = null;
		String selection = "path = ?";
		String[] selectionArgs = new String[] { path };
		try {
			// A null sort order means "_id DESC", so if a path appeared twice, the newest row
			// would be read.
			cursor = getCursor(null, all_projection, selection, selectionArgs);
			if (cursor == null) {
				return null;
			}

			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				String dbPath = cursor.getString(1);
				String type = cursor.getString(2);
				info = new FileDbInfo();
				info.setId(id);
				info.setPath(dbPath);
				info.setType(type);
				// Only the first matching row is read.
				break;
			} 
		} catch (Exception e) {
			LogUtil.e(e);
		} catch (Error e) {
			LogUtil.e(e);
		}finally {
			DBUtil.close(cursor);
			// Closes the database that getCursor opened for this query.
			closeSQLiteDatabase();
		}
		return info;
	}  
	
    public synchronized FileDbInfo addFileInfo(FileDbInfo fileInfo){  
    	// When the path is already stored, the passed object is returned as it is, and its id is
    	// not filled from the existing row.
    	FileDbInfo fileDbInfo = queryByPath(fileInfo.getPath());
   	 	if(fileDbInfo == null){
   	 		ContentValues values = new ContentValues();
   	 		values.put("path", fileInfo.getPath());
   	 		values.put("type", fileInfo.getType());
   	 		SQLiteDatabase db = null;
   	 		long rowId;
   	 		try{
	    		db = getDbHelper().getWritableDatabase();
	    		// insert returns -1 on failure, and that value becomes the object's id.
	    		rowId = db.insert(FileDbHelper.TABLE_NAME, null, values);
        	}finally {
        		DBUtil.close(db);
        	}
            fileInfo.setId(rowId);
   	 	}
        return fileInfo;
    }
    
    public synchronized Set<String> getAll(String sortOrder) {
		Cursor cursor = null;
		long id;
		String path;
		String type;
		FileDbInfo dbInfo = null;
		Set<String> resultDataList = new HashSet<String>();
		List<FileDbInfo> deleteDataList = new ArrayList<FileDbInfo>();
		try {
			cursor = getQueryCursor(sortOrder);
			if (cursor == null) {
				return resultDataList;
			}

			while (cursor.moveToNext()) {
				id = cursor.getLong(0);
				path = cursor.getString(1);
				type = cursor.getString(2);
				dbInfo = new FileDbInfo();
				dbInfo.setId(id);
				dbInfo.setPath(path);
				dbInfo.setType(type);
				// Rows whose file no longer exists are gathered for deletion instead of being
				// returned.
				if (new File(path).exists()) {
					resultDataList.add(path);
				} else {
					deleteDataList.add(dbInfo);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} catch (Error e) {
			LogUtil.e(e);
		} finally {
			DBUtil.close(cursor);
			closeSQLiteDatabase();
		}
		// Runs after the cursor and the read handle are closed, because it opens its own writable
		// handle.
		deleteSomeData(deleteDataList);
		return resultDataList;
	}
    
    public synchronized int getCount() {
		Cursor cursor = null;
		int i = 0;
		try {
			cursor = getCursor(null, new String[]{"count(*)"}, null, null);
			if (cursor == null) {
				return i;
			}
			
			if(cursor.moveToNext()){
				// Leaves 0 if the cursor has no row or the query fails.
				i = cursor.getInt(0);
			}

		} catch (Exception e) {
			LogUtil.e(e);
		} catch (Error e) {
			LogUtil.e(e);
		} finally {
			DBUtil.close(cursor);
			closeSQLiteDatabase();
		}
		return i;
	}
    
    public synchronized int deleteAll() {
		SQLiteDatabase db = null;
		Integer i = 0;
		try {
			db = getDbHelper().getWritableDatabase();
			// A null where clause deletes every row, and the return value is the number of rows
			// removed.
			i = db.delete(FileDbHelper.TABLE_NAME, null, null);
		} catch (Exception e) {
			LogUtil.e(e);
		} catch (Error e) {
			LogUtil.e(e);
		} finally {
			DBUtil.close(db);
		}
		return i;
	}
    
    private void deleteSomeData(List<FileDbInfo> dataLis) {
		if (dataLis == null || dataLis.isEmpty())
			return;

		// buildSelection empties the list as it reads it.
		String idSelection = buildSelection(dataLis);
		SQLiteDatabase db = null;
		try {
			db = getDbHelper().getWritableDatabase();
			// Ids are longs, so they are written directly into the IN list instead of being passed
			// as selection arguments.
			String selection = "_id in (" + idSelection + ")";

			db.delete(FileDbHelper.TABLE_NAME, selection, null);
		} catch (Exception e) {
			LogUtil.e(e);
		} catch (Error e) {
			LogUtil.e(e);
		} finally {
			DBUtil.close(db);
		}
	}
	/**
	 * 根据数据生成过滤字符串
	 */
	private String buildSelection(List<FileDbInfo> dataLis) {
		StringBuilder idSelection = new StringBuilder();

		int dataListSize = dataLis.size();

		for (int i = 0; i < dataListSize; i++) {
			// Takes items from the end, so the list is empty afterwards and the ids come out in
			// reverse order: ids [3,7,9] give "9,7,3".
			FileDbInfo data = dataLis.remove(dataListSize - i - 1);
			long id = data.getId();
			if(i != 0){
				idSelection.append(",");
			}
			idSelection.append(id);
		}
		return idSelection.toString();
	}


	private Cursor getQueryCursor(String sortOrder) {
		return getCursor(sortOrder, all_projection, null, null);
	}
	
	private Cursor getCursor(String sortOrder, String[] projection,
			String selection, String[] selectionArgs) {
		// The handle is stored in the field so the caller can close it after it finishes with the
		// cursor; any earlier handle in the field is overwritten.
		sqliteDatabase = getDbHelper().getWritableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(FileDbHelper.TABLE_NAME);
		String orderBy;
		if (!TextUtils.isEmpty(sortOrder)) {
			orderBy = sortOrder;
		} else {
			orderBy = FileDbHelper.DEFAULT_SORT_ORDER;
		}
		return qb.query(sqliteDatabase, projection, selection,
				selectionArgs, null, null, orderBy);
	}

}
