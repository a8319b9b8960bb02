/*
 * Keeps one row per uid holding two adler values, an is_backup column and a mark. insert adds a
 * row only when no complete row exists for the uid, and replaces a row that lacks either adler
 * value. The other methods look rows up by uid or by adler value, and set or clear is_backup,
 * which is written as 1 or 0.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl;

import com.lenovo.leos.cloud.lcp.sync.modules.common.persist.CustomDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.PhotoConstants;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.PrivateDBImageVO;

import java.util.List;

public class ImagePrivateDBDao {

	private static final String TAG = "ImagePrivateDBDao";
	private CustomDBHelper<PrivateDBImageVO> customDBHelper = new CustomDBHelper<PrivateDBImageVO>(PrivateDBImageVO.class);
	
	/**
	 * A null VO, or a uid that already has a complete row, leaves the table unchanged. isExist may
	 * delete an incomplete row first, so the save then writes a fresh one.
	 */
	public synchronized void insert(PrivateDBImageVO imageVO){
		if(imageVO != null && !isExist(imageVO))
			customDBHelper.save(imageVO);
	}
	public synchronized void update(List<PrivateDBImageVO> imgVOs){
		if(imgVOs != null)
			customDBHelper.save(imgVOs);
	}
	
	/**
	 * A row counts as existing only when both originalAdler and compressAdler are set. A row
	 * missing either one is deleted and reported as absent.
	 */
	private boolean isExist(PrivateDBImageVO imageVO){
		PrivateDBImageVO temp = getByUid(imageVO.uid);
		boolean bExist = false;
		
		if(temp != null){
			if(temp.originalAdler != null && temp.compressAdler != null)
				bExist = true;
			else
				delete(temp.uid);
		}
		
		return bExist;
	}
	
	public synchronized PrivateDBImageVO getByUid(String uid){
		return customDBHelper.querySingleBy("uid = ?", new Object[]{uid}, false);
	}
	
	/**
	 * Differs from getByUid only in the third argument passed to querySingleBy.
	 */
	public synchronized PrivateDBImageVO getByUidCached(String uid){
		return customDBHelper.querySingleBy("uid = ?", new Object[]{uid}, true);
	}
	
	/**
	 * Matches rows whose original or compress adler equals the value, so one value can return
	 * several rows.
	 */
	public synchronized List<PrivateDBImageVO> getByAdler(String adler){
		
		return customDBHelper.queryBy("original_adler = ? OR compress_adler = ?", 
									new Object[]{adler, adler});
	}
	
	/**
	 * A uid with no row counts as not backed up.
	 */
	public boolean isBackuped(String uid){
		PrivateDBImageVO imageVO = getByUid(uid);
		return (imageVO != null) ? (imageVO.isBackup == PhotoConstants.PHOTO_ISBACKUP_TRUE) : false;
	}
	
	public synchronized void updateBackupTag(String uid, boolean isBackup, String mark){
		customDBHelper.update("is_backup = ?,mark = ?", 
					new Object[]{(isBackup) ? 1 : 0, mark}, 
					"uid = ?", new Object[]{uid});
	}
	public synchronized void updateBackupTag(String uid, boolean isBackup){
		customDBHelper.update("is_backup = ?", 
					new Object[]{(isBackup) ? 1 : 0}, 
					"uid = ?", new Object[]{uid});
	}
	
	public synchronized void delete(String uid){
		customDBHelper.deleteBy("uid = ?", new Object[]{uid});
	}
	
	/**
	 * A null where clause resets is_backup on every row.
	 */
	public synchronized void clearBackupTag(){
		customDBHelper.update("is_backup = ?", new Object[]{0}, 
									null, null);
	}
	
	/**
	 * Resets is_backup on rows whose mark is null or different, and keeps it for rows with this
	 * mark. For example, with mark "a", rows marked "a" stay backed up, while rows marked "b" or
	 * unmarked are reset. The IS NULL test is needed because in SQL, mark <> ? is never true for a
	 * null mark.
	 */
	public synchronized void clearBackupTag(String mark){
		customDBHelper.update("is_backup = ?", new Object[]{0}, 
									"mark IS NULL OR mark <> ?", new Object[]{mark});
	}
}
