package com.lenovo.leos.cloud.lcp.sync.modules.calllog.dao.impl;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;

import com.lenovo.leos.cloud.lcp.common.util.DBUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.dao.CalllogDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.dao.po.Calllog;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

/**
 * The call log on the system's CallLog.Calls provider.
 */
public class CalllogDaoImpl implements CalllogDao {
	private static final String[] PROJECTION = { Calls._ID, Calls.NUMBER, Calls.DATE, Calls.TYPE,
			Calls.DURATION, Calls.NEW, Calls.IS_READ, Calls.CACHED_NAME, Calls.CACHED_NUMBER_TYPE,
			Calls.CACHED_NUMBER_LABEL, Calls.NUMBER_PRESENTATION };

	private ContentResolver resolver() {
		return ContextUtil.getContext().getContentResolver();
	}

	@Override
	public void traverseAllCalllog(Visitor visitor, String order) {
		traverse(visitor, null, null, order);
	}

	@Override
	public void traverseCalllog(Visitor visitor, String where, String[] args) {
		traverse(visitor, where, args, Calls.DATE);
	}

	private void traverse(Visitor visitor, String where, String[] args, String order) {
		Cursor cursor = resolver().query(Calls.CONTENT_URI, PROJECTION, where, args, order);
		try {
			if (cursor == null) {
				return;
			}
			int total = cursor.getCount();
			int i = 0;
			while (cursor.moveToNext()) {
				if (!visitor.onVisit(read(cursor), i++, total)) {
					break;
				}
			}
		} finally {
			DBUtil.close(cursor);
		}
	}

	private Calllog read(Cursor c) {
		Calllog calllog = new Calllog();
		calllog.id = c.getInt(0);
		calllog.number = c.getString(1);
		calllog.date = c.getLong(2);
		calllog.type = c.getInt(3);
		calllog.duration = c.getLong(4);
		calllog.isNew = c.getInt(5);
		calllog.isRead = c.getInt(6);
		calllog.cachedName = c.getString(7);
		calllog.cachedNumberType = c.getInt(8);
		calllog.cachedNumberLabel = c.getString(9);
		calllog.presentation = c.getInt(10);
		return calllog;
	}

	private ContentValues toValues(Calllog calllog) {
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, calllog.number);
		values.put(Calls.DATE, calllog.date);
		values.put(Calls.TYPE, calllog.type);
		values.put(Calls.DURATION, calllog.duration);
		values.put(Calls.NEW, calllog.isNew);
		values.put(Calls.IS_READ, calllog.isRead);
		values.put(Calls.NUMBER_PRESENTATION, calllog.presentation);
		return values;
	}

	@Override
	public void delCalllog(int id) {
		resolver().delete(ContentUris.withAppendedId(Calls.CONTENT_URI, id), null, null);
	}

	@Override
	public String getCalllogCount(String where, String[] args) {
		Cursor cursor = resolver().query(Calls.CONTENT_URI, new String[] { Calls._ID }, where, args, null);
		try {
			return cursor == null ? "" : String.valueOf(cursor.getCount());
		} finally {
			DBUtil.close(cursor);
		}
	}

	@Override
	public String createCalllog(Calllog calllog) {
		Uri uri = resolver().insert(Calls.CONTENT_URI, toValues(calllog));
		return uri == null ? "" : uri.getLastPathSegment();
	}

	@Override
	public void updateCalllog(Calllog calllog) {
		resolver().update(ContentUris.withAppendedId(Calls.CONTENT_URI, calllog.id), toValues(calllog), null, null);
	}
}
