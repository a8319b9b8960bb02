package com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.privatedata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.leos.cloud.lcp.common.util.DBUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The links of local events to their server ids, per user: held in memory while a task runs and
 * written to the SDK's private database by persist().
 */
public final class PrivateDBHelper {

	private static SQLiteOpenHelper helper;
	private static String loadedUser;
	private static Map<Long, Long> cid2sid = new HashMap<Long, Long>();

	private PrivateDBHelper() {
	}

	private static synchronized SQLiteDatabase db() {
		if (helper == null) {
			helper = new SQLiteOpenHelper(ContextUtil.getContext(), "lcp_calendar_private.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE event_sid (user TEXT, cid INTEGER, sid INTEGER)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	private static Map<Long, Long> links(String user) {
		if (user == null ? loadedUser != null : !user.equals(loadedUser)) {
			cid2sid = new HashMap<Long, Long>();
			loadedUser = user;
			Cursor c = db().query("event_sid", new String[] { "cid", "sid" }, "user=?", new String[] { String.valueOf(user) },
					null, null, null);
			try {
				while (c.moveToNext()) {
					cid2sid.put(c.getLong(0), c.getLong(1));
				}
			} finally {
				DBUtil.close(c);
			}
		}
		return cid2sid;
	}

	public static synchronized Long getEventSID(String user, Long cid) {
		return links(user).get(cid);
	}

	public static synchronized void setEventSID(String user, Long cid, Long sid) {
		links(user).put(cid, sid);
	}

	public static synchronized void delEventSID(String user, Long cid) {
		links(user).remove(cid);
	}

	/**
	 * Writes the links held for the current user.
	 */
	public static synchronized void persist() {
		if (loadedUser == null) {
			return;
		}
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			db.delete("event_sid", "user=?", new String[] { loadedUser });
			for (Map.Entry<Long, Long> e : cid2sid.entrySet()) {
				ContentValues cv = new ContentValues();
				cv.put("user", loadedUser);
				cv.put("cid", e.getKey());
				cv.put("sid", e.getValue());
				db.insert("event_sid", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static synchronized void clearData() {
		db().delete("event_sid", null, null);
		cid2sid = new HashMap<Long, Long>();
		loadedUser = null;
	}
}
