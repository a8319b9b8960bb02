/*
 * Builds one JSON request body with a "data" array of change records (create, update or delete)
 * for reminders, birthdays and schedules, and a "get" array of server ids to fetch. Callers add
 * entries through addBackupData and addGetData. Each entity is flattened by a per-type converter
 * and wrapped with its type, op, ids and update time. Birthdays whose photo needs uploading are
 * collected in a map keyed by birthday id. The base protocol reads the finished body through
 * getProtocolRoot.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.CalendarSupportUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.privatedata.CalendarSupportDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.BirthDay;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.LeReminder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.Schedule;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.SyncMetadata;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历数据的同步请求，包括修改和获取；
 * */
public class ContentSyncRequest extends BaseCalendarSupportProtocol {

	/**
	 * root holds both arrays under the keys "data" and "get"; the fields data and get refer to
	 * those same arrays, so appending to a field also changes root.
	 */
	private JSONObject root = new JSONObject();
	private JSONArray data;
	private JSONArray get;
	private Map<Long, BirthDay> uploadBirthPhotoList = new HashMap<Long, BirthDay>();
	private String currentUser;

	/**
	 * Creating both nodes up front means root carries "data" and "get" keys even when nothing is
	 * added; currentUser is assigned after them, so it stays null if node creation throws.
	 */
	public ContentSyncRequest(String currentUser) {
		try {
			//这里获取一下，等着操作
			this.getDataNode();
			this.getGETNode();
			this.currentUser = currentUser;
		} catch (JSONException e) {
			LogUtil.w(e);
		}
	}

	/**
	 * True only when both arrays are null or empty.
	 */
	public boolean isEmpty() {
		return (data == null || data.length() == 0)
				&& (get == null || get.length() == 0);
	}

	/**
	 * entity must be the class that type names, or the cast throws. A null entity or an
	 * unrecognised type leaves row as {} and data_update_time as 0, which is the shape of a delete
	 * record. The record is appended only when sid or cid is non-null.
	 */
	public void addBackupData(String type, String op, Long sid, Long cid,
			Object entity) throws JSONException {
		data = this.getDataNode();
		JSONObject obj = new JSONObject();
		JSONObject entityJson = new JSONObject();
		long update_time = 0;
		if (entity != null) {
			if ("reminder".equals(type)) {
				LeReminder leReminder = (LeReminder) entity;
				entityJson = this.reminder2Json(leReminder);
				update_time = leReminder.getLastModifyTime();
			} else if ("birthday".equals(type)) {
				BirthDay birthday = (BirthDay) entity;
				entityJson = this.birthday2Json(birthday);
				update_time = birthday.getNetLastModifyTime();
				checkUpdatePhoto(op, birthday);
			} else if ("schedule".equals(type)) {
				Schedule schedule = (Schedule) entity;
				entityJson = this.schedule2Json(schedule);
				update_time = schedule.getLastMod();
			}
		}
		obj.put("row", entityJson);
		obj.put("data_update_time", update_time);
		obj.put("type", type);
		obj.put("op", op);
		// A sid of 0 is not written, but since it is non-null it still lets the record be appended
		// below; for example sid=0 with cid=null gives a record with neither id key.
		if (sid != null && sid.longValue() != 0) {
			obj.put("sid", sid);
		}
		if (cid != null) {
			obj.put("cid", cid);
		}
		if (sid != null || cid != null) {
			data.put(obj);
		}
	}

	public void addGetData(Long sid) throws JSONException {
		get = this.getGETNode();
		if (sid != null && sid.longValue() != 0) {
			get.put(sid);
		}
	}

	/**
	 * Only birthdays with a non-empty photo URI qualify. Creates ("c") always queue the photo.
	 * Updates ("u") queue only when the ex column exists, metadata is found, and its ex1 differs
	 * from the current URI; that path also sets the begin-upload flag. Because the map is keyed by
	 * birthday id, a second add for the same id replaces the first.
	 */
	private void checkUpdatePhoto(String op, BirthDay birthday) {
		String photoUri = birthday.getPhotoUri();
		if (!TextUtils.isEmpty(photoUri)) {
			if (op.equals("c")) {
				uploadBirthPhotoList.put(birthday.getId(), birthday);
			} else if (op.equals("u") && SyncMetadata.HasExColumn) {
				SyncMetadata metadata = CalendarSupportDBHelper
						.getBirthdaySyncMetadata(currentUser, birthday.getId());
				if (metadata != null) {
					String ex1 = CalendarSupportUtils
							.replaceNullStr(metadata.getEx1());
					if (!photoUri.equals(ex1)) {
						uploadBirthPhotoList.put(birthday.getId(), birthday);
						CalendarSupportUtils.setBeginUploadFlag(currentUser, birthday);
					}
				}
			}
		}
	}

