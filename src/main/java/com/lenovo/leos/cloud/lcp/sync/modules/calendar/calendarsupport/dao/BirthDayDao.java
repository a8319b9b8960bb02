package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao;

import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.BirthDay;

import java.util.List;

/**
 * The birthdays of the calendar's provider.
 */
public interface BirthDayDao {

	List<BirthDay> queryAllBirthDays();

	BirthDay queryBirthDayById(long id);

	void deleteBirthDayById(long id);

	long insertBirthDay(BirthDay birthDay);

	int updateBirthDay(BirthDay birthDay);

	void batchDeleteBirthDays(List<BirthDay> data);

	int getTotalCount();

	int deleteAll();
}
