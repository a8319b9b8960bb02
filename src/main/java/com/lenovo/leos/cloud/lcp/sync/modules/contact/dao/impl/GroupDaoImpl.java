package com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;

import com.lenovo.leos.cloud.lcp.common.util.DBUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.GroupDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Group;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups on ContactsContract.Groups; a group's sid is its SOURCE_ID.
 */
public class GroupDaoImpl implements GroupDao {
	private static final String[] PROJECTION = { Groups._ID, Groups.TITLE, Groups.DELETED, Groups.SOURCE_ID };
	private static final Uri SYNC_URI = Groups.CONTENT_URI.buildUpon()
			.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();

	private final String user;

	public GroupDaoImpl(String user) {
		this.user = user;
	}

	private ContentResolver resolver() {
		return ContextUtil.getContext().getContentResolver();
	}

	private List<Group> query(String selection, String[] args) {
		List<Group> groups = new ArrayList<Group>();
		Cursor c = resolver().query(Groups.CONTENT_URI, PROJECTION, selection, args, Groups._ID);
		try {
			while (c != null && c.moveToNext()) {
				Group g = new Group();
				g.cid = c.getInt(0);
				g.title = c.getString(1);
				g.deleted = c.getInt(2);
				g.sourceid = c.getString(3);
				groups.add(g);
			}
		} finally {
			DBUtil.close(c);
		}
		return groups;
	}

	@Override
	public void traverseAllGroup(GroupVisitor visitor) {
		List<Group> groups = query(null, null);
		for (int i = 0; i < groups.size(); i++) {
			if (!visitor.onVisit(groups.get(i), i, groups.size())) {
				break;
			}
		}
	}

	@Override
	public String queryGroupSid(int cid) {
		Group g = queryGroup(cid);
		return g == null || g.sourceid == null || g.sourceid.length() == 0 ? null : g.sourceid;
	}

	@Override
	public void deleteGroupsSid(int cid) {
		updateGroupsSid(cid, null);
	}

	@Override
	public void deleteGroups(int cid) {
		resolver().delete(ContentUris.withAppendedId(SYNC_URI, cid), null, null);
	}

	@Override
	public void updateGroupsSid(int cid, String sid) {
		ContentValues values = new ContentValues();
		values.put(Groups.SOURCE_ID, sid);
		resolver().update(ContentUris.withAppendedId(SYNC_URI, cid), values, null, null);
	}

	@Override
	public ContentProviderOperation newDeleteOpertion(int cid) {
		return ContentProviderOperation.newDelete(ContentUris.withAppendedId(Groups.CONTENT_URI, cid)).build();
	}

	@Override
	public ContentProviderOperation newCreateOpertion(Group group) {
		return ContentProviderOperation.newInsert(Groups.CONTENT_URI).withValue(Groups.TITLE, group.title)
				.withValue(Groups.SOURCE_ID, group.sourceid).build();
	}

	@Override
	public ContentProviderOperation newUpdateOpertion(Group group, String... columns) {
		ContentValues all = new ContentValues();
		all.put(Groups.TITLE, group.title);
		all.put(Groups.DELETED, group.deleted);
		all.put(Groups.SOURCE_ID, group.sourceid);
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(ContentUris.withAppendedId(Groups.CONTENT_URI, group.cid));
		for (String column : columns) {
			builder.withValue(column, all.get(column));
		}
		return builder.build();
	}

	@Override
	public ContentProviderOperation newClearDeletedGroups() {
		return ContentProviderOperation.newDelete(SYNC_URI).withSelection(Groups.DELETED + "=1", null).build();
	}

	@Override
	public List<Group> queryGroupsByClientIds(String cids) {
		List<Group> groups = new ArrayList<Group>();
		for (String cid : cids.split(",")) {
			Group g = queryGroup(Integer.parseInt(cid.trim()));
			if (g != null && g.deleted == 0) {
				groups.add(g);
			}
		}
		return groups;
	}

	@Override
	public List<Group> queryDeletedGroups() {
		return query(Groups.DELETED + "=1", null);
	}

	@Override
	public Group queryGroup(int cid) {
		List<Group> groups = query(Groups._ID + "=?", new String[] { String.valueOf(cid) });
		return groups.isEmpty() ? null : groups.get(0);
	}
}
