/*
 * Serves the photo module's reads and edits of on-device images. Album and image list queries,
 * album create, update and delete, and single-image delete are passed straight to a
 * DBImageDaoImpl, while bitmap requests are answered here. Bitmap lookups check a cache first and
 * only decode from disk on a miss, writing the result back to a cache. getImage parses a request
 * URL to choose between a 640-pixel "original" rendering and a mid-size thumbnail, and every
 * bitmap path catches exceptions and returns null. One shared instance, built on the first
 * getInstance call, holds the context and both DAOs.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.PhotoConstants;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.cache.ImageCacheProxy;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.cache.impl.ImageFileSystemCache;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.ImageDao;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl.DBImageDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl.ImagePrivateDBDao;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageChooser;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.ImageManager;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ImageThumbnailUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.PhotoUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ScalingUtilities;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public final class LocalImageManagerImpl implements ImageManager{
	/**
	 * Context of the first getInstance caller; PhotoUtils.getCacheKey needs it to build cache
	 * names.
	 */
	private Context context = null;
    
    private ImageDao dao = null;
    
    /**
     * Holds records of backed-up images; deleteImage removes the matching record by the image's
     * local UID.
     */
    private ImagePrivateDBDao privateDBDao = null;

	private static LocalImageManagerImpl instance = null;
	
	private static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

	static {
		// Purgeable decoding lets Android reclaim the decoded pixel memory when memory runs low
		// and decode it again later.
		sBitmapOptions.inPurgeable = true;
	}

	private LocalImageManagerImpl(Context context) {
		this.context = context;
		dao = new DBImageDaoImpl();
		privateDBDao = new ImagePrivateDBDao();
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance. The context passed on
	 * later calls is ignored, so the first caller's context stays in use.
	 */
	public static synchronized LocalImageManagerImpl getInstance(Context context) {
		if (instance == null) {
			instance = new LocalImageManagerImpl(context);
		}
		return instance;
	}
	
	@Override
	public Bitmap getSquareScaledImage(String url, String userName) {
		//mem cache
		Bitmap bitmap = ImageCacheProxy.getBitmap(url);
		// On a memory-cache miss, the file at url is decoded to a square thumbnail of the standard
		// thumbnail size and cached under url itself, so the next call with the same url skips
		// decoding. A null result is not cached, and any exception yields null.
		if (bitmap == null) {
			try {
				bitmap = ScalingUtilities.createSquareScaledThumbnail(url, ScalingUtilities.ScalingLogic.FIT, PhotoConstants.PHOTO_THUMBNAIL_WIDTH, PhotoConstants.PHOTO_THUMBNAIL_HEIGHT);
				if(bitmap != null) ImageCacheProxy.putBitmap(url, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("ImageManager", "create thumbnail error");
				bitmap =null;
			}
		} 
		return bitmap;
	}
	
	/**
	 * Album and image queries like this one delegate to the DAO unchanged, and its exceptions
	 * propagate to the caller.
	 */
	@Override
	public List<Album> getAlbumList() throws UserCancelException, IOException {
		return dao.getAlbumList();
	}

	@Override
	public List<ImageInfo> getImageListByAlbumKey(String albumKey) throws JSONException, IOException, BusinessException {
		return dao.getImageListByAlbumKey(albumKey);
	}
	
	@Override
	public int[] getAlbumStatistics() throws UserCancelException, IOException, JSONException {
		return dao.getAlbumStatistics();
	}

	@Override
	public List<ImageInfo> getImageListByIds(String ids) {
		return dao.getImageListByIds(ids);
	}
	
	/**
	 * The cache key is built from the context, url and user name; an empty key returns null before
	 * any cache or disk access.
	 */
	@Override
	public Bitmap getImage(String url, String userName){
		Bitmap bitmap = null;
		try{
			String name = PhotoUtils.getCacheKey(context, url, userName);
			if (TextUtils.isEmpty(name)) return bitmap;
			
			// Only the file cache is checked here; a miss falls through to decoding.
			bitmap = ImageCacheProxy.getFileCachedBitmap(name);
			if (bitmap == null){
				String format = PhotoUtils.getRequestParameter(url, PhotoConstants.PHOTO_FORMAT);
				String path = PhotoUtils.getRequestPath(url);
				
				// The format query parameter picks the branch. A case-insensitive match with the
				// original-format constant gives the 640x640 rendering. Any other value, or none,
				// takes the thumbnail branch, which needs a numeric id parameter.
				if (PhotoConstants.PHOTO_FORMAT_ORIGINAL.equalsIgnoreCase(format)){
					bitmap = getImageOriginalBitmap(path, name);
				}else{
					// A missing or non-numeric id makes Long.valueOf throw, and the catch below
					// turns that into a null result.
					long id = Long.valueOf(PhotoUtils.getRequestParameter(url, PhotoConstants.PHOTO_ID));
					bitmap = getImageThumbnailBitmap(path, name, id);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	
	/**
	 * Prefers the thumbnail file that the DAO records for id and falls back to the full image at
	 * path. The result is rotated and stored in the file-system cache under name, the key getImage
	 * reads back.
	 */
	private Bitmap getImageThumbnailBitmap(String path, String name, long id){
		Bitmap bitmap = null;
		try{
			long startTime = System.currentTimeMillis();
			String thumbnailPath = dao.getImageThumbnailPath(id);
			if (thumbnailPath == null) thumbnailPath = dao.getImageThumbnailPath(id);// retry
			
			// Logs the milliseconds spent on the path query.
			LogUtil.d("ImageLoadTask", thumbnailPath + ", queryThumbnailPath:" + (System.currentTimeMillis() - startTime));
            if (thumbnailPath == null){
            	bitmap = ImageThumbnailUtils.createThumbnailScaledBitmapWithSpecialSize(path, ScalingUtilities.ScalingLogic.FIT, PhotoConstants.PHOTO_MID_THUMBNAIL_WIDTH, PhotoConstants.PHOTO_MID_THUMBNAIL_HEIGHT);
            }else{
            	// If the recorded thumbnail file cannot be decoded, the full image at path is
            	// tried next, so a stale thumbnail path still yields a bitmap.
            	bitmap = ImageThumbnailUtils.createThumbnailScaledBitmapWithSpecialSize(thumbnailPath, ScalingUtilities.ScalingLogic.FIT, PhotoConstants.PHOTO_MID_THUMBNAIL_WIDTH, PhotoConstants.PHOTO_MID_THUMBNAIL_HEIGHT);
            	if (bitmap == null) bitmap = ImageThumbnailUtils.createThumbnailScaledBitmapWithSpecialSize(path, ScalingUtilities.ScalingLogic.FIT, PhotoConstants.PHOTO_MID_THUMBNAIL_WIDTH, PhotoConstants.PHOTO_MID_THUMBNAIL_HEIGHT);
            }
            if (bitmap != null){
            	// The rotation check reads the full image at path even when the pixels came from
            	// the thumbnail file.
            	bitmap = PhotoUtils.checkAndRotateImage(path, bitmap);
            	ImageFileSystemCache.getInstance().putBitmap(name, bitmap);
            	LogUtil.d("ImageLoadTask", "createSquareBitmap:" + (System.currentTimeMillis() - startTime));
            }
		}catch (Exception e) {
			e.printStackTrace();
			Log.d("ImageManager", "create thumbnail error");
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Scales the full image to fit 640x640 and, after rotation, caches it under name through
	 * ImageCacheProxy.putBitmap, whereas the thumbnail branch writes to ImageFileSystemCache
	 * directly.
	 */
	private Bitmap getImageOriginalBitmap(String path, String name){
		Bitmap bitmap = null;
		
		try{
			bitmap = ScalingUtilities.createThumbnailScaledBitmap(path, ScalingUtilities.ScalingLogic.FIT, 640, 640);
			if (bitmap != null){
				bitmap = PhotoUtils.checkAndRotateImage(path, bitmap);
				ImageCacheProxy.putBitmap(name, bitmap);
			}
		}catch (Exception e) {
			e.printStackTrace();
			Log.d("ImageManager", "create thumbnail error");
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	public boolean deleteAlbum(String ids) throws UserCancelException, IOException, JSONException {
		return dao.deleteAlbum(ids);
	}

	@Override
	public boolean deleteAlbum(List<Album> albumList) throws UserCancelException, IOException, JSONException {
		return dao.deleteAlbum(albumList);
	}

	@Override
	public boolean deleteImage(ImageInfo image) throws UserCancelException, IOException, JSONException {
		// The private record is removed before the DAO delete, so it is gone even if the DAO
		// delete then throws or returns false.
		delBackupedImageCache(image);
		return dao.deleteImage(image);
	}
	
	private void delBackupedImageCache(ImageInfo image){
		privateDBDao.delete(PhotoUtils.getPhotoLocalUID(image));
	}

	@Override
	public List<ImageInfo> getAllImageList() {
		return dao.getAllImageList();
	}

	@Override
	public List<ImageInfo> getImageListByAlbumKey(String albumKey, int start, int end) throws JSONException, IOException, BusinessException {
		return dao.getImageListByAlbumKey(albumKey,start ,end);
	}
	
	@Override
	public List<ImageInfo> getImageListByAlbumKeySorted(String albumKey, int start, int end) throws JSONException, IOException, BusinessException {
		return dao.getImageListByAlbumKeySorted(albumKey,start ,end);
	}

	@Override
	public List<ImageInfo> getAllImageList(int start, int count) {
		return dao.getAllImageList(start, count);
	}
	
	@Override
	public boolean updateAlbum(Album album) throws IOException, JSONException, UserCancelException {
		return dao.updateAlbum(album);
	}
	
	@Override
	public String createAlbum(Album album) throws IOException, JSONException, UserCancelException {
		return dao.createAlbum(album);
	}

	@Override
	public int deleteImage(List<ImageChooser> toBeDeleted) {
		return -1;
	}

	@Override
	public List<Album> getFailedAlbumList() {
		return dao.getFailedAlbumList();
	}

	/**
	 * The paging arguments pass through unchanged, and isTimeline is forwarded for the DAO to
	 * interpret.
	 */
	@Override
	public List<ImageInfo> getFailedImageListByAlbumKey(String albumKey,
			boolean isTimeline, int offset, int limit) throws JSONException, IOException, BusinessException {
		return dao.getFailedImageListByAlbumKey(albumKey, isTimeline, offset, limit);
	}

	@Override
	public List<Album> getBaseAlbumList() {
		return dao.getBaseAlbumList();
	}

	@Override
	public List<Album> getTimelineAlbumList() {
		return dao.getTimelineAlbumList();
	}

	@Override
	public List<ImageInfo> getImageListByTimeline(String timeline,
			int start, int count) {
		return dao.getImageListByTimeline(timeline,start,count);
	}
	
	@Override
	public List<ImageInfo> getImageListByTimelineSorted(String timeline,
			int start, int count) {
		return dao.getImageListByTimelineSorted(timeline,start,count);
	}

	@Override
	public List<Album> getSimpleAlbumList() {
		return dao.getSimpleAlbumList();
	}

}
