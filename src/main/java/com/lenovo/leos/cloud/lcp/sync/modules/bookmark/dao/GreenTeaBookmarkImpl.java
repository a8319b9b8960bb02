/*
 * Implements the bookmark store with empty bodies, so the count is always zero, traversal never
 * calls the visitor, create returns null and update and delete change nothing.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.bookmark.dao;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.task.po.Bookmark;

public class GreenTeaBookmarkImpl implements BookmarkDao {

	@Override
	public int getLocalCount(Context context) {
		return 0;
	}

	@Override
	public void traverseAll(Context context, Visitor visitor)
			throws UserCancelException {

	}

	@Override
	public void delete(Context context, String localId) {

	}

	@Override
	public String create(Context context, Bookmark mark) {
		// Callers get null here instead of a local id for the new entry.
		return null;
	}

	@Override
	public void update(Context context, Bookmark mark) {

	}

}
