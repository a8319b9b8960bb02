/*
 * Declares the cloud photo operations the app calls. They cover image lists by album or timeline,
 * paged through offset and limit, plus album statistics, album create, update and delete, single
 * and batch image delete, failed items, and bitmap loading by key and user name.
 * CloudImageManagerImpl implements it by passing most calls to an ImageDao. It loads bitmaps
 * through a file cache that falls back to an HTTP download.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.manager;

import android.graphics.Bitmap;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageChooser;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public interface ImageManager {
	/**
	 * Also serves as the log tag inside CloudImageManagerImpl, which reads it as an inherited
	 * constant.
	 */
	static final String TAG = "ImageManager";
	
	/**
	 * CloudImageManagerImpl returns null from both getAllImageList forms, so callers of that
	 * implementation must handle null rather than an empty list.
	 */
	List<ImageInfo> getAllImageList();
	
	List<ImageInfo> getAllImageList(int offset, int limit);
	
	
	List<ImageInfo> getImageListByAlbumKey(String albumKey) throws JSONException, IOException, UserCancelException, BusinessException;
	
	List<ImageInfo> getImageListByAlbumKey(String albumKey, int offset, int limit) throws JSONException, IOException, UserCancelException, BusinessException;
	
	List<ImageInfo> getImageListByAlbumKeySorted(String albumKey, int offset, int limit) throws JSONException, IOException, UserCancelException, BusinessException;;
	
	List<Album> getAlbumList() throws UserCancelException, IOException;
	
	int[] getAlbumStatistics() throws UserCancelException, IOException, JSONException;
	
	boolean deleteAlbum(List<Album> checkedAlbums)  throws UserCancelException, IOException, JSONException;
	
	boolean deleteAlbum(String albumKey)  throws UserCancelException, IOException, JSONException;
	
	boolean deleteImage(ImageInfo imageInfo)  throws UserCancelException, IOException, JSONException;
	
	boolean updateAlbum(Album album) throws IOException, JSONException, UserCancelException;
	
	String createAlbum(Album album) throws IOException, JSONException, UserCancelException;
	/**
	 * 
	 * @param choosers
	 * @return int 成功删除的个数
	 * @throws JSONException
	 * @throws IOException
	 * @throws BusinessException  
	 */
	int deleteImage(List<ImageChooser> choosers) throws JSONException, IOException, BusinessException;
	
	/**
	 * Returns a file-cached or freshly downloaded bitmap. It returns null when the cache key is
	 * empty or the download fails. Unlike getSquareScaledImage, it waits for the download and
	 * hands back its result.
	 */
	Bitmap getImage(String key,String userName);
	
	/**
	 * On a cache miss it runs a thumbnail download that fills the cache and then returns null, so
	 * the bitmap only reaches a later call.
	 */
	Bitmap getSquareScaledImage(String key, String userName);
	
	List<ImageInfo> getImageListByIds(String ids);
	
	List<Album> getFailedAlbumList() throws JSONException;
	
	List<ImageInfo> getFailedImageListByAlbumKey(String albumKey, boolean isTimeline, int offset, int limit) throws JSONException, IOException, UserCancelException, BusinessException;
	
	List<Album> getBaseAlbumList();
	
	List<Album> getTimelineAlbumList();
	
	List<ImageInfo> getImageListByTimeline(String timeline, int offset, int limit);
	
	List<Album> getSimpleAlbumList(); 
	
	List<ImageInfo> getImageListByTimelineSorted(String timeline, int offset, int limit);
}
