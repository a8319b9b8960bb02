/*
 * Reads and writes to-do rows through a fixed content provider URI, mapping each row to a Schedule
 * and back to ContentValues. Reads go through buildOneSchedule, which requires every column and
 * then attaches a sid from the private database for the current user. Insert and update share
 * scheduleToContentValues; both log and rethrow provider errors, while delete logs and swallows
 * them. Cursors are closed in finally blocks through closeCursor.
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
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.Schedule;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDaoImpl implements ScheduleDao {

	/**
	 * Fixed URI; unlike the reminder DAO, it is not switched by CalendarSupportUriManager.
	 */
	private static final String SCHEDULE_URI = "content://com.lenovo.app.calendar/todo";

	private Uri scheduleUri = Uri.parse(SCHEDULE_URI);

	private Context mContext;
	private ContentResolver resolver;
	/**
	 * Captured at construction and used for every sid lookup made by this instance.
	 */
	private String currentUser;

	public ScheduleDaoImpl() {
		mContext = ContextUtil.getContext();
		resolver = mContext.getContentResolver();
		currentUser = LsfWrapper.getUserName();
	}

	/**
	 * Returns all rows ordered by _id; exceptions propagate, but the cursor is still closed.
	 */
	@Override
	public List<Schedule> queryAllSchedules() {
		Cursor cursor = null;
		List<Schedule> schedules = null;

		try {
			cursor = resolver.query(scheduleUri, null, null, null, "_id");
			schedules = parseSchedulesFromCursor(cursor);
		} finally {
			closeCursor(cursor);
		}

		return schedules;
	}

	/**
	 * A null cursor gives an empty list rather than null.
	 */
	private List<Schedule> parseSchedulesFromCursor(Cursor cursor) {

		List<Schedule> schedules = new ArrayList<Schedule>();

		// 从cursor 填充list
		while (cursor != null && cursor.moveToNext()) {

			Schedule schedule = buildOneSchedule(cursor);
			schedules.add(schedule);
		}

		return schedules;
	}

	/**
	 * Every column is read with getColumnIndexOrThrow, so any missing column throws
	 * IllegalArgumentException; no column is optional here.
	 */
	private Schedule buildOneSchedule(Cursor cursor) {

		Schedule schedule = new Schedule();

		schedule.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));

		schedule.setPriority(cursor.getInt(cursor
				.getColumnIndexOrThrow("priority")));

		schedule.setDue(cursor.getLong(cursor.getColumnIndexOrThrow("due")));

		schedule.setSummary(cursor.getString(cursor
				.getColumnIndexOrThrow("summary")));

		schedule.setCompleted(cursor.getLong(cursor
				.getColumnIndexOrThrow("completed")));

		schedule.setHasAlarm(cursor.getInt(cursor
				.getColumnIndexOrThrow("has_alarm")));

		schedule.setTrigger(cursor.getLong(cursor
				.getColumnIndexOrThrow("trigger")));

		schedule.setCategory(cursor.getString(cursor
				.getColumnIndexOrThrow("category")));

		schedule.setCreated(cursor.getLong(cursor
				.getColumnIndexOrThrow("created")));

		schedule.setLastMod(cursor.getLong(cursor
				.getColumnIndexOrThrow("last_mod")));

		schedule.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));

		schedule.setPercentComplete(cursor.getInt(cursor
				.getColumnIndexOrThrow("percent_complete")));

		// geographic_position is read and written as a float.
		schedule.setGeographicPosition(cursor.getFloat(cursor
				.getColumnIndexOrThrow("geographic_position")));

		schedule.setLocation(cursor.getString(cursor
				.getColumnIndexOrThrow("location")));

		schedule.setClassfication(cursor.getString(cursor
				.getColumnIndexOrThrow("classification")));

		schedule.setDescription(cursor.getString(cursor
				.getColumnIndexOrThrow("description")));

		schedule.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));

		schedule.setSmsId(cursor.getLong(cursor.getColumnIndexOrThrow("sms_id")));

		schedule.setFlightId(cursor.getString(cursor
				.getColumnIndexOrThrow("flight_id")));

		schedule.setFromLocation(cursor.getString(cursor
				.getColumnIndexOrThrow("from_location")));

		schedule.setToLocation(cursor.getString(cursor
				.getColumnIndexOrThrow("to_location")));

		schedule.setOrg(cursor.getInt(cursor.getColumnIndexOrThrow("org")));

		// 从私有数据库取 sid
		Long sid = CalendarSupportDBHelper.getScheduleSID(currentUser,
				schedule.getId());
		// A missing or zero sid means the schedule has no sid recorded, and the field is left
		// unset.
		if (sid != null && sid != 0l) {
			schedule.setSid(sid);
		}
		return schedule;
	}

	/**
	 * Returns null when the cursor is null or has no row; otherwise it maps only the first row.
	 */
	@Override
	public Schedule queryScheduleById(long id) {

		Schedule schedule = null;
		Cursor cursor = null;

		Uri queryUri = ContentUris.withAppendedId(scheduleUri, id);
		try {
			cursor = resolver.query(queryUri, null, null, null, null);
			if (cursor == null || !cursor.moveToNext()) {
				return schedule;
			} else {
				schedule = buildOneSchedule(cursor);
			}
		} finally {
			closeCursor(cursor);
		}

		return schedule;
	}

	/**
	 * Returns the id parsed from the inserted row's URI. Any failure, including from parsing, is
	 * logged and rethrown to the caller.
	 */
	@Override
	public long insertSchedule(Schedule schedule) throws Exception {

		ContentValues contentValues = scheduleToContentValues(schedule);
		Uri newScheduleUri;
		try {
			newScheduleUri = resolver.insert(scheduleUri, contentValues);
			return ContentUris.parseId(newScheduleUri);
		} catch (Exception e) {
			LogUtil.e(e);
			throw e;
		}

	}

	/**
	 * _id is sent only when positive, letting the provider assign one for 0. All other mapped
	 * columns are always written.
	 */
	private ContentValues scheduleToContentValues(Schedule schedule) {
		ContentValues cv = new ContentValues();

		if (schedule.getId() > 0) {
			cv.put("_id", schedule.getId());
		}

		cv.put("priority", schedule.getPriority());
		cv.put("due", schedule.getDue());
		cv.put("summary", schedule.getSummary());
		cv.put("completed", schedule.getCompleted());
		cv.put("has_alarm", schedule.getHasAlarm());
		cv.put("trigger", schedule.getTrigger());
		cv.put("category", schedule.getCategory());
		cv.put("created", schedule.getCreated());
		cv.put("last_mod", schedule.getLastMod());
		cv.put("status", schedule.getStatus());
		cv.put("percent_complete", schedule.getPercentComplete());
		cv.put("geographic_position", schedule.getGeographicPosition());
		cv.put("location", schedule.getLocation());
		cv.put("classification", schedule.getClassfication());
		cv.put("description", schedule.getDescription());
		cv.put("type", schedule.getType());
		cv.put("sms_id", schedule.getSmsId());
		cv.put("flight_id", schedule.getFlightId());
		cv.put("from_location", schedule.getFromLocation());
		cv.put("to_location", schedule.getToLocation());
		cv.put("org", schedule.getOrg());

		return cv;
	}

	/**
	 * Returns the provider's updated-row count; errors are logged and rethrown.
	 */
	@Override
	public int updateSchedule(Schedule schedule) throws Exception {

		Uri updateUri = ContentUris.withAppendedId(scheduleUri,
				schedule.getId());

		try {
			ContentValues cv = scheduleToContentValues(schedule);
			return resolver.update(updateUri, cv, null, null);
		} catch (Exception e) {
			LogUtil.e(e);
			throw e;
		}
	}

	/**
	 * Deletes one row by id; exceptions are logged and swallowed, so callers cannot tell whether
	 * it succeeded.
	 */
	@Override
	public void deleteScheduleById(long id) {
		try {
			Uri deleteUri =  ContentUris.withAppendedId(scheduleUri, id);
			if (resolver!=null && deleteUri != null) {
				resolver.delete(deleteUri, null, null);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Close failures are logged and not thrown.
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

}
