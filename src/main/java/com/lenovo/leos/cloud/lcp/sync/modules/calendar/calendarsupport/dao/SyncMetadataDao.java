package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao;

import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.SyncMetadata;

import java.util.List;

/**
 * The links of local items to their server ids.
 */
public interface SyncMetadataDao {

	int getTableState();

	List<SyncMetadata> queryByUserName(String userName);

	long insert(SyncMetadata vo);

	void deleteById(long id);

	int update(SyncMetadata vo);

	List<SyncMetadata> queryAllSyncList();

	int getTotalCount();

	int deleteAll();
}
