/*
 * Combines an image DAO and a video DAO into one media view for the photo sync module. It
 * concatenates their media lists, sums their counts, and merges albums that share an album id, so
 * a timeline or album shows both kinds together. Paging happens here in memory: the merged list is
 * optionally sorted with ImageInfo.ImageInfoComparator, then sliced. Bitmaps come from a file
 * cache keyed by PhotoUtils.getCacheKey; on a miss they are decoded from the local file, rotated,
 * and stored back in a cache. One lazily created instance holds both DAOs.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.impl;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.PhotoConstants;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.cache.ImageCacheProxy;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.cache.impl.ImageFileSystemCache;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.ImageDao;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.VideoDao;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl.DBImageDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl.DBVideoDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageChooser;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.NewMediaObject;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.TimelineAlbum;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.VideoImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.MediaManager;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ImageThumbnailUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.PhotoUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ScalingUtilities;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Every public query reads through the two DAOs fixed at construction; the class keeps no other
 * per-call state.
 */
public class LocalMediaManagerImpl implements MediaManager {

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static LocalMediaManagerImpl instance = null;
	private ImageDao imageDao = null;
	private VideoDao videoDao = null;

	private LocalMediaManagerImpl() {
		imageDao = new DBImageDaoImpl();
		videoDao = new DBVideoDaoImpl();
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot build two instances with separate DAOs.
	 */
	public static synchronized LocalMediaManagerImpl getInstance() {
		if (instance == null) {
			instance = new LocalMediaManagerImpl();
		}
		return instance;
	}

	@Override
	public synchronized List<ImageInfo> getAllMediaList() {
		List<ImageInfo> allList = new ArrayList<ImageInfo>();
		allList.addAll(imageDao.getAllImageList());
		allList.addAll(videoDao.getAllVideoList());
		return allList;
	}

	@Override
	public int[] getMediaCount() throws UserCancelException, IOException,
			JSONException {
		// Each DAO returns a statistics array read at indexes 0 and 1, and the result sums them
		// index by index. For example, image {10, 4} and video {3, 1} give {13, 5}.
		int[] count = new int[2];
		int[] imageStatistics = imageDao.getAlbumStatistics();
		int[] videoStatistics = videoDao.getAlbumStatistics();
		count[0] = imageStatistics[0] + videoStatistics[0];
		count[1] = imageStatistics[1] + videoStatistics[1];
		return count;
	}

	@Override
	public List<Album> getTimelineAlbumList() {
		List<Album> imageAlbumList = imageDao.getTimelineAlbumList();
		List<Album> videoAlbumList = videoDao.getTimelineAlbumList();
		return mergeAlbumList(imageAlbumList, videoAlbumList);
	}

	/**
	 * Image albums go into the map first. A video album with the same albumId is folded into that
	 * image album in place, so the image album object is the one kept and changed. The map loses
	 * any input order, so the result is re-sorted at the end.
	 */
	private List<Album> mergeAlbumList(List<Album> imageAlbumList, List<Album> videoAlbumList){
		Map<String, Album> albumMap = new HashMap<String, Album>();
		List<Album> albums = new ArrayList<Album>();
		if (imageAlbumList != null && imageAlbumList.size() > 0){
			for (Album album : imageAlbumList){
				albumMap.put(album.albumId, album);
			}
		}
		if (videoAlbumList != null && videoAlbumList.size() > 0){
			for (Album album : videoAlbumList){
				Album exitsAlbum = albumMap.get(album.albumId);
				if (exitsAlbum != null){
					mergeAlbum(exitsAlbum, album);
				}else{
					albumMap.put(album.albumId, album);
				}
			}
		}
		albums.addAll(albumMap.values());
		if (albums != null && albums.size() > 0){
			Collections.sort(albums, new Comparator<Album>() {
				
				@Override
				public int compare(Album lhs, Album rhs) {
					// Sorts by albumName in descending order and puts albums with a null name
					// last. For example, names "b", null, "a" come out as "b", "a", null.
					if (rhs.albumName == null || lhs.albumName == null) {
						return lhs.albumName == rhs.albumName ? 0 : (lhs.albumName == null ? 1 : -1);
					}
					return rhs.albumName.compareTo(lhs.albumName);
				}
			});
		}
		return albums;
	}
	
	/**
	 * Returns the first album updated in place, or the second album when the first is null. When
	 * the second album has the later lastModifyTime, its time, cover and index path replace the
	 * first album's. The three counts are always summed. For example, times "100" and "200" with
	 * image counts 3 and 2 take the second album's cover and give a count of 5.
	 */
	private Album mergeAlbum(Album exitsAlbum, Album album){
		if (exitsAlbum != null && album != null){
			// lastModifyTime must hold a decimal long in both albums. A null or non-numeric value
			// makes parseLong throw NumberFormatException here.
			if (Long.parseLong(exitsAlbum.lastModifyTime) < Long.parseLong(album.lastModifyTime)){
				exitsAlbum.lastModifyTime = album.lastModifyTime;
				exitsAlbum.coverImage = album.coverImage;
				exitsAlbum.indexImagePath = album.indexImagePath;
			}
			exitsAlbum.setTotalImageCount(exitsAlbum.getTotalImageCount() + album.getTotalImageCount());
			exitsAlbum.setImagesCount(exitsAlbum.getImagesCount() + album.getImagesCount());
			exitsAlbum.setBackupImagesCount(exitsAlbum.getBackupImagesCount() + album.getBackupImagesCount());
		}
		return exitsAlbum != null? exitsAlbum : album;
	}
	
	@Override
	public List<Album> getAlbumList() {
		// The video album is appended to the list returned by the image DAO, not to a new list.
		List<Album> albumList = imageDao.getSimpleAlbumList();
		Album videoAlbum = videoDao.getVideoAlbum();
		if (videoAlbum != null){
			albumList.add(videoAlbum);
		}
		return albumList;
	}

	@Override
	public List<ImageInfo> getMediaListByAlbum(Album album, int offset, int limit)
			throws JSONException, IOException,BusinessException {
		// TimelineAlbum instances are looked up by timeline, and every other album by album key.
		// Neither path sorts.
		return album instanceof TimelineAlbum? getMediaListByTimeline(album.albumId, offset, limit, false) : getMediaListByAlbumKey(album.albumId, offset, limit, false);
	}

	@Override
	public List<ImageInfo> getMediaListByAlbumKey(String albumId, int offset,
			int limit, boolean sort) throws JSONException, IOException,
			BusinessException {
		List<ImageInfo> mediaList = new ArrayList<ImageInfo>();
		// "-2" is the key of the videos album
		if ("-2".equals(albumId)){
			mediaList.addAll(videoDao.getVideoList());
		}else{
			mediaList.addAll(imageDao.getImageListByAlbumKey(albumId));
		}
		if (sort){
			Collections.sort(mediaList, new ImageInfo.ImageInfoComparator());
		}
		// Clamps the end to the list size. For example, offset 20, limit 10 and 25 items return
		// items 20 to 24. The offset must not exceed the list size, and the limit must not be
		// negative, or subList throws IndexOutOfBoundsException.
		int end = offset + limit;
		if (end >= mediaList.size()){
			end = mediaList.size();
		}
		// The returned list is a view backed by the local mediaList, not a separate copy.
		return mediaList.subList(offset,end);
	}

	@Override
	public List<ImageInfo> getMediaListByTimeline(String albumId, int offset, int limit, boolean sort) {
		List<ImageInfo> mediaList = new ArrayList<ImageInfo>();
		// The image DAO is called with 0, 0. Paging is applied below on the merged image and video
		// list.
		mediaList.addAll(imageDao.getImageListByTimeline(albumId,0,0));
		mediaList.addAll(videoDao.getVideoListByTimeline(albumId));
		if(sort){
			Collections.sort(mediaList, new ImageInfo.ImageInfoComparator());
		}
		int end = offset + limit;
		if (end >= mediaList.size()){
			end = mediaList.size();
		}
		return mediaList.subList(offset,end);
	}

	@Override
	public List<ImageInfo> getFailedMediaListByAlbumKey(String albumId,
			boolean isTimeline, int offset, int limit) throws JSONException,
			IOException, BusinessException {
		List<ImageInfo> failedList = new ArrayList<ImageInfo>();
		// The image query receives offset and limit, and failed videos are paged by them the same
		// way (all of them when limit is not positive). The result is sorted after the merge.
		List<ImageInfo> imageFailedList = imageDao.getFailedImageListByAlbumKey(albumId, isTimeline, offset, limit);
		List<VideoImageInfo> videoFailedList = videoDao.getFailedVideoListByAlbumKey(albumId, isTimeline);
		if (imageFailedList != null){
			failedList.addAll(imageFailedList);
		}
		if (videoFailedList != null){
			// The video page is cut independently of the image page, so the merged list can hold
			// entries from both pages. Taking Math.min(offset, end) keeps the start from passing
			// the end. For example, offset 12, limit 10 and 8 videos give an empty slice instead
			// of an exception.
			int end = Math.min(offset + limit, videoFailedList.size());
			failedList.addAll(limit > 0 ? videoFailedList.subList(Math.min(offset, end), end) : videoFailedList);
		}
		Collections.sort(failedList, new ImageInfo.ImageInfoComparator());
		return failedList;
	}

	@Override
	public List<Album> getFailedAlbumList() {
		// Failed albums come from the image DAO only.
		return imageDao.getFailedAlbumList();
	}

	@Override
	public Bitmap getImage(String uri, String userName) {
		Bitmap bitmap = null;
		try {
			String cacheKey = PhotoUtils.getCacheKey(ContextUtil
					.getContext(), uri, userName);
			// An empty cache key means no bitmap can be cached or found, so null is returned
			// before any decoding.
			if (TextUtils.isEmpty(cacheKey)) {
				return null;
			}
			bitmap = ImageCacheProxy.getFileCachedBitmap(cacheKey);
			if (bitmap == null) {
				String format = PhotoUtils.getRequestParameter(uri, PhotoConstants.PHOTO_FORMAT);
				// PHOTO_ID must be present and numeric. Otherwise Long.valueOf throws, and the
				// catch below turns that into a null result.
				long photoId = Long.valueOf(PhotoUtils.getRequestParameter(uri, PhotoConstants.PHOTO_ID));
				String isVideoStr = PhotoUtils.getRequestParameter(uri, PhotoConstants.IS_VIDEO);
				boolean isVideo = Boolean.valueOf(isVideoStr);
				String dataPath = PhotoUtils.getRequestPath(uri);
				// For a video, a frame is extracted and written to the file cache under
				// "original_" plus the key, and dataPath then points to that file. If the write
				// returns null, the DAO's thumbnail path is used instead. If no frame can be
				// extracted, dataPath stays the video path.
				if (isVideo) {
					Bitmap videoBitmap = ThumbnailUtils
							.createVideoThumbnail(dataPath, MediaStore.Images.Thumbnails.MINI_KIND);
					if (videoBitmap != null) {
						File videoBitmapFile = ImageFileSystemCache.getInstance().writeBitmapToFile("original_"+ cacheKey, videoBitmap, null);
						if (videoBitmapFile != null) {
							dataPath = videoBitmapFile.getAbsolutePath();
						} else {
							dataPath = videoDao.getVideoThumbnailPath(photoId);
						}
					}
				}
				if (PhotoConstants.PHOTO_FORMAT_ORIGINAL.equalsIgnoreCase(format)) {
					bitmap = getImageOriginalBitmap(dataPath,cacheKey);
				} else {
					bitmap = getImageThumbnailBitmap(dataPath,cacheKey,photoId,isVideo);
				}
			}
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Scales the file to fit within 640 by 640, applies the rotation that
	 * PhotoUtils.checkAndRotateImage derives from dataPath, and stores the result through
	 * ImageCacheProxy. Errors are logged and return null.
	 */
	private Bitmap getImageOriginalBitmap(String dataPath,String cacheKey){
		try{
			Bitmap bitmap = ScalingUtilities.createThumbnailScaledBitmap(
					dataPath, ScalingUtilities.ScalingLogic.FIT, 640,
					640);
			if (bitmap != null) {
				bitmap = PhotoUtils.checkAndRotateImage(dataPath,bitmap);
				ImageCacheProxy.putBitmap(cacheKey, bitmap);
			}else{
				bitmap = null;
			}
			return bitmap;
		}catch(Exception e){
			ThrowableExtension.printStackTrace(e);
			Log.d("MediaManager", "create thumbnail error");
		}
		return null;
	}
	
	/**
	 * For images, the DAO's stored thumbnail is tried first, and the full file is used when there
	 * is no thumbnail path or it does not decode. Videos always decode dataPath. Rotation is
	 * always read from dataPath, even when the pixels came from the thumbnail. The result goes
	 * straight to ImageFileSystemCache.
	 */
	private Bitmap getImageThumbnailBitmap(String dataPath,String cacheKey,long photoId,boolean isVideo){
		Bitmap bitmap = null;
		try{
			String miniPath = null;
			if(!isVideo){
				miniPath = imageDao.getImageThumbnailPath(photoId);
			}
			if (miniPath == null) {
				bitmap = ImageThumbnailUtils.createThumbnailScaledBitmapWithSpecialSize(dataPath,
						ScalingUtilities.ScalingLogic.FIT, PhotoConstants.PHOTO_MID_THUMBNAIL_WIDTH,
						PhotoConstants.PHOTO_MID_THUMBNAIL_HEIGHT);
			} else {
				bitmap = ImageThumbnailUtils.createThumbnailScaledBitmapWithSpecialSize(miniPath,
						ScalingUtilities.ScalingLogic.FIT, PhotoConstants.PHOTO_MID_THUMBNAIL_WIDTH,
						PhotoConstants.PHOTO_MID_THUMBNAIL_HEIGHT);
				if (bitmap == null) {
					bitmap = ImageThumbnailUtils.createThumbnailScaledBitmapWithSpecialSize(dataPath,
							ScalingUtilities.ScalingLogic.FIT, PhotoConstants.PHOTO_MID_THUMBNAIL_WIDTH,
							PhotoConstants.PHOTO_MID_THUMBNAIL_HEIGHT);
				}
			}
			if (bitmap != null) {
				bitmap = PhotoUtils.checkAndRotateImage(dataPath,bitmap);
				ImageFileSystemCache.getInstance().putBitmap(cacheKey, bitmap);
			}
		}catch(Exception e){
			ThrowableExtension.printStackTrace(e);
			bitmap = null;
		}
		return bitmap;
	}
	
	@Override
	public List<ImageInfo> getAllMediaList(int offset, int limit) {
		// Unlike the no-argument overload, this returns images only, paged by the image DAO.
		return imageDao.getAllImageList(offset,limit);
	}

	@Override
	public Album getAlbumByTimeline(String albumId) {
		// The image album is the merge base, so it is updated in place when both exist. If only
		// one exists, that one is returned; if neither exists, null is returned.
		Album videoAlbum = videoDao.getAlbumByTimeline(albumId);
		Album imageAlbum = imageDao.getAlbumByTimeline(albumId);
		return mergeAlbum(imageAlbum, videoAlbum);
	}

	@Override
	public Album getAlbumByAlbumKey(String albumId) {
		// "-2" selects the video album, as in getMediaListByAlbumKey.
		return "-2".equals(albumId)? videoDao.getVideoAlbum():imageDao.getAlbumByAlbumKey(albumId);
	}

	public NewMediaObject getNewMediaObject() {
		NewMediaObject imageObj = imageDao.getNewMediaObject();
		NewMediaObject videoObj = videoDao.getNewMediaObject();
		return mergeNewMediaObject(imageObj,videoObj);
	}
	
	/**
	 * Both objects must be non-null, along with their tipMediaList and chooserList. The tip lists
	 * are merged and sorted, the media counts are summed, and the chooser lists are merged by
	 * album key.
	 */
	private NewMediaObject mergeNewMediaObject(NewMediaObject imageObj, NewMediaObject videoObj){
		NewMediaObject mediaObj = new NewMediaObject();
		mediaObj.tipMediaList.addAll(imageObj.tipMediaList);
		mediaObj.tipMediaList.addAll(videoObj.tipMediaList);
		Collections.sort(mediaObj.tipMediaList, new ImageInfo.ImageInfoComparator());
		// keep at most the 10 newest tip items
		if (mediaObj.tipMediaList.size() > 10) {
			// Clearing the subList view removes those trailing items from tipMediaList itself.
			mediaObj.tipMediaList.subList(10, mediaObj.tipMediaList.size()).clear();
		}
		mediaObj.mediaCount = imageObj.mediaCount + videoObj.mediaCount;
		mediaObj.chooserList.addAll(mergeNewChooserList(imageObj.chooserList, videoObj.chooserList));
		return mediaObj;
	}

	/**
	 * Keys choosers by album key. A video chooser whose key is already present is replaced by a
	 * new chooser built on the merged album, and that merge changes the image chooser's album in
	 * place. The check lists are combined only when both choosers are in single choice mode;
	 * otherwise the merged chooser is set to CHOICE_MODE_BIZ. The order of the result follows
	 * HashMap iteration.
	 */
	private List<ImageChooser> mergeNewChooserList(List<ImageChooser> imageChooserList,List<ImageChooser> videoChooserList){
		Map<String,ImageChooser> chooserMap = new HashMap<String, ImageChooser>();
		for (ImageChooser imageChooser : imageChooserList){
			chooserMap.put(imageChooser.getAlbumKey(),imageChooser);
		}
		for (ImageChooser imageChooser : videoChooserList){
			ImageChooser oldChooser = chooserMap.get(imageChooser.getAlbumKey());
			if (oldChooser == null){
				chooserMap.put(imageChooser.getAlbumKey(),imageChooser);
			}else{
				Album oldAlbum = oldChooser.getAlbum();
				Album album = imageChooser.getAlbum();
				ImageChooser chooser = new ImageChooser(mergeAlbum(oldAlbum, album));
				if (oldChooser.getChoiceMode() == ImageChooser.CHOICE_MODE_SINGLE && imageChooser.getChoiceMode() == ImageChooser.CHOICE_MODE_SINGLE){
					chooser.addCheckList(oldChooser.getCheckList());
					chooser.addCheckList(imageChooser.getCheckList());
				}else{
					chooser.setChooserMode(ImageChooser.CHOICE_MODE_BIZ);
				}
				chooserMap.put(imageChooser.getAlbumKey(),chooser);
			}
		}
		return new ArrayList<ImageChooser>(chooserMap.values());
	}
	
	@Override
	public List<Album> getNewTimelineAlbumList() {
		List<Album> imageAlbumList = imageDao.getNewTimelineAlbumList();
		List<Album> videoAlbumList = videoDao.getNewTimelineAlbumList();
		// Uses the same merge and name sort as getTimelineAlbumList.
		return mergeAlbumList(imageAlbumList, videoAlbumList);
	}

	@Override
	public List<ImageInfo> getNewMediaByTimeLine(String timeLine, int offset, int limit) {
		List<ImageInfo> mediaList = new ArrayList<ImageInfo>();
		mediaList.addAll(imageDao.getNewImageByTimeLine(timeLine));
		mediaList.addAll(videoDao.getNewVideoByTimeLine(timeLine));
		// Unlike the other timeline query, this one always sorts before paging, with the same
		// offset rules as above.
		Collections.sort(mediaList, new ImageInfo.ImageInfoComparator());
		int end = offset + limit;
		if (end >= mediaList.size()){
			end = mediaList.size();
		}
		return mediaList.subList(offset,end);
	}

	@Override
	public synchronized List<ImageInfo> getMediaListByModifiedDate(int modifiedDate) {
		// Returns the images and then the videos from the DAOs' invalid-modified-date queries,
		// unpaged and unsorted.
		List<ImageInfo> mediaList = new ArrayList<ImageInfo>();
		mediaList.addAll(imageDao.getInvalidModifiedDateImageList());
		mediaList.addAll(videoDao.getInvalidModifiedDateVideoList());
		return mediaList;

	}
}
