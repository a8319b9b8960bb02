/*
 * Serves ImageManager for cloud photos as a process-wide singleton. List, statistics, album and
 * delete calls go straight to a NetWorkImageDaoImpl. Bitmap calls build a cache key and look in
 * the cache; on a miss they download the image, decode it as a square thumbnail or a full bitmap,
 * and write it to ImageFileSystemCache. getImage returns the downloaded bitmap at once, while
 * getSquareScaledImage only fills the cache on a miss. The dao and HTTP client are created once in
 * the constructor and shared by every call.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.impl;

import android.content.Context;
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
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageChooser;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.ImageManager;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.PhotoUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ScalingUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.json.JSONException;

public final class CloudImageManagerImpl implements ImageManager {
	private static CloudImageManagerImpl instance = null;
	/**
	 * Used only to build cache keys; it is whatever context the first getInstance call passed.
	 */
	private Context context = null;
	private ImageDao dao = null;
	private HttpRequestMachine httpMachine;
	private CloudImageManagerImpl(Context ctx) {
		this.context = ctx;
		dao = new NetWorkImageDaoImpl();
		httpMachine = new HttpRequestMachine();
	}

	/**
	 * Synchronized so that concurrent first calls build a single instance. The ctx passed on any
	 * later call is ignored.
	 */
	public static synchronized CloudImageManagerImpl getInstance(Context ctx) {
		if (instance == null) {
			instance = new CloudImageManagerImpl(ctx);
		}
		return instance;
	}

	@Override
	public Bitmap getSquareScaledImage(String key, String userName) {
		Bitmap bitmap = null;
		// TextUtils.isEmpty is true for both null and empty keys, and in that case nothing is
		// looked up or downloaded.
		String cacheKey = PhotoUtils.getCacheKey(context,key, userName);
		if (TextUtils.isEmpty(cacheKey)) {
			return null;
		}
		// Reads through ImageCacheProxy.getBitmap, whereas getImage checks only
		// getFileCachedBitmap.
		bitmap = ImageCacheProxy.getBitmap(cacheKey);
		if (bitmap == null) {
			// only fills the cache; the caller gets null this time
			getImageFromNetWork(key, cacheKey, true);
		}
		return bitmap;
	}

	@Override
	public List<Album> getAlbumList() throws UserCancelException, IOException {
		return dao.getAlbumList();
	}

	@Override
	public List<ImageInfo> getImageListByAlbumKey(String albumKey)
			throws JSONException, IOException, BusinessException {
		return dao.getImageListByAlbumKey(albumKey);
	}
	
	@Override
	public List<ImageInfo> getImageListByAlbumKey(String albumKey, int offset,
			int limit) throws JSONException, IOException, BusinessException {
		return dao.getImageListByAlbumKey(albumKey, offset, limit);
	}
	
	@Override
	public List<ImageInfo> getImageListByAlbumKeySorted(String albumKey, int offset,
			int limit) throws JSONException, IOException, BusinessException {
		// Delegates to the unsorted paged query, so the order is whatever
		// dao.getImageListByAlbumKey returns.
		return getImageListByAlbumKey(albumKey, offset, limit);
	}

	@Override
	public int[] getAlbumStatistics() throws UserCancelException, IOException, JSONException {
		return dao.getAlbumStatistics();
	}

	@Override
	public List<ImageInfo> getImageListByIds(String ids) {
		return dao.getImageListByIds(ids);
	}

	@Override
	public Bitmap getImage(String key, String userName) {
		String cacheKey = PhotoUtils.getCacheKey(context,key, userName);
		if (TextUtils.isEmpty(cacheKey)) {
			return null;
		}
		return getImageCacheProxy(key, cacheKey);
	}

	/**
	 * A file-cache hit is returned without checking the format. On a miss, a format request
	 * parameter equal to PHOTO_FORMAT_ORIGINAL, ignoring case, downloads the full image. Any other
	 * value, or no parameter, yields a square thumbnail.
	 */
	private Bitmap getImageCacheProxy(String uri, String cacheKey) {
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
	 * Returns null rather than throwing. Any exception, a non-200 status or a body that decodes to
	 * no bitmap is logged and ends in null. Only a decoded bitmap is stored in
	 * ImageFileSystemCache before it is returned.
	 */
	private Bitmap getImageFromNetWork(String fUri, String cacheKey, boolean isThumbNail) {
		String uri = fUri;
		// The cache parameter is stripped first so the request goes to the plain image URI.
		uri = decodeOriginalURI(uri);
		long startTime = System.currentTimeMillis();
		try {
			URIRoller roller = new URIRoller.DefaultURIRoller(uri);
			HttpResponse response = httpMachine.get(roller);
			StatusLine status = response.getStatusLine();
			
			long resTime = System.currentTimeMillis();
			LogUtil.d(TAG, "getImageFromNetWork response time :" + (resTime -startTime) + ", url:" + uri);
			
			if (status.getStatusCode() == HttpStatus.SC_OK) {
				// The body may be gzip encoded; getUngzippedContent unwraps it when the response
				// declares gzip. The whole image is then held in memory as a byte array.
				InputStream in = AndroidHttpClient.getUngzippedContent(response.getEntity());
				byte[] bytes = IOUtil.readBytes(in);
				
				LogUtil.d(TAG, "getImageFromNetWork read time :" + (System.currentTimeMillis() - resTime));
				
				Bitmap bitmap = null;
				if(isThumbNail) {
					// Scales the bytes into a square of the configured thumbnail width and height,
					// using FIT logic.
					bitmap = ScalingUtilities.createSquareScaledThumbnail(bytes, ScalingUtilities.ScalingLogic.FIT, PhotoConstants.PHOTO_THUMBNAIL_WIDTH, PhotoConstants.PHOTO_THUMBNAIL_HEIGHT);
				} else {
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				}
				// The format is read from the downloaded bytes, so it reflects the data actually
				// received rather than anything in the request.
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
		// When PHOTO_CACHE_KEY occurs after position 0, the match, everything after it and the
		// single character just before it are cut off. For example, a match at index 30 leaves the
		// first 29 characters. A match at index 0, or no match, leaves the URI unchanged.
		int idx = uri.indexOf(PhotoConstants.PHOTO_CACHE_KEY);
		if (idx > 0) {
			uri = uri.substring(0, idx - 1);
		}
		return uri;
	}

	@Override
	public boolean deleteAlbum(String albumKey)  throws UserCancelException, IOException, JSONException {
		return dao.deleteAlbum(albumKey);
	}

	/**
	 * Not implemented; both overloads return null.
	 */
	@Override
	public List<ImageInfo> getAllImageList() {
		return null;
	}

	@Override
	public List<ImageInfo> getAllImageList(int offset, int limit) {
		return null;
	}

	@Override
	public boolean deleteAlbum(List<Album> checkedAlbums) throws UserCancelException, IOException, JSONException {
		return dao.deleteAlbum(checkedAlbums);
	}
	
	@Override
	public boolean deleteImage(ImageInfo imageInfo)  throws UserCancelException, IOException, JSONException {
		return dao.deleteImage(imageInfo);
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
	public int deleteImage(List<ImageChooser> choosers) throws JSONException, IOException, BusinessException {
		// The returned count is whatever the dao's batch delete reports.
		return dao.batchDeleteImage(choosers);
	}

	@Override
	public List<Album> getFailedAlbumList() {
		return dao.getFailedAlbumList();
	}

	@Override
	public List<ImageInfo> getFailedImageListByAlbumKey(String albumKey, boolean isTimeline, int offset, int limit) 
			throws JSONException, IOException, BusinessException {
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
	public List<ImageInfo> getImageListByTimeline(String timeline, int offset, int limit) {
		return dao.getImageListByTimeline(timeline, offset, limit);
	}

	@Override
	public List<Album> getSimpleAlbumList() {
		return dao.getSimpleAlbumList();
	}

	@Override
	public List<ImageInfo> getImageListByTimelineSorted(String timeline, int offset, int limit) {
		return dao.getImageListByTimelineSorted(timeline, offset, limit);
	}



}
