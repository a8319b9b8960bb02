package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao;

import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.LeReminder;

import java.util.List;

/**
 * The reminders of the calendar's provider.
 */
public interface LeReminderDao {

	List<LeReminder> queryAllLeReminders();

	LeReminder queryLeReminderById(long id);

	void deleteLeReminderById(long id);

	long insertLeReminder(LeReminder leReminder);

	int updateLeReminder(LeReminder leReminder);

	void batchDeleteLeReminders(List<LeReminder> data);

	int getTotalCount();

	int deleteAll();
}
