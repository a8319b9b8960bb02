/*
 * Reads and writes reminder rows through the URI chosen by CalendarSupportUriManager, mapping each
 * row to a LeReminder and back to ContentValues. Every read path goes through buildOneReminder. It
 * reads required columns by name, reads optional columns only when present, and then attaches a
 * sid from the private database keyed by the current user and row id. Insert and update both use
 * reminderToContentValues. The queries that open cursors close them in finally through
 * closeCursor. The user name and URI are captured once per instance.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.privatedata.CalendarSupportDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.LeReminder;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public class LeReminderDaoImp implements LeReminderDao {

	private Context mContext;
	private ContentResolver resolver;
	/**
	 * Captured at construction; an instance keeps using this user for sid lookups even if the
	 * signed-in account changes.
	 */
	private String currentUser;
	/**
	 * Copy of the static URI taken at construction, so the V1/V2 choice is fixed for this
	 * instance.
	 */
	private Uri LeReminderUri;

	public LeReminderDaoImp() {
		mContext = ContextUtil.getContext();
		resolver = mContext.getContentResolver();
		currentUser = LsfWrapper.getUserName();
		LeReminderUri = CalendarSupportUriManager.LeReminderUri;
	}

	/**
	 * Returns every row ordered by _id. Exceptions from the query or column lookups propagate to
	 * the caller, but the cursor is still closed.
	 */
	@Override
	public List<LeReminder> queryAllLeReminders() {
		Cursor cursor = null;
		List<LeReminder> leReminders = null;

		try {
			cursor = resolver.query(LeReminderUri, null, null, null, "_id");
			leReminders = parseRemindersFromCursor(cursor);
		} finally {
			closeCursor(cursor);
		}

		return leReminders;
	}

	/**
	 * A null cursor yields an empty list, not null.
	 */
	private List<LeReminder> parseRemindersFromCursor(Cursor cursor) {

		List<LeReminder> leReminders = new ArrayList<LeReminder>();

		// 从cursor 填充list
		while (cursor != null && cursor.moveToNext()) {
			LeReminder leReminder = buildOneReminder(cursor);
			leReminders.add(leReminder);
		}

		return leReminders;
	}

	/**
	 * Reads the current cursor row. Each getColumnIndexOrThrow throws IllegalArgumentException if
	 * the provider lacks that column, so the required columns must all exist.
	 */
	private LeReminder buildOneReminder(Cursor cursor) {

		LeReminder bean = new LeReminder();

		bean.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		bean.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("Title")));
		bean.setStartDate(cursor.getLong(cursor
				.getColumnIndexOrThrow("StartDate")));
		bean.setDayOfMonth(cursor.getInt(cursor
				.getColumnIndexOrThrow("DayOfMonth")));
		bean.setHasAlarm(cursor.getInt(cursor
				.getColumnIndexOrThrow("HasAlarm")));
		bean.setDescription(cursor.getString(cursor
				.getColumnIndexOrThrow("Description")));
		bean.setOtherDescription(cursor.getString(cursor
				.getColumnIndexOrThrow("OtherDescription")));
		bean.setCardReminders(cursor.getInt(cursor
				.getColumnIndexOrThrow("card_reminders")));
		bean.setAlarmTime(cursor.getInt(cursor
				.getColumnIndexOrThrow("alarm_time")));
		bean.setAlarmtype(cursor.getInt(cursor
				.getColumnIndexOrThrow("alarm_type")));
		bean.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
		bean.setSkipCount(cursor
				.getInt(cursor.getColumnIndexOrThrow("SkipCount")));
		bean.setSmsId(cursor.getInt(cursor.getColumnIndexOrThrow("sms_id")));
		bean.setFlightId(cursor.getString(cursor
				.getColumnIndexOrThrow("flight_id")));
		bean.setFromLocation(cursor.getString(cursor
				.getColumnIndexOrThrow("from_location")));
		bean.setToLocation(cursor.getString(cursor
				.getColumnIndexOrThrow("to_location")));
		bean.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
		bean.setNextAlarmTime(cursor.getLong(cursor
				.getColumnIndexOrThrow("next_alarm_time")));
		bean.setOrg(cursor.getString(cursor.getColumnIndexOrThrow("org")));
		bean.setLastModifyTime(cursor.getLong(cursor
				.getColumnIndexOrThrow("net_last_modified_time")));

		// alert_type and tag are optional: getColumnIndex returns -1 when a column is absent, and
		// the bean then keeps its default value.
		int idx = -1;
		idx = cursor.getColumnIndex("alert_type");
		if (idx != -1) {
			bean.setAlertType(cursor.getInt(idx));
		}
		idx = cursor.getColumnIndex("tag");
		if (idx != -1) {
			bean.setTag(cursor.getString(idx));
		}

		// 填充extend字段
		fillExtendDatas(bean, cursor);

		// 从私有数据库取 sid
		Long sid = CalendarSupportDBHelper.getLeReminderSID(currentUser,
				bean.getId());
		// A missing or zero sid is treated as no sid, so the bean's sid is left unset.
		if (sid != null && sid != 0l) {
			bean.setSid(sid);
		}
		return bean;

	}

	/**
	 * data1 to data5 follow the same optional pattern, each set only when the provider exposes
	 * that column.
	 */
	private void fillExtendDatas(LeReminder bean, Cursor cursor) {

		int idx = -1;
		idx = cursor.getColumnIndex("data1");
		if (idx != -1) {
			bean.setData1(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex("data2");
		if (idx != -1) {
			bean.setData2(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex("data3");
		if (idx != -1) {
			bean.setData3(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex("data4");
		if (idx != -1) {
			bean.setData4(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex("data5");
		if (idx != -1) {
			bean.setData5(cursor.getString(idx));
		}
	}

	/**
	 * Queries a single row by appending the id, e.g. id 7 gives ".../event/7". Only the first row
	 * is used, and null is returned when the cursor is null or empty.
	 */
	@Override
	public LeReminder queryLeReminderById(long id) {

		Cursor cursor = null;
		LeReminder leReminder = null;

		Uri queryUri = ContentUris.withAppendedId(LeReminderUri, id);
		try {
			cursor = resolver.query(queryUri, null, null, null, null);
			// The early return still runs the finally block, so the cursor is closed.
			if (cursor == null || !cursor.moveToNext()) {
				return leReminder;
			} else {
				leReminder = buildOneReminder(cursor);
			}
		} finally {
			closeCursor(cursor);
		}

		return leReminder;
	}

	@Override
	public void deleteLeReminderById(long id) {

		// Deletes one row through the id-suffixed URI. Unlike most other methods here, provider
		// exceptions are not caught.
		Uri deleteUri = ContentUris.withAppendedId(LeReminderUri, id);
		if (resolver != null && deleteUri != null) {
			resolver.delete(deleteUri, null, null);
		}
	}

	/**
	 * The new row id is parsed from the last segment of the URI the provider returns. If the bean
	 * already has a positive id, that _id is sent too, so the row keeps it.
	 */
	@Override
	public long insertLeReminder(LeReminder leReminder) {
		ContentValues contentValues = reminderToContentValues(leReminder);
		Uri newReminderUri = resolver.insert(LeReminderUri, contentValues);
		return ContentUris.parseId(newReminderUri);
	}

	/**
	 * _id is included only when positive, so an id of 0 lets the provider assign one. Every other
	 * mapped column is always written, so an update replaces all of them with the bean's values.
	 */
	private ContentValues reminderToContentValues(LeReminder leReminder) {

		ContentValues cv = new ContentValues();

		if (leReminder.getId() > 0) {
			cv.put("_id", leReminder.getId());
		}
		cv.put("Title", leReminder.getTitle());
		cv.put("StartDate", leReminder.getStartDate());
		cv.put("DayOfMonth", leReminder.getDayOfMonth());
		cv.put("HasAlarm", leReminder.getHasAlarm());
		cv.put("Description",
				leReminder.getDescription());
		cv.put("OtherDescription",
				leReminder.getOtherDescription());
		cv.put("card_reminders",
				leReminder.getCardReminders());
		cv.put("alarm_time", leReminder.getAlarmTime());
		cv.put("alarm_type", leReminder.getAlarmtype());
		cv.put("type", leReminder.getType());
		cv.put("SkipCount", leReminder.getSkipCount());
		cv.put("sms_id", leReminder.getSmsId());
		cv.put("flight_id", leReminder.getFlightId());
		cv.put("from_location",
				leReminder.getFromLocation());
		cv.put("to_location", leReminder.getToLocation());
		cv.put("state", leReminder.getState());
		cv.put("next_alarm_time",
				leReminder.getNextAlarmTime());
		cv.put("org", leReminder.getOrg());
		cv.put("net_last_modified_time",
				leReminder.getLastModifyTime());

		// Unlike the read side, alert_type and tag are always written.
		cv.put("alert_type", leReminder.getAlertType());
		cv.put("tag", leReminder.getTag());

		// extend fields
		cv.put("data1", leReminder.getData1());
		cv.put("data2", leReminder.getData2());
		cv.put("data3", leReminder.getData3());
		cv.put("data4", leReminder.getData4());
		cv.put("data5", leReminder.getData5());

		return cv;
	}

	/**
	 * Returns the number of rows the provider reports as updated; an exception is logged and 0 is
	 * returned.
	 */
	@Override
	public int updateLeReminder(LeReminder leReminder) {

		Uri updateUri = ContentUris.withAppendedId(LeReminderUri,
				leReminder.getId());
		int effectCount = 0;
		try {
			ContentValues cv = reminderToContentValues(leReminder);
			effectCount = resolver.update(updateUri, cv, null, null);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return effectCount;
	}

	/**
	 * Failures while closing are logged instead of thrown, so they cannot hide the method's own
	 * result.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	/**
	 * 取最大的 本地 最近一次修改时间
	 */
	public long queryMaxLocalLastModifiedTime() {

		Cursor cursor = null;
		// Stays -1 when there are no rows, the cursor is null, or anything throws.
		long lastModifiedTime = -1l;

		try {

			// Sorting descending and reading only the first row yields the largest
			// local_last_modified_time.
			String orderBy = "local_last_modified_time desc";

			cursor = resolver.query(LeReminderUri, null, null, null, orderBy);

			if (cursor != null && cursor.moveToNext()) {

				lastModifiedTime = cursor
						.getLong(cursor
								.getColumnIndexOrThrow("local_last_modified_time"));
			}

		} catch (Exception e) {
			LogUtil.e(e);
		} finally {

			closeCursor(cursor);
		}

		return lastModifiedTime;
	}

	/**
	 * Builds one IN selection from all ids, e.g. ids 3, 5, 9 give "_id in (3, 5, 9)", and deletes
	 * in a single call. Any exception, including one from a null list, is logged and not thrown.
	 */
	@Override
	public void batchDeleteLeReminders(List<LeReminder> data) {

		try {
			StringBuilder sb = new StringBuilder();

			int total = data.size();
			for (int i = 0; i < total; i++) {

				if (i > 0) {
					sb.append(", ");
				}

				LeReminder r = data.get(i);
				sb.append(r.getId());
			}

			String selection = "_id in (" + sb
					+ ")";

			resolver.delete(LeReminderUri, selection, null);
		} catch (Exception e) {

			LogUtil.e(e);
		}
	}

	/**
	 * Counts rows with a projection of only _id; returns 0 when the cursor is null or the query
	 * throws.
	 */
	@Override
	public int getTotalCount() {

		int totalCount = 0;
		Cursor cursor = null;

		String[] projection = new String[] { "_id" };

		try {
			cursor = resolver.query(LeReminderUri, projection, null, null,
					null);
			if (cursor != null) {
				totalCount = cursor.getCount();
			}
		} catch (Exception e) {

			LogUtil.e(e);
		} finally {

			closeCursor(cursor);
		}
		return totalCount;
	}

	/**
	 * Deletes every row at the reminder URI and returns the provider's count; exceptions
	 * propagate.
	 */
	@Override
	public int deleteAll() {
		return resolver.delete(LeReminderUri, null, null);
	}

}
