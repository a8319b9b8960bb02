package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao;

import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.Schedule;

import java.util.List;

/**
 * The to-dos of the calendar's provider.
 */
public interface ScheduleDao {

	List<Schedule> queryAllSchedules();

	Schedule queryScheduleById(long id);

	long insertSchedule(Schedule schedule) throws Exception;

	int updateSchedule(Schedule schedule) throws Exception;

	void deleteScheduleById(long id);
}
