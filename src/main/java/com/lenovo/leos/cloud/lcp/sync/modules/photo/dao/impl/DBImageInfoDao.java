/*
 * Keeps a local table of image records and converts between its rows and ImageInfo. Each row
 * carries a flag. updateFlag sets it to FLAG_TRUE for one image, while queryImageInfo and
 * queryIdList only see FLAG_FALSE rows, so a flagged record drops out of those two lookups.
 * delete(int) then removes rows by flag value.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.persist.CustomDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.DBImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class DBImageInfoDao {

	private CustomDBHelper<DBImageInfo> dbHelper = new CustomDBHelper<DBImageInfo>(
			DBImageInfo.class);

	/**
	 * Reads one page using start and pageSize and converts each row. A null result from the helper
	 * gives an empty list, never null.
	 */
	public synchronized List<ImageInfo> queryList(int start, int pageSize) {
		List<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
		List<DBImageInfo> dbImageInfoList = dbHelper.queryBy(start, pageSize);
		LogUtil.devDebug("feier", " dbList size is"
				+ (dbImageInfoList == null ? "null" : dbImageInfoList.size()));
		if (dbImageInfoList != null) {
			for (DBImageInfo dbImageInfo : dbImageInfoList) {
				imageInfoList.add(DBImageInfo.convertTo(dbImageInfo));
			}
		}
		return imageInfoList;
	}

	public int queryCount() {
		return dbHelper.queryCount();
	}

	/**
	 * Returns -1 for a null list; otherwise returns whatever the helper's save returns for the
	 * converted rows.
	 */
	public synchronized long save(List<ImageInfo> imageInfoList) {
		if (imageInfoList != null) {
			List<DBImageInfo> dbList = new ArrayList<DBImageInfo>();
			for (ImageInfo imageInfo : imageInfoList) {
				dbList.add(DBImageInfo.convertfrom(imageInfo));
			}
			return dbHelper.save(dbList);
		}
		return -1;
	}


	public synchronized void deleteAll() {
		dbHelper.deleteAll();

	}

	/**
	 * Removes every row whose image_id equals the image's _id.
	 */
	public synchronized void delete(ImageInfo imageInfo) {
		dbHelper.deleteBy("image_id = ?",
				new Object[] { imageInfo._id });

	}

	public void updateFlag(ImageInfo info) {
		dbHelper.update("flag = ?",
				new Object[] { DBImageInfo.FLAG_TRUE }, "image_id = ?", new Object[] { info._id });

	}

	public void delete(int flag) {
		dbHelper.deleteBy("flag = ? ", new Object[] { flag });
	}

	/**
	 * Returns null when no FLAG_FALSE row has this image id.
	 */
	public ImageInfo queryImageInfo(long imageId, boolean gchache) {
		DBImageInfo dbImageInfo = dbHelper.querySingleBy(
				"image_id = ? and flag = ?",
				new Object[] { imageId, DBImageInfo.FLAG_FALSE }, true);
		return dbImageInfo == null ? null : DBImageInfo.convertTo(dbImageInfo);
	}

	/**
	 * Collects the image ids of FLAG_FALSE rows only; if there are none, the list is empty.
	 */
	public List<Long> queryIdList() {
		List<Long> idList = new ArrayList<Long>();
		List<DBImageInfo> dbImageInfos =  dbHelper.queryBy("flag = ?",new Object[]{DBImageInfo.FLAG_FALSE});
		if(dbImageInfos != null){
			for (DBImageInfo di : dbImageInfos) {
				idList.add(di.imageId);
			}
		}
		return idList;
	}
}
