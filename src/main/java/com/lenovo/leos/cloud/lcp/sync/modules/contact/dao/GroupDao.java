package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao;

import android.content.ContentProviderOperation;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Group;

import java.util.List;

/**
 * Contact groups, with the server id (sid) each one was backed up under.
 */
public interface GroupDao {

	interface GroupVisitor {
		boolean onVisit(Group group, int index, int totalSize);
	}

	void traverseAllGroup(GroupVisitor visitor);

	String queryGroupSid(int cid);

	void deleteGroupsSid(int cid);

	/**
	 * Removes the group row itself.
	 */
	void deleteGroups(int cid);

	void updateGroupsSid(int cid, String sid);

	ContentProviderOperation newDeleteOpertion(int cid);

	ContentProviderOperation newCreateOpertion(Group group);

	ContentProviderOperation newUpdateOpertion(Group group, String... columns);

	/**
	 * Removes the rows of groups marked deleted.
	 */
	ContentProviderOperation newClearDeletedGroups();

	/**
	 * @param cids comma-separated group ids
	 */
	List<Group> queryGroupsByClientIds(String cids);

	List<Group> queryDeletedGroups();

	Group queryGroup(int cid);
}
