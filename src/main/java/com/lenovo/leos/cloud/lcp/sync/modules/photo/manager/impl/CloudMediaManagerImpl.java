/*
 * Serves MediaManager for cloud photos as a singleton that needs no context argument. Counts,
 * album and timeline lists, failed items and album lookups go to a NetWorkImageDaoImpl, and the
 * sorted flag picks the dao's sorted or unsorted paged query. Bitmaps follow the same path as in
 * CloudImageManagerImpl. A cache key is built with the context from ContextUtil, then the file
 * cache is checked, then an HTTP download is decoded, stored in ImageFileSystemCache and returned.
 * Several listing methods are not implemented and return null.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.PhotoConstants;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.cache.ImageCacheProxy;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.cache.impl.ImageFileSystemCache;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.ImageDao;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl.NetWorkImageDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.MediaManager;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.PhotoUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ScalingUtilities;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.json.JSONException;

public class CloudMediaManagerImpl implements MediaManager {
	private static CloudMediaManagerImpl instance = null;
	private ImageDao imageDao = null;
	private HttpRequestMachine httpMachine;

	private CloudMediaManagerImpl() {
		imageDao = new NetWorkImageDaoImpl();
		httpMachine = new HttpRequestMachine();
	}
	
	
	/**
	 * Synchronized lazy creation, so that concurrent first calls share one instance, one dao and
	 * one HTTP client.
	 */
	public static synchronized CloudMediaManagerImpl getInstance() {
		if (instance == null) {
			instance = new CloudMediaManagerImpl();
		}
		return instance;
	}


	@Override
	public List<ImageInfo> getAllMediaList() {
		// The unpaged list comes from the dao, while the paged overload further down returns null.
		return imageDao.getAllImageList();
	}


	@Override
	public int[] getMediaCount() throws UserCancelException, IOException,
			JSONException {
		// Counts are the dao's album statistics array, passed back unchanged.
		return imageDao.getAlbumStatistics();
	}


	@Override
	public List<Album> getTimelineAlbumList() {
		return imageDao.getTimelineAlbumList();
	}


	@Override
	public List<Album> getAlbumList() throws UserCancelException, IOException {
		return imageDao.getAlbumList();
	}


	@Override
	public List<ImageInfo> getMediaListByAlbumKey(String albumId, int offset,
			int limit, boolean sorted) throws JSONException, IOException, BusinessException {
		
		return sorted ? imageDao.getImageListByAlbumKeySorted(albumId, offset, limit) : imageDao.getImageListByAlbumKey(albumId, offset, limit);
	}


	@Override
	public List<ImageInfo> getMediaListByTimeline(String timeline,
			int offset, int limit, boolean sorted) {
		
		return sorted ? imageDao.getImageListByTimelineSorted(timeline, offset, limit) : imageDao.getImageListByTimeline(timeline, offset, limit);
	}


	@Override
	public List<Album> getFailedAlbumList() {
		return imageDao.getFailedAlbumList();
	}


	@Override
	public List<ImageInfo> getFailedMediaListByAlbumKey(String albumId,
			boolean isTimeline, int offset, int limit) throws JSONException,
			IOException, BusinessException {
		
		return imageDao.getFailedImageListByAlbumKey(albumId, isTimeline, offset, limit);
	}


	@Override
	public Bitmap getImage(String key, String userName) {
		// The context is fetched on each call instead of being stored, which is why getInstance
		// takes no argument.
		String cacheKey = PhotoUtils.getCacheKey(ContextUtil.getContext(), key, userName);
		if (TextUtils.isEmpty(cacheKey)) {
			return null;
		}
		return getImageCacheProxy(key, cacheKey);
	}
	
	private Bitmap getImageCacheProxy(String uri, String cacheKey) {
		// A file-cache hit is returned without checking the format. Only a miss checks whether the
		// URI's format parameter equals PHOTO_FORMAT_ORIGINAL, ignoring case, to choose a full
		// decode over a square thumbnail.
		Bitmap cacheBitmap = ImageCacheProxy.getFileCachedBitmap(cacheKey);
		if(cacheBitmap == null) {
			String format = PhotoUtils.getRequestParameter(uri, PhotoConstants.PHOTO_FORMAT);
			if(PhotoConstants.PHOTO_FORMAT_ORIGINAL.equalsIgnoreCase(format)) {
				return getImageFromNetWork(uri, cacheKey, false);
			}
			return getImageFromNetWork(uri, cacheKey, true);
		} 
		return cacheBitmap;
	}


	/**
	 * A non-200 status, a body that decodes to no bitmap, or any exception is logged and gives
	 * null. Only a decoded bitmap is written to ImageFileSystemCache.
	 */
	private Bitmap getImageFromNetWork(String fUri, String cacheKey, boolean isThumbNail) {
		String uri = fUri;
		// Removes the cache parameter so the HTTP request targets the plain image URI.
		uri = decodeOriginalURI(uri);
		long startTime = System.currentTimeMillis();
		try {
			URIRoller roller = new URIRoller.DefaultURIRoller(uri);
			HttpResponse response = httpMachine.get(roller);
			StatusLine status = response.getStatusLine();
			
			long resTime = System.currentTimeMillis();
			LogUtil.d(TAG, "getImageFromNetWork response time :" + (resTime -startTime) + ", url:" + uri);
			
			if (status.getStatusCode() == HttpStatus.SC_OK) {
				// Unwraps gzip when the response declares it; the full image is then read into
				// memory before decoding.
				InputStream in = AndroidHttpClient.getUngzippedContent(response.getEntity());
				byte[] bytes = IOUtil.readBytes(in);
				
				LogUtil.d(TAG, "getImageFromNetWork read time :" + (System.currentTimeMillis() - resTime));
				
				Bitmap bitmap = null;
				if(isThumbNail) {
					bitmap = ScalingUtilities.createSquareScaledThumbnail(bytes, ScalingUtilities.ScalingLogic.FIT, PhotoConstants.PHOTO_THUMBNAIL_WIDTH, PhotoConstants.PHOTO_THUMBNAIL_HEIGHT);
				} else {
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				}
				// The format comes from the downloaded bytes and is stored alongside the bitmap in
				// the file cache.
				String format = PhotoUtils.parseImageFormat(bytes);
				if(bitmap != null) {
					ImageFileSystemCache.getInstance().putBitmap(cacheKey,bitmap, format);
					return bitmap;
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			LogUtil.d(TAG, "getImageFromNetWork total time :" + (System.currentTimeMillis() - startTime));
		}
		LogUtil.d(TAG, "getImageFromNetWork error ,return");
		return null;
	}

	/**
	 * 
	 * 将带长缓存参数的原始链接进行解码
	 * 
	 * @param uri
	 * @return
	 */
	private String decodeOriginalURI(String uri) {
		// A match at index 12, for example, keeps only the first 11 characters, dropping the
		// separator before the key and all that follows. No match, or a match at index 0, returns
		// the URI as given.
		int idx = uri.indexOf(PhotoConstants.PHOTO_CACHE_KEY);
		if (idx > 0) {
			uri = uri.substring(0, idx - 1);
		}
		return uri;
	}


	@Override
	public List<ImageInfo> getAllMediaList(int offset, int limit) {
		// Not implemented; returns null rather than a page.
		return null;
	}


	@Override
	public Album getAlbumByTimeline(String timeline) {
		
		return imageDao.getAlbumByTimeline(timeline);
	}


	@Override
	public Album getAlbumByAlbumKey(String albumId) {
		return imageDao.getAlbumByAlbumKey(albumId);
	}


	@Override
	public List<Album> getNewTimelineAlbumList() {
		// Not implemented; callers get null.
		return null;
	}


	@Override
	public List<ImageInfo> getNewMediaByTimeLine(String timeLine, int offset,
			int limit) {
		return null;
	}


	@Override
	public List<ImageInfo> getMediaListByModifiedDate(int modifyDate) {
		return null;
	}


	@Override
	public List<ImageInfo> getMediaListByAlbum(Album album, int offset,
			int limit) throws JSONException, IOException, BusinessException {
		
		// Uses the album's albumId with the unsorted query; a null album throws
		// NullPointerException here.
		return getMediaListByAlbumKey(album.albumId, offset, limit, false);
	}

}
