package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao;

import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.SmsStateModel;

import java.util.HashMap;
import java.util.List;

/**
 * The backed-up state of each message (uid and lock flag), kept for incremental backup.
 */
public interface SmsStateDao {
	int getBackupCount(String where);

	void insert(SmsStateModel model);

	void insert(List<SmsStateModel> stateList);

	void deleteAll();

	void deleteBySmsUid(String smsUid);

	/**
	 * @return sms uid to its lock flag
	 */
	HashMap<String, Integer> queryBy(String where);

	void deleteBy(String where);

	List<Integer> getAllBackupThreadIds();
}
