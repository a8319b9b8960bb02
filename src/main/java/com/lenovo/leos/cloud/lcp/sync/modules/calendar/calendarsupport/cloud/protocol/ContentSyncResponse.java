/*
 * Wraps a calendar-support sync reply held as a JSON tree and walks it through visitors supplied
 * by the caller. One constructor builds a fresh tree with result 0, and the other parses a reply
 * string; getResult reads its status code. tranversMap feeds cid/sid pairs from the reminder and
 * birthday arrays to a ContentBackupVisitor. tranverseData turns each entry of the data array into
 * a LeReminder, BirthDay or Schedule through the private json2 converters and passes it to a
 * ContentRestoreVisitor. A map of birthdays keyed by Long is carried alongside for callers through
 * its getter and setter.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.CalendarSupportUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.BirthDay;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.LeReminder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.Schedule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentSyncResponse extends BaseCalendarSupportProtocol {
    /**
     * Values of the sex field that json2Birthday maps to a female or male head icon; any other
     * value falls to the default icon.
     */
    private static final int CALENDAR_FEMALE_NUMBER = 0;
    private static final int CALENDAR_MALE_NUMBER = 1;

	/**
	 * Head-icon codes written into isSystemHeadIcon when a birthday arrives with no usable photo
	 * and no system icon set.
	 */
	private static final int CALENDAR_ICON_DEFAULT = 11;
	private static final int CALENDAR_ICON_FEMALE = 12;
	private static final int CALENDAR_ICON_MALE = 13;
	
    /**
     * The whole reply. Every reader in this class pulls from it with the lenient opt accessors, so
     * absent keys yield 0, 0L or an empty string rather than an exception, and absent arrays yield
     * null.
     */
    private JSONObject root;
    
    /**
     * Starts as an empty HashMap and is only read or replaced through the getter and setter; the
     * setter stores the caller's map reference as given.
     */
    private Map<Long, BirthDay> uploadBirthPhotoList = new HashMap<Long, BirthDay>();
    
    /**
     * Receives one cid/sid pair per item; returning false stops the walk of the array currently
     * being visited.
     */
    public interface ContentBackupVisitor {
        boolean onVisit(String type, Long cid, Long sid); 
    } 
    
    /**
     * Receives one decoded change. row is null when the type is not recognised or the entry has no
     * row object; returning false ends the walk.
     */
    public interface ContentRestoreVisitor {
        boolean onVisit(String type, String op, Object row, Long sid, String time); 
    } 
   
    public ContentSyncResponse() throws JSONException {
        root = new JSONObject();
        // Seeds a success result, so getResult on a locally built reply returns 0 rather than the
        // fallback value.
        root.put("result", 0);
        
    }
      
    public ContentSyncResponse(String jsonResponse) throws JSONException {
        // Throws JSONException if the text does not parse as a JSON object.
        root = new JSONObject(jsonResponse);
    }

    public int getResult() {
        // A reply with no result key reads as 2.
        return root.optInt("result", 2);
    }

    
    public Map<Long, BirthDay> getUploadBirthPhotoList() {
		return uploadBirthPhotoList;
	}

	public void setUploadBirthPhotoList(Map<Long, BirthDay> uploadBirthPhotoList) {
		this.uploadBirthPhotoList = uploadBirthPhotoList;
	}

	/**
	 * Exposes this reply's JSON tree to the base protocol class.
	 */
	@Override
    protected Object getProtocolRoot() {
        return root;
    }
    
    /**
     * Visits the reminder array first, then the birthday array, and either may be absent. A false
     * from the visitor breaks only the current loop, so stopping during reminders still lets every
     * birthday be visited. A missing cid or sid reads as 0.
     */
    public void tranversMap(ContentBackupVisitor visitor) {
        JSONArray reminderData = root.optJSONArray("reminder");
        JSONArray birthdayData = root.optJSONArray("birthday");
        if(reminderData != null) {
            int len = reminderData.length();
            String type = "reminder";
            for (int i = 0; i < len; i++) {
                JSONObject json = reminderData.optJSONObject(i);
                Long cid = json.optLong("cid");
                Long sid = json.optLong("sid");
                
                if(!visitor.onVisit(type, cid, sid)) {
                    break;
                }
                
            }
        }
        if(birthdayData != null) {
            int len = birthdayData.length();
            String type = "birthday";
            for (int i = 0; i < len; i++) {
                JSONObject json = birthdayData.optJSONObject(i);
                Long cid = json.optLong("cid");
                Long sid = json.optLong("sid");
                
				if(!visitor.onVisit(type, cid, sid)) {
					break;
				}
                
            }
        }
    }
    
    /**
     * Walks the data array in order, taking type, op, time and sid from each entry and decoding
     * its row by type: reminder, birthday or schedule. Unknown types, and entries without a row
     * object, are still passed on with a null row, so the visitor sees every entry until it
     * returns false.
     */
    public void tranverseData(ContentRestoreVisitor visitor) {
        JSONArray data = root.optJSONArray("data");
        if(data != null) {
            int len = data.length();
            for (int i = 0; i < len; i++) {
				JSONObject itemJson = data.optJSONObject(i);
				String type = itemJson.optString("type");
				String op = itemJson.optString("op");
				String time = itemJson.optString("time");
				Long sid = itemJson.optLong("sid");
				JSONObject rowData = itemJson.optJSONObject("row");

				Object o = null;
				if("reminder".equals(type)) {
				    if(rowData != null) {
				        o = json2Reminder(rowData);
				    }
					
				} else if("birthday".equals(type)) {
					if(rowData != null) {
						o = json2Birthday(rowData);
					}					
				} else if("schedule".equals(type)){
				    if(rowData != null) {
				        o = json2Schedule(rowData);
				    }
				}
				
    			if(!visitor.onVisit(type, op, o, sid, time)) {
    				break;
    			}
            }
        }
    }

    /**
     * Copies schedule columns field by field; missing keys default to 0 or an empty string, and
     * the JSON key classification feeds setClassfication.
     */
    private Schedule json2Schedule(JSONObject itemJson) {

    	Schedule schedule = new Schedule();
        
        schedule.setPriority(itemJson.optInt("priority"));
        schedule.setDue(itemJson.optLong("due"));
        schedule.setSummary(itemJson.optString("summary"));
        schedule.setCompleted(itemJson.optLong("completed"));
        schedule.setHasAlarm(itemJson.optInt("has_alarm"));
        schedule.setTrigger(itemJson.optLong("trigger"));
        schedule.setCategory(itemJson.optString("category"));
        schedule.setCreated(itemJson.optLong("created"));
        schedule.setLastMod(itemJson.optLong("last_mod"));
        schedule.setStatus(itemJson.optInt("status"));
        schedule.setPercentComplete(itemJson.optInt("percent_complete"));
        schedule.setGeographicPosition(itemJson.optInt("geographic_position"));
        schedule.setLocation(itemJson.optString("location"));
        schedule.setClassfication(itemJson.optString("classification"));
        schedule.setDescription(itemJson.optString("description"));
        schedule.setType(itemJson.optInt("type"));
        schedule.setSmsId(itemJson.optLong("sms_id"));
        schedule.setFlightId(itemJson.optString("flight_id"));
        schedule.setFromLocation(itemJson.optString("from_location"));
        schedule.setToLocation(itemJson.optString("to_location"));
        schedule.setOrg(itemJson.optInt("org"));

        return schedule;
    }

	/**
	 * Copies birthday columns as sent. Key casing is mixed (Name, AlertTime and PhoneNum beside
	 * note and sex), so each key must match the reply's spelling exactly or the field silently
	 * stays at its default.
	 */
	private BirthDay json2Birthday(JSONObject itemJson) {
        BirthDay birthDay = new BirthDay();
        
        birthDay.setName(itemJson.optString("Name"));
        birthDay.setNote(itemJson.optString("note"));
        birthDay.setAlertTime(itemJson.optLong("AlertTime"));
        birthDay.setBirthdayReminders(itemJson.optInt("birthday_reminders"));
        birthDay.setIsLunar(itemJson.optInt("IsLunar"));
        birthDay.setIgnoreYear(itemJson.optInt("ignoreYear"));
        birthDay.setLocalLastModifyTime(itemJson.optLong("local_last_modified_time"));
        birthDay.setNetLastModifyTime(itemJson.optLong("net_last_modified_time"));
        birthDay.setHasAlarm(itemJson.optInt("HasAlarm"));
        birthDay.setSex(itemJson.optInt("sex"));
        birthDay.setNextAlarmTime(itemJson.optLong("next_alarm_time"));
        birthDay.setPhoneNumber(itemJson.optString("PhoneNum"));
        birthDay.setRawContactId(itemJson.optLong("RawContactId"));
        birthDay.setMonth(itemJson.optInt("month"));
        birthDay.setDay(itemJson.optInt("day"));
        birthDay.setYear(itemJson.optInt("year"));
        birthDay.setIsDeleted(itemJson.optInt("is_deleted"));
        birthDay.setIs_impored(itemJson.optInt("is_imported"));
        birthDay.setIsLeapMonth(itemJson.optInt("is_leap_month"));
        birthDay.setAlertType(itemJson.optInt("AlertType"));
        birthDay.setData1(itemJson.optString("data1"));
        birthDay.setData2(itemJson.optString("data2"));
        birthDay.setData3(itemJson.optString("data3"));
        birthDay.setData4(itemJson.optString("data4"));
        birthDay.setData5(itemJson.optString("data5"));
        birthDay.setIsSystemHeadIcon(itemJson.optInt("is_system_headicon"));
        
        // The stored photo value is derived from the reply's photo_uri through
        // CalendarSupportUtils, and that derived value, possibly empty, is what ends up in
        // photoUri.
        String photoUri = itemJson.optString("photo_uri");
        String photoName = CalendarSupportUtils.parseSaveUriFromCloud(photoUri);
        // With no photo and no system icon chosen, an icon is assigned from sex. For example, sex
        // 1 gives CALENDAR_ICON_MALE (13), sex 0 gives 12, and sex 5 falls to the default 11. A
        // non-zero is_system_headicon is kept as sent.
        if(TextUtils.isEmpty(photoName) && birthDay.getIsSystemHeadIcon() == 0){
        	int expandBirthHeadIcon = -1;
    		switch(birthDay.getSex()){
    		case CALENDAR_FEMALE_NUMBER:
    			expandBirthHeadIcon = CALENDAR_ICON_FEMALE;
    			break;
    		case CALENDAR_MALE_NUMBER:
    			expandBirthHeadIcon = CALENDAR_ICON_MALE;
    			break;
    		default:
    			expandBirthHeadIcon = CALENDAR_ICON_DEFAULT;
    			break;
    		}
    		birthDay.setIsSystemHeadIcon(expandBirthHeadIcon);
        }
        
        birthDay.setPhotoUri(photoName);
        
        return birthDay;
	}

    /**
     * Copies reminder columns. The last-modified time comes from net_last_modified_time, and org
     * is read as a string here while json2Schedule reads it as an int.
     */
    private LeReminder json2Reminder(JSONObject itemJson) {
    	LeReminder leReminder = new LeReminder();
        leReminder.setTitle(itemJson.optString("Title"));
        leReminder.setStartDate(itemJson.optLong("StartDate"));
        leReminder.setDayOfMonth(itemJson.optInt("DayOfMonth"));
        leReminder.setHasAlarm(itemJson.optInt("HasAlarm"));
        leReminder.setDescription(itemJson.optString("Description"));
        leReminder.setOtherDescription(itemJson.optString("OtherDescription"));
        leReminder.setCardReminders(itemJson.optInt("card_reminders"));
        leReminder.setAlarmTime(itemJson.optInt("alarm_time"));
        leReminder.setAlarmtype(itemJson.optInt("alarm_type"));
        leReminder.setType(itemJson.optInt("type"));
        leReminder.setSkipCount(itemJson.optInt("SkipCount"));
        leReminder.setSmsId(itemJson.optLong("sms_id"));
        leReminder.setFlightId(itemJson.optString("flight_id"));
        leReminder.setFromLocation(itemJson.optString("from_location"));
        leReminder.setToLocation(itemJson.optString("to_location"));
        leReminder.setState(itemJson.optInt("state"));
        leReminder.setNextAlarmTime(itemJson.optLong("next_alarm_time"));
        leReminder.setOrg(itemJson.optString("org"));
        leReminder.setLastModifyTime(itemJson.optLong("net_last_modified_time"));
        leReminder.setAlertType(itemJson.optInt("alert_type"));
        leReminder.setTag(itemJson.optString("tag"));
        leReminder.setData1(itemJson.optString("data1"));
        leReminder.setData2(itemJson.optString("data2"));
        leReminder.setData3(itemJson.optString("data3"));
        leReminder.setData4(itemJson.optString("data4"));
        leReminder.setData5(itemJson.optString("data5"));
        
    	return leReminder;
    }
}
