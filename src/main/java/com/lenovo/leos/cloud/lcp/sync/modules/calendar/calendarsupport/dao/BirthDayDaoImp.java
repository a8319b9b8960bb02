/*
 * Reads and writes birthday rows through the ContentResolver at
 * CalendarSupportUriManager.BirthDayUri. Queries map each cursor row to a BirthDay with
 * buildOneBirthday, which also attaches the sync id looked up for the current user; writes go
 * through birthDayToContentValues, so insert and update send the same column set.
 * queryAllBirthDays, queryBirthDayById and getTotalCount skip rows with is_deleted set, while
 * queryMaxLocalLastModifiedTime and the delete methods apply no such filter. Context, resolver and
 * user name are captured once per instance.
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
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.BirthDay;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public class BirthDayDaoImp implements BirthDayDao {

	private Context mContext = ContextUtil.getContext();
	private ContentResolver resolver = mContext.getContentResolver();
	/**
	 * Read once at construction, so every SID lookup by this instance uses this user name even if
	 * it later changes.
	 */
	private String currentUser = LsfWrapper.getUserName();
	private Uri birthDayUri = CalendarSupportUriManager.BirthDayUri;

	@Override
	public List<BirthDay> queryAllBirthDays() {
		Cursor cursor = null;
		String where = "is_deleted = 0 ";
		try {
			// Rows come back ordered by _id ascending.
			cursor = resolver.query(birthDayUri, null, where, null, "_id");
			return parseBirthdaysFromCursor(cursor);
		} finally {
			closeCursor(cursor);
		}
	}

	private List<BirthDay> parseBirthdaysFromCursor(Cursor cursor) {
		List<BirthDay> result = new ArrayList<BirthDay>();
		// A null cursor gives an empty list rather than an exception.
		while (cursor!=null && cursor.moveToNext()) {
			BirthDay birthDay = buildOneBirthday(cursor);
			result.add(birthDay);
		}
		return result;
	}

	private BirthDay buildOneBirthday(Cursor cursor) {
		BirthDay birthDay = new BirthDay();
		// Columns read with getColumnIndexOrThrow are required and throw IllegalArgumentException
		// if the provider lacks them; is_leap_month, AlertType and data1 to data5 are optional and
		// left unset when absent.
		birthDay.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		birthDay.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
		birthDay.setNote(cursor.getString(cursor.getColumnIndexOrThrow("note")));
		birthDay.setAlertTime(cursor.getLong(cursor.getColumnIndexOrThrow("AlertTime")));
		birthDay.setBirthdayReminders(cursor.getInt(cursor.getColumnIndexOrThrow("birthday_reminders")));
		birthDay.setIsLunar(cursor.getInt(cursor.getColumnIndexOrThrow("IsLunar")));
		birthDay.setIgnoreYear(cursor.getInt(cursor.getColumnIndexOrThrow("ignoreYear")));
		birthDay.setLocalLastModifyTime(cursor.getLong(cursor.getColumnIndexOrThrow("local_last_modified_time")));
		birthDay.setNetLastModifyTime(cursor.getLong(cursor.getColumnIndexOrThrow("net_last_modified_time")));
		birthDay.setHasAlarm(cursor.getInt(cursor.getColumnIndexOrThrow("HasAlarm")));
		birthDay.setSex(cursor.getInt(cursor.getColumnIndexOrThrow("sex")));
		birthDay.setPhotoUri(cursor.getString(cursor.getColumnIndexOrThrow("photo_uri")));
		birthDay.setNextAlarmTime(cursor.getLong(cursor.getColumnIndexOrThrow("next_alarm_time")));
		birthDay.setPhoneNumber(cursor.getString(cursor.getColumnIndexOrThrow("PhoneNum")));
		birthDay.setRawContactId(cursor.getLong(cursor.getColumnIndexOrThrow("RawContactId")));
		birthDay.setMonth(cursor.getInt(cursor.getColumnIndexOrThrow("month")));
		birthDay.setDay(cursor.getInt(cursor.getColumnIndexOrThrow("day")));
		birthDay.setIsDeleted(cursor.getInt(cursor.getColumnIndexOrThrow("is_deleted")));

		birthDay.setIs_impored(cursor.getInt(cursor.getColumnIndexOrThrow("is_imported")));
		birthDay.setYear(cursor.getInt(cursor.getColumnIndexOrThrow("year")));
		birthDay.setIsSystemHeadIcon(cursor.getInt(cursor.getColumnIndexOrThrow("is_system_headicon")));

		if (cursor.getColumnIndex("is_leap_month") >= 0) {
			birthDay.setIsLeapMonth(cursor.getInt(cursor.getColumnIndexOrThrow("is_leap_month")));
		}

		if (cursor.getColumnIndex("AlertType") >= 0) {
			birthDay.setAlertType(cursor.getInt(cursor.getColumnIndexOrThrow("AlertType")));
		}

		fillExtendDatas(birthDay, cursor);

		Long sid = CalendarSupportDBHelper.getBirthdaySID(currentUser, birthDay.getId());
		// A null or zero SID means no server id is known, so the BirthDay keeps its default.
		if (sid != null && sid != 0) {
			birthDay.setSid(sid);
		}
		return birthDay;
	}

	private void fillExtendDatas(BirthDay birthDay, Cursor cursor) {
		// getColumnIndex returns -1 for a missing column, so each of data1 to data5 is copied only
		// when the provider has it.
		int index = cursor.getColumnIndex("data1");
		if (index > -1) {
			birthDay.setData1(cursor.getString(index));
		}

		index = cursor.getColumnIndex("data2");
		if (index > -1) {
			birthDay.setData2(cursor.getString(index));
		}

		index = cursor.getColumnIndex("data3");
		if (index > -1) {
			birthDay.setData3(cursor.getString(index));
		}

		index = cursor.getColumnIndex("data4");
		if (index > -1) {
			birthDay.setData4(cursor.getString(index));
		}

		index = cursor.getColumnIndex("data5");
		if (index > -1) {
			birthDay.setData5(cursor.getString(index));
		}
	}

	@Override
	public BirthDay queryBirthDayById(long id) {
		Cursor cursor = null;
		String where = "is_deleted = 0 ";
		// The id is appended to the URI, yet the where clause still excludes deleted rows, so a
		// soft-deleted id returns null.
		Uri uri = ContentUris.withAppendedId(birthDayUri, id);
		try {
			cursor = resolver.query(uri, null, where, null, null);
			// Only the first matching row is used.
			if (cursor != null && cursor.moveToNext()) {
				return buildOneBirthday(cursor);
			}
		} finally {
			closeCursor(cursor);
		}

		return null;
	}

	@Override
	public void deleteBirthDayById(long id) {
		Uri uri = ContentUris.withAppendedId(birthDayUri, id);
		if (resolver != null && uri != null) {
			// Deletes by id URI with no is_deleted filter.
			resolver.delete(uri, null, null);
		}
	}

	@Override
	public long insertBirthDay(BirthDay birthDay) {

		ContentValues cv = birthDayToContentValues(birthDay);
		Uri uri = resolver.insert(birthDayUri, cv);
		// The new row id is parsed from the last path segment of the URI the provider returns.
		return ContentUris.parseId(uri);
	}

	private ContentValues birthDayToContentValues(BirthDay birthDay) {

		ContentValues cv = new ContentValues();
		// _id is sent only when positive, so a new BirthDay with id 0 lets the provider assign
		// one, while an update repeats its own id.
		if (birthDay.getId() > 0){
			cv.put("_id", birthDay.getId());
		}		
		cv.put("Name", birthDay.getName());
		cv.put("note", birthDay.getNote());
		cv.put("AlertTime", birthDay.getAlertTime());
		cv.put("birthday_reminders", birthDay.getBirthdayReminders());
		cv.put("IsLunar", birthDay.getIsLunar());
		cv.put("ignoreYear", birthDay.getIgnoreYear());
		cv.put("local_last_modified_time", birthDay.getLocalLastModifyTime());
		cv.put("net_last_modified_time", birthDay.getNetLastModifyTime());
		cv.put("HasAlarm", birthDay.getHasAlarm());
		cv.put("sex", birthDay.getSex());
		cv.put("photo_uri", birthDay.getPhotoUri());
		cv.put("next_alarm_time", birthDay.getNextAlarmTime());
		cv.put("PhoneNum", birthDay.getPhoneNumber());
		cv.put("RawContactId", birthDay.getRawContactId());
		cv.put("month", birthDay.getMonth());
		cv.put("day", birthDay.getDay());
		cv.put("is_deleted", birthDay.getIsDeleted());
		cv.put("is_imported", birthDay.getIs_impored());
		cv.put("is_system_headicon", birthDay.getIsSystemHeadIcon());
		cv.put("year", birthDay.getYear());
		cv.put("is_leap_month", birthDay.getIsLeapMonth());
		cv.put("AlertType", birthDay.getAlertType());

		cv.put("data1", birthDay.getData1());
		cv.put("data2", birthDay.getData2());
		cv.put("data3", birthDay.getData3());
		cv.put("data4", birthDay.getData4());
		cv.put("data5", birthDay.getData5());

		return cv;
	}

	@Override
	public int updateBirthDay(BirthDay birthDay) {
		// The target row is chosen by the id URI; the values are the full column set, including
		// _id.
		Uri uri = ContentUris.withAppendedId(birthDayUri, birthDay.getId());
		ContentValues cv = birthDayToContentValues(birthDay);
		return resolver.update(uri, cv, null, null);
	}
	
	/**
	 * Close errors are logged and swallowed, so a failing close in a finally block never hides the
	 * method's result or exception.
	 */
	private void closeCursor( Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}
	
	/**
	 * Sorts by local_last_modified_time descending and reads the first row, giving the newest
	 * value across all rows, soft-deleted ones included; returns -1 for no rows, a null cursor or
	 * any exception, which is logged.
	 */
	public long queryMaxLocalLastModifiedTime(){
        Cursor cursor = null;
        long max_last_modify_time = -1;
        try {                        	
            String sortOrder = "local_last_modified_time desc";
            cursor = resolver.query(birthDayUri, null, null, null, sortOrder);
            if (cursor != null && cursor.moveToNext()) {
            	max_last_modify_time = cursor.getLong(cursor.getColumnIndexOrThrow("local_last_modified_time"));            	
            	return max_last_modify_time;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            closeCursor(cursor);
        }		
		return max_last_modify_time;		
	}

	@Override
	public void batchDeleteBirthDays(List<BirthDay> data) {

		try {
			StringBuilder idSb = new StringBuilder();
			// Joins the ids into an IN list, e.g. ids 3, 7, 9 give "_id in (3, 7, 9)"; any
			// exception is logged and not rethrown.
			for (int i = 0, ie = data.size(); i < ie; i++) {
				if (i > 0) {
					idSb.append(", ");
				}

				idSb.append(data.get(i).getId());

			}
			resolver.delete(birthDayUri, "_id in (" + idSb + ")", null);
		} catch (Exception e) {
			LogUtil.e(e);
		}

	}

	@Override
	public int getTotalCount() {
		Cursor cursor = null;
		int count = 0;
		// Only _id is projected since just the row count is needed; failures are logged and give
		// 0.
		String[] projection = { "_id" };
		String where = "is_deleted = 0 ";
		try {
			cursor = resolver.query(birthDayUri, projection, where, null, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			closeCursor(cursor);
		}

		return count;
	}

	@Override
	public int deleteAll() {
		// Deletes every row with no filter and returns the count reported by the provider.
		return resolver.delete(birthDayUri, null, null);
	}

}
