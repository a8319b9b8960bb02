/*
 * Declares how bookmarks on the device are counted, walked one by one through a Visitor, and
 * created, updated or deleted by local id; create hands back the new entry's local id.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.bookmark.dao;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.task.po.Bookmark;

public interface BookmarkDao {

	int getLocalCount(Context context);

	/**
	 * Each bookmark goes to the visitor with its index and the total count, and onVisit's return
	 * value says whether the walk should go on.
	 */
	void traverseAll(Context context, Visitor visitor) throws UserCancelException;

	/**
	 * 删除指定id的条目
	 */
	void delete(Context context, String localId);

	/**
	 * 创建条目
	 */
	String create(Context context, Bookmark mark);

	/**
	 * 更新条目
	 */
	void update(Context context, Bookmark mark);

	public static interface Visitor {

		/**
		 * 
		 * @param mark
		 * @param id
		 *            索引
		 * @param total
		 *            总条数
		 * @return 是否继续遍历
		 */
		boolean onVisit(Bookmark mark, int id, int total);

	}

}
