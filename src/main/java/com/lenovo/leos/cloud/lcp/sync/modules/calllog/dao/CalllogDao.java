package com.lenovo.leos.cloud.lcp.sync.modules.calllog.dao;

import com.lenovo.leos.cloud.lcp.sync.modules.calllog.dao.po.Calllog;

public interface CalllogDao {

	interface Visitor {
		/**
		 * @return false to stop the traversal
		 */
		boolean onVisit(Calllog calllog, int curIndex, int totalCount);
	}

	void traverseAllCalllog(Visitor visitor, String order);

	void traverseCalllog(Visitor visitor, String where, String[] args);

	void delCalllog(int id);

	String getCalllogCount(String where, String[] args);

	/**
	 * @return the new row id, or "" when the insert failed
	 */
	String createCalllog(Calllog calllog);

	void updateCalllog(Calllog calllog);
}