	/**
	 * Unlike the birthday and schedule converters, strings go in without clearNullString;
	 * Android's JSONObject.put removes the key when the value is null, so null reminder strings
	 * are left out of the row.
	 */
	private JSONObject reminder2Json(LeReminder r) throws JSONException {
		JSONObject oj = new JSONObject();
		oj.put("_id", r.getId());
		oj.put("Title", r.getTitle());
		oj.put("StartDate", r.getStartDate());
		oj.put("DayOfMonth", r.getDayOfMonth());
		oj.put("HasAlarm", r.getHasAlarm());
		oj.put("Description", r.getDescription());
		oj.put("OtherDescription", r.getOtherDescription());
		oj.put("card_reminders", r.getCardReminders());
		oj.put("alarm_time", r.getAlarmTime());
		oj.put("alarm_type", r.getAlarmtype());
		oj.put("type", r.getType());
		oj.put("SkipCount", r.getSkipCount());
		oj.put("sms_id", r.getSmsId());
		oj.put("flight_id", r.getFlightId());
		oj.put("from_location", r.getFromLocation());
		oj.put("to_location", r.getToLocation());
		oj.put("state", r.getState());
		oj.put("next_alarm_time", r.getNextAlarmTime());
		oj.put("org", r.getOrg());
		oj.put("net_last_modified_time", r.getLastModifyTime());
		oj.put("alert_type", r.getAlertType());
		oj.put("tag", r.getTag());
		oj.put("data1", r.getData1());
		oj.put("data2", r.getData2());
		oj.put("data3", r.getData3());
		oj.put("data4", r.getData4());
		oj.put("data5", r.getData5());
		return oj;
	}

	private JSONObject birthday2Json(BirthDay b) throws JSONException {
		JSONObject oj = new JSONObject();
		oj.put("_id", b.getId());
		oj.put("Name", clearNullString(b.getName()));
		oj.put("note", clearNullString(b.getNote()));
		oj.put("AlertTime", b.getAlertTime());
		oj.put("birthday_reminders", b.getBirthdayReminders());
		oj.put("IsLunar", b.getIsLunar());
		oj.put("ignoreYear", b.getIgnoreYear());
		oj.put("local_last_modified_time", b.getLocalLastModifyTime());
		oj.put("net_last_modified_time", b.getNetLastModifyTime());
		oj.put("HasAlarm", b.getHasAlarm());
		oj.put("sex", b.getSex());
		oj.put("photo_uri", clearNullString(b.getPhotoUri()));
		oj.put("next_alarm_time", b.getNextAlarmTime());
		oj.put("PhoneNum", clearNullString(b.getPhoneNumber()));
		oj.put("RawContactId", b.getRawContactId());
		oj.put("month", b.getMonth());
		oj.put("day", b.getDay());
		oj.put("year", b.getYear());
		oj.put("is_deleted", b.getIsDeleted());
		oj.put("is_imported", b.getIs_impored());
		oj.put("is_system_headicon", b.getIsSystemHeadIcon());
		oj.put("is_leap_month", b.getIsLeapMonth());
		oj.put("AlertType", b.getAlertType());
		oj.put("data1", b.getData1());
		oj.put("data2", b.getData2());
		oj.put("data3", b.getData3());
		oj.put("data4", b.getData4());
		oj.put("data5", b.getData5());
		return oj;
	}

	/**
	 * Maps null to "" so the key stays in the JSON, where a null value would drop it.
	 */
	private String clearNullString(String str) {
		return str == null ? "" : str;
	}

	private JSONObject schedule2Json(Schedule s) throws JSONException {
		JSONObject oj = new JSONObject();
		oj.put("_id", s.getId());
		oj.put("priority", s.getPriority());
		oj.put("due", s.getDue());
		oj.put("summary", clearNullString(s.getSummary()));
		oj.put("completed", s.getCompleted());
		oj.put("has_alarm", s.getHasAlarm());
		oj.put("trigger", s.getTrigger());
		oj.put("category", clearNullString(s.getCategory()));
		oj.put("created", s.getCreated());
		oj.put("last_mod", s.getLastMod());
		oj.put("status", s.getStatus());
		oj.put("percent_complete", s.getPercentComplete());
		oj.put("geographic_position", s.getGeographicPosition());
		oj.put("location", clearNullString(s.getLocation()));
		oj.put("classification", clearNullString(s.getClassfication()));
		oj.put("description", clearNullString(s.getDescription()));
		oj.put("type", s.getType());
		oj.put("sms_id", s.getSmsId());
		oj.put("flight_id", clearNullString(s.getFlightId()));
		oj.put("from_location", clearNullString(s.getFromLocation()));
		oj.put("to_location", clearNullString(s.getToLocation()));
		oj.put("org", s.getOrg());
		return oj;
	}

	/**
	 * Reuses the array already stored in root when there is one, so repeated calls return the same
	 * array and never replace earlier entries; it also refreshes the data field.
	 */
	private JSONArray getDataNode() throws JSONException {
		data = this.root.optJSONArray("data");
		if (data == null) {
			data = new JSONArray();
			this.root.put("data", data);
		}
		return data;
	}

	/**
	 * Same lookup-or-create as getDataNode, for the "get" key.
	 */
	private JSONArray getGETNode() throws JSONException {
		get = this.root.optJSONArray("get");
		if (get == null) {
			get = new JSONArray();
			this.root.put("get", get);
		}
		return get;
	}

	@Override
	protected Object getProtocolRoot() {
		return root;
	}

	/**
	 * Returns the live map, so the caller sees entries added by later addBackupData calls.
	 */
	public Map<Long, BirthDay> getUploadBirthPhotoList() {
		return uploadBirthPhotoList;
	}
}
