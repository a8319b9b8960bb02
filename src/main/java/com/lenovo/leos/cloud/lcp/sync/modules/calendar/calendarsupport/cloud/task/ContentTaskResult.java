/*
 * Holds the outcome of one calendar-support sync round: a result code and add, delete and update
 * counts for reminders, birthdays and schedules. The KEY_CS_ constants are the Bundle keys under
 * which CalendarSupportSyncTask.getParams publishes these counts, together with that task's own
 * result code, progress step and flow totals. toString renders all ten fields as comma-separated
 * name:value pairs for logging.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.task;

import java.io.Serializable;

public class ContentTaskResult implements Serializable{
	/**
	 * Fixed so serialized instances stay readable as long as the field set is compatible.
	 */
	private static final long serialVersionUID = -4231860359394498660L;
	
	public static final String KEY_CS_TASK_RESULT = "calendarSupportTaskResult";
	public static final String KEY_CS_PROGRESS_STATE = "calendarSupportProgressState";
	public static final String KEY_CS_RESULT_REAL_FLOW = "calendarSupportRealFlow";
	public static final String KEY_CS_RESULT_GZIP_FLOW = "calendarSupportGzipFlow";	
	public static final String KEY_CS_REMINDER_ADD = "calendarSupportLeReminderAdd";
	public static final String KEY_CS_REMINDER_UPDATE = "calendarSupportLeReminderUpdate";
	public static final String KEY_CS_REMINDER_DELETE = "calendarSupportLeReminderDelete";
	public static final String KEY_CS_BIRTHDAY_ADD = "calendarSupportBirthdayAdd";
	public static final String KEY_CS_BIRTHDAY_UPDATE = "calendarSupportBirthdayUpdate";
	public static final String KEY_CS_BIRTHDAY_DELETE = "calendarSupportBirthdayDelete";
	public static final String KEY_CS_SCHEDULE_ADD = "calendarSupportScheduleAdd";
	public static final String KEY_CS_SCHEDULE_UPDATE = "calendarSupportScheduleUpdate";
	public static final String KEY_CS_SCHEDULE_DELETE = "calendarSupportScheduleDelete";
	
	public int result;   //操作结果
	
	//add
	public int opLeReminderAdd;
	public int opBirthdayAdd;
	
	public int opScheduleAdd;
	
	//delete
	public int opLeReminderDelete;
	public int opBirthdayDelete;
	
	public int opScheduleDelete;
	
	
	//update
	public int opLeReminderUpdate;
	public int opBirthdayUpdate;
	
	public int opScheduleUpdate;
	
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Output order is reminder, schedule, then birthday, unlike the declaration order, e.g.
		// "result:0,opLeReminderAdd:2,opLeReminderUpdate:0,...".
		builder.append("result:").append(result);
		builder.append(",opLeReminderAdd:").append(opLeReminderAdd);
		builder.append(",opLeReminderUpdate:").append(opLeReminderUpdate);
		builder.append(",opLeReminderDelete:").append(opLeReminderDelete);
		builder.append(",opScheduleAdd:").append(opScheduleAdd);
		builder.append(",opScheduleUpdate:").append(opScheduleUpdate);
		builder.append(",opScheduleDelete:").append(opScheduleDelete);
		builder.append(",opBirthdayAdd:").append(opBirthdayAdd);
		builder.append(",opBirthdayUpdate:").append(opBirthdayUpdate);
		builder.append(",opBirthdayDelete:").append(opBirthdayDelete);
		
		return builder.toString();
	}

}
