/*
 * Reads videos from the Android MediaStore external video table and turns each row into a
 * VideoImageInfo, then groups them for backup screens. Every query adds the shared commonWhere
 * filter. Every row passes through cursor2VideoInfo, which also looks up the private database to
 * mark videos already backed up. Rows are then grouped either into one virtual video album with ID
 * "-2" or into per-day timeline albums keyed by the yyyyMMdd form of the modification time. The
 * "new" variants also read the last-backup time from settings. The list methods rebuild a shared
 * thumbnail map that getVideoThumbnailPath reads afterwards.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.util.DeviceUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.PhotoConstants;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.VideoDao;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.PrivateDBImageVO;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.TimelineVO;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageChooser;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.NewMediaObject;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.TimelineAlbum;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.VideoImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ChooserUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.PhotoUtils;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class DBVideoDaoImpl implements VideoDao {
	
	private static final String VIDEO_ALBUM_ID = "-2";                                        // 自定义的“视频”相册的ID
	/**
	 * Chosen once at class load from the device language, so a language change later in the
	 * process is not reflected.
	 */
	private static final String VIDEO_ALBUM_NAME = DeviceUtil.isEnglishLanguage() ? "Video" : "视频";
	private static final Uri EXTERNAL_VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;  // 视频存储表URI
	/**
	 * Equals 524,288,000 bytes. Its value is copied into commonWhere during static initialisation,
	 * so changing this field afterwards does not change the filter.
	 */
	private static long FILTER_VIDEO_SIZE = 500 * 1024 * 1024;                                 // 过滤大于500M的视频
	/**
	 * Every query here ANDs this clause in. It keeps only rows whose bucket name is one of the
	 * listed folders, with upper- and lower-case spellings listed separately. It drops any path
	 * containing LesyncDownload and any file of FILTER_VIDEO_SIZE bytes or more.
	 */
	private static final String commonWhere =
			"bucket_display_name in (" +
											"  'Pictures' ,'pictures' , " +
											"'Camera','camera', " +
											"'相机', " +
											"'相机拍摄', " +
											"'Photo', " +
											"'photo', " +
											"'DCIM' , " +
											"'dcim' , " +
											"'Video', " +
											"'video' " +
											") " +
											"AND _data not like '%LesyncDownload%' " +
											"AND _size < " + FILTER_VIDEO_SIZE;
	
	// 视频存储表字段列表
	private static final String[] VIDEO_FIELDS = {
			MediaStore.Video.Media._ID,                // 主键字段
			MediaStore.Video.Media.MIME_TYPE,          // 类型
			MediaStore.Video.Media.TITLE,              // 标题
			MediaStore.Video.Media.DATA,               // 视频路径
			MediaStore.Video.Media.DATE_TAKEN,         // 时间
			MediaStore.Video.Media.BUCKET_DISPLAY_NAME, // 文件夹名称
			MediaStore.Video.Media.BUCKET_ID,          // 文件夹ID
			MediaStore.Video.Media.DATE_ADDED,         // 时间
			MediaStore.Video.Media.DATE_MODIFIED,      // 时间
			MediaStore.Video.Media.DESCRIPTION,        // 描述
			MediaStore.Video.Media.DISPLAY_NAME,
			MediaStore.Video.Media.IS_PRIVATE,
			MediaStore.Video.Media.LATITUDE,
			MediaStore.Video.Media.LONGITUDE,
			MediaStore.Video.Media.MINI_THUMB_MAGIC,    // 缩略图
			MediaStore.Video.Media.SIZE,        		// 视频大小
	};

	// 视频缩略图表字段列表
	private static final String[] THUMBNAIL_FIELDS = {MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};

	/**
	 * Taken from ContextUtil at construction; used for every ContentResolver call.
	 */
	private Context context = null;
	/**
	 * Supplies per-video backup status and the original Adler key in cursor2VideoInfo.
	 */
	private ImagePrivateDBDao privateDBDao = null;
	/**
	 * Maps video id to thumbnail path; stays null until refreshVideoThumbnailMap first runs, and
	 * each refresh replaces it with a new map.
	 */
	private Map<Long, String> videoThumbnailMap = null;
	
	public DBVideoDaoImpl() {
		context = ContextUtil.getContext();
		privateDBDao = new ImagePrivateDBDao();
	}

	@Override
	public List<VideoImageInfo> getAllVideoList() {
		List<VideoImageInfo> volist = new ArrayList<VideoImageInfo>();
		// Rows come back ordered by bucket ID, so videos from the same folder are adjacent in the
		// returned list.
		Cursor cursor = this.context.getContentResolver().query(EXTERNAL_VIDEO_URI, VIDEO_FIELDS, commonWhere, null,
				MediaStore.Video.Media.BUCKET_ID);
		if (cursor != null) {
			String userName = LsfWrapper.getUserName();
			while (cursor.moveToNext()) {
				VideoImageInfo vo = cursor2VideoInfo(cursor,userName);
				volist.add(vo);
			}
			cursor.close();
		}
		return volist;
	}
	
	@Override
	public int[] getAlbumStatistics() throws UserCancelException,
	        IOException, JSONException {
		// Only index 1 is filled, with the number of matching videos; index 0 stays 0, and both
		// stay 0 if the query returns no cursor.
		int[] sta = new int[2];
		Cursor cursor = this.context.getContentResolver().query(EXTERNAL_VIDEO_URI, VIDEO_FIELDS, commonWhere, null, MediaStore.Video.Media.BUCKET_ID);
		if(cursor != null) {
			sta[1] = cursor.getCount();
			cursor.close();
		}
	    return sta;
    }

	@Override
	public List<Album> getTimelineAlbumList() {
		// Ascending modification order matters here: cursor2TimelineAlbumList starts a new album
		// whenever the day changes, so rows of one day must be contiguous.
		Cursor cursor = this.context.getContentResolver().query(EXTERNAL_VIDEO_URI, VIDEO_FIELDS, commonWhere, null, MediaStore.Video.Media.DATE_MODIFIED);
	    return cursor2TimelineAlbumList(cursor, true);
	}
	
	@Override
	public List<VideoImageInfo> getVideoListByTimeline(String timeline) {
		// A null key returns null rather than an empty list, so callers must handle both.
		if(timeline == null) {
			return null;
		}
		TimelineVO timelineObj = new TimelineVO(timeline);
		List<VideoImageInfo> volist = new ArrayList<VideoImageInfo>();
		// Both bounds are exclusive, so a video whose date_modified equals exactly startTime or
		// endTime is left out.
		Cursor cursor = this.context.getContentResolver().query(
				EXTERNAL_VIDEO_URI, VIDEO_FIELDS,
				MediaStore.Video.Media.DATE_MODIFIED + " > " + timelineObj.startTime + " AND " 
				+ MediaStore.Video.Media.DATE_MODIFIED + " < " + timelineObj.endTime + " AND " + commonWhere,
				null,
				MediaStore.Video.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			String userName = LsfWrapper.getUserName();
			while (cursor.moveToNext()) {
				VideoImageInfo vo = cursor2VideoInfo(cursor,userName);
				// Overwrites the real folder with the timeline key so each video reports the
				// timeline album as its album.
				updateAlbumInfo(timeline, vo);
				volist.add(vo);
			}
			cursor.close();
		}
		// Rebuilt after the query so getVideoThumbnailPath can answer for these videos from the
		// map without one query per video.
		refreshVideoThumbnailMap();
		return volist;
	}
	
	/**
	 * Both ID and display name become the timeline string itself, matching how
	 * cursor2TimelineAlbumList names its albums.
	 */
	private void updateAlbumInfo(String timeline, ImageInfo vo) {
		vo.bucketId = timeline;
		vo.bucketDisplayName = timeline;
	}

	@Override
	public Album getVideoAlbum() {
		Cursor cursor = this.context.getContentResolver().query(EXTERNAL_VIDEO_URI, VIDEO_FIELDS, commonWhere, null, MediaStore.Video.Media.BUCKET_ID);
		return cursor2VideoAlbum(cursor);
	}

	@Override
	public List<VideoImageInfo> getVideoList() throws JSONException, IOException, UserCancelException {
		List<VideoImageInfo> volist = new ArrayList<VideoImageInfo>();
		Cursor cursor = this.context.getContentResolver().query(EXTERNAL_VIDEO_URI, VIDEO_FIELDS, commonWhere, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			String userName = LsfWrapper.getUserName();
			while (cursor.moveToNext()) {
				VideoImageInfo vo = cursor2VideoInfo(cursor,userName);
				// Every video is moved into the virtual video album, the same ID and name that
				// cursor2VideoAlbum gives its album.
				vo.bucketId = VIDEO_ALBUM_ID;
				vo.bucketDisplayName = VIDEO_ALBUM_NAME;
				volist.add(vo);
			}
			cursor.close();
		}
		refreshVideoThumbnailMap();
		return volist;
	}
	

	
	@Override
	public List<VideoImageInfo> getFailedVideoListByAlbumKey(String albumKey,
							boolean isTimeline) throws JSONException, IOException, UserCancelException {
		if(albumKey == null) {
			return null;
		}
		// A key with no registered chooser yields null, the same as a null key.
		ImageChooser chooser = ChooserUtils.getChooser(albumKey);
		if(chooser == null) {
			return null;
		}
		List<VideoImageInfo> list = null;
		// Biz-mode choosers go through the variant that drops videos already backed up; other
		// modes keep every matching row.
		if(chooser.getChoiceMode() == ImageChooser.CHOICE_MODE_BIZ) {
			list = getFailedBizPagedVideoList(isTimeline, albumKey, chooser);
		} else {
			list = getFailedPagedVideoList(isTimeline, albumKey, chooser);
		}
		refreshVideoThumbnailMap();
		return list;
	}
	
	/**
	 * Returns only videos not yet backed up. Only a timeline key or the virtual video album ID
	 * produces rows; any other album key falls through both branches and returns an empty list.
	 */
	private List<VideoImageInfo> getFailedBizPagedVideoList(boolean isTimeLine, final String albumKey, final ImageChooser chooser) {
		List<VideoImageInfo> imageList = new ArrayList<VideoImageInfo>();   // 视频List：返回值
		String queryString = commonWhere;                                // 查询字符串
		String choiceQueryString = buildChoiceQueryString(chooser);      // 所选条件
		if(!TextUtils.isEmpty(choiceQueryString)) {
			// For example, "_id IN (3,7)" is appended after commonWhere, narrowing results to the
			// chooser's picks.
			queryString +=  " AND " + choiceQueryString;
		}
		
		if(isTimeLine) {  // 时间线相册查询
			// Here albumKey is treated as a timeline string and parsed into start and end bounds
			// in the same units as DATE_MODIFIED.
			TimelineVO timelineObj = new TimelineVO(albumKey);
			Cursor cursor = this.context.getContentResolver().query(
					EXTERNAL_VIDEO_URI,
					VIDEO_FIELDS,
					MediaStore.Video.Media.DATE_MODIFIED
							+ " > "
							+ timelineObj.startTime
							+ " AND "
							+ MediaStore.Video.Media.DATE_MODIFIED
							+ " < "
							+ timelineObj.endTime
							+ " AND " + queryString,
					null,
					MediaStore.Video.Media.DATE_MODIFIED + " desc");
			if(cursor != null) {
				String userName = LsfWrapper.getUserName();
				while (cursor.moveToNext()) {
					VideoImageInfo vo = cursor2VideoInfo(cursor, userName);
					if (!vo.isBackuped()) {
						imageList.add(vo);
					}
				}
				cursor.close();
			}
		} else {   // 相册查询
			if(VIDEO_ALBUM_ID.equals(albumKey) ) {  // 视频相册
				Cursor cursor = this.context.getContentResolver().query(
						EXTERNAL_VIDEO_URI,
						VIDEO_FIELDS,
						queryString,
						null,
						MediaStore.Video.Media.DATE_MODIFIED + " desc");
				if(cursor != null) {
					String userName = LsfWrapper.getUserName();
					while (cursor.moveToNext()) {
						VideoImageInfo vo = cursor2VideoInfo(cursor, userName);
						if (!vo.isBackuped()) {
							imageList.add(vo);
						}
					}
					// Re-sorted with ImageInfoComparator after filtering, so the final order
					// follows that comparator rather than the SQL order.
					Collections.sort(imageList, new ImageInfo.ImageInfoComparator());
					cursor.close();
				}
			}
		}
		return imageList;
	}
	
	/**
	 * Unlike the biz variant, every matching row is returned whether backed up or not. A cursor is
	 * opened only for a timeline key or the video album ID; for any other key the cursor stays
	 * null and the result is empty.
	 */
	private List<VideoImageInfo> getFailedPagedVideoList(boolean isTimeLine, 
						String albumKey, final ImageChooser chooser) {
		List<VideoImageInfo> imageList = new ArrayList<VideoImageInfo>();   // 视频List：返回值
		String queryString;                                              // 查询字符串
		if(isTimeLine || VIDEO_ALBUM_ID.equals(albumKey)) {              // 视频/时间线相册查询
			queryString = commonWhere;
		} else {                                                         // 自定义相册查询
			queryString = (MediaStore.Video.Media.BUCKET_ID + "= ?" + " AND " + commonWhere);
		}
		
		String choiceQueryString = buildChoiceQueryString(chooser);      // 所选条件
		if(!TextUtils.isEmpty(choiceQueryString)) {
			queryString +=  " AND " + choiceQueryString;
		}
		
		Cursor cursor = null;
		// The timeline branch uses the same exclusive date window as getVideoListByTimeline, plus
		// any chooser id filter.
		if(isTimeLine) {  // 时间线相册查询
			TimelineVO timelineObj = new TimelineVO(albumKey);
			cursor = this.context.getContentResolver().query(
					EXTERNAL_VIDEO_URI,
					VIDEO_FIELDS,
					MediaStore.Video.Media.DATE_MODIFIED
							+ " > "
							+ timelineObj.startTime
							+ " AND "
							+ MediaStore.Video.Media.DATE_MODIFIED
							+ " < "
							+ timelineObj.endTime
							+ " AND " + queryString,
					null,
					MediaStore.Video.Media.DATE_MODIFIED + " desc");
		} else {   // 相册查询
			if(VIDEO_ALBUM_ID.equals(albumKey) ) {  // 视频相册
				cursor = this.context.getContentResolver().query(
						EXTERNAL_VIDEO_URI, VIDEO_FIELDS,
						queryString,
						null,
						MediaStore.Video.Media.DATE_MODIFIED + " desc");
			}
		}
		if(cursor != null) {
			String userName = LsfWrapper.getUserName();
			while (cursor.moveToNext()) {
				VideoImageInfo vo = cursor2VideoInfo(cursor, userName);
				imageList.add(vo);
			}
			Collections.sort(imageList, new ImageInfo.ImageInfoComparator());
			cursor.close();
		}
		return imageList;
	}
	
	/**
	 * Builds an id filter from the chooser's chosen and unchosen lists. For example, choices [3,7]
	 * and non-choices [9] give "_id IN (3,7) AND _id NOT IN (9)". The trailing comma of each list
	 * is cut by substring. If both lists are empty or null, the result is "", which callers test
	 * before adding " AND ".
	 */
	private String buildChoiceQueryString(final ImageChooser chooser) {
		String idQueryString = "";
		List<Long> choiceIds = chooser.getChoiceImageIds();
		List<Long> unChoiceids =chooser.getUnchoiceImageIds();
		if(choiceIds != null && choiceIds.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < choiceIds.size(); i++) {
				sb.append(choiceIds.get(i)).append(',');
			}
			String idStr = sb.toString();
			idQueryString += MediaStore.Video.Media._ID + " IN (" + idStr.substring(0, idStr.length() - 1) + ")";
		}
		
		if(unChoiceids != null && unChoiceids.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < unChoiceids.size(); i++) {
				sb.append(unChoiceids.get(i)).append(',');
			}
			String idStr = sb.toString();
			// " AND " is needed only when an IN clause was already written; otherwise the NOT IN
			// clause stands alone.
			if(choiceIds != null && choiceIds.size() > 0) {
				idQueryString += " AND ";
			}
			idQueryString += MediaStore.Video.Media._ID + " NOT IN (" + idStr.substring(0, idStr.length() - 1) + ")";
		}
		return idQueryString;
	}
	
	// 转化为时间线的相册
	private List<Album> cursor2TimelineAlbumList(Cursor cursor, boolean needBackuped) {
		List<Album> albums = new ArrayList<Album>();
		if (cursor != null) {
			TimelineAlbum lastAlbum = null;
			ImageInfo lastImage = null;

			String lastTimeline = null;
			int imageCount = 0;
			int backupedCount = 0;
			String userName = LsfWrapper.getUserName();
			// The day key uses the default locale and time zone, so the same seconds value can
			// fall on different days on different devices.
			DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			while (cursor.moveToNext()) {
				boolean ignoreImage = false;
				ImageInfo vo = cursor2VideoInfo(cursor,userName);
				if(!needBackuped) {
					ignoreImage = vo.isBackuped();
				}
				if(ignoreImage) {
					continue;
				}
				// date_modified is in seconds; multiplying by 1000L gives the milliseconds Date
				// expects.
				Date modifiedDate = new Date(vo.dateModified * 1000L);
				String timeline = format.format(modifiedDate);
				// A new album starts when the day key changes. The counts gathered so far are
				// first written to the previous album and then reset.
				if (lastTimeline == null || !lastTimeline.equals(timeline)) {
					if(lastAlbum != null) {
						if(lastAlbum.imagesList != null) {
							lastAlbum.setImagesCount(imageCount);
							lastAlbum.setTotalImageCount(imageCount);
							lastAlbum.setBackupImagesCount(backupedCount);
							imageCount = 0;
							backupedCount = 0;
						}
					}
					lastAlbum = new TimelineAlbum();
					lastAlbum.albumId = timeline;
					lastAlbum.albumName = timeline;
					lastAlbum.indexImagePath = vo.dataPath;
					lastAlbum.coverImage = vo;
					lastAlbum.lastModifyTime = String.valueOf(vo.dateModified);
					lastAlbum.timeline = modifiedDate;

					List<ImageInfo> volist = new ArrayList<ImageInfo>();
					lastAlbum.setImagesList(volist);
					albums.add(lastAlbum);
					lastImage = vo;
				} else {  // 更新相关属性
					// Cover rule: a newer video that is not backed up always becomes the cover. A
					// newer backed-up one replaces it only if the current cover is also backed up.
					// An older video that is not backed up replaces a backed-up cover. So the
					// newest video not yet backed up is preferred when one exists.
					if(vo.dateModified > Long.parseLong(lastAlbum.lastModifyTime)) { 
						if(!vo.isBackuped()) {
							lastAlbum.indexImagePath = vo.dataPath;
							lastAlbum.coverImage = vo;
							lastImage = vo;
						} else {
							if(lastImage.isBackuped()) { // 前一个也备份:方便起见完整替换
								lastAlbum.indexImagePath = vo.dataPath;
								lastAlbum.coverImage = vo;
								lastImage = vo;
							}
						}
						lastAlbum.lastModifyTime = String.valueOf(vo.dateModified);
					} else {  // 更新索引图
						if (!vo.isBackuped()) {
							if(lastImage.isBackuped()) { // 前一个备份:方便起见完整替换
								lastAlbum.indexImagePath = vo.dataPath;
								lastAlbum.coverImage = vo;
								lastImage = vo;
							}
						}
					}
				}
				// Counts every kept row. For example, three videos on one day with one backed up
				// give imageCount 3 and backupedCount 1 for that album.
				imageCount += 1;
				if(vo.isBackuped()) {
					backupedCount += 1;
				}
				lastTimeline = timeline;
			}
			// The last group never sees a day change inside the loop, so its counts are written
			// here.
			if(lastAlbum != null) {        // 更新最后相册数据
				if(lastAlbum.imagesList != null) {
					lastAlbum.setImagesCount(imageCount);
					lastAlbum.setTotalImageCount(imageCount);
					lastAlbum.setBackupImagesCount(backupedCount);
				}
			}
			cursor.close();
		}
		return albums;
	}
	
	// 将视频转化成一个备份相册
	private Album cursor2VideoAlbum(Cursor cursor) {
		Album album = null;
		if (cursor != null) {
			int backupedCount = 0;
			String userName = LsfWrapper.getUserName();
			while (cursor.moveToNext()) {
				ImageInfo vo = cursor2VideoInfo(cursor,userName);
				if(album == null) {
					album = new Album();
					album.albumId = VIDEO_ALBUM_ID;
					album.albumName = VIDEO_ALBUM_NAME;
					album.indexImagePath = vo.dataPath;
					album.coverImage = vo;
					album.lastModifyTime = String.valueOf(vo.dateModified);
					// Total counts come straight from the cursor row count on the first row; only
					// the backed-up count is accumulated in the loop.
					album.setImagesCount(cursor.getCount());
					album.setTotalImageCount(cursor.getCount());
				} else {
					if(vo.dateModified > Long.parseLong(album.lastModifyTime) ) {
						if(!vo.isBackuped()) {
							album.indexImagePath = vo.dataPath;
							album.coverImage = vo;
						} else {
							if(album.coverImage.isBackuped()) {  //方便起见完整替换
								album.indexImagePath = vo.dataPath;
								album.coverImage = vo;
							}
						}
						album.lastModifyTime = String.valueOf(vo.dateModified);
					} else {
						if (!vo.isBackuped()) {
							if(album.coverImage.isBackuped()) {  //方便起见完整替换
								album.indexImagePath = vo.dataPath;
								album.coverImage = vo;
							}
						}
					}
				}
				if(vo.isBackuped()) {
					backupedCount += 1;
				}
			}
			if(album != null) {
				album.setBackupImagesCount(backupedCount);
			}
			cursor.close();
		}
		return album;
	}
	
	private VideoImageInfo cursor2VideoInfo(Cursor cursor, String userName) {
		VideoImageInfo vo = new VideoImageInfo();
		// Indexes follow VIDEO_FIELDS positions; the columns between DESCRIPTION and SIZE (display
		// name, private flag, latitude, longitude, thumbnail magic) are not read.
		vo._id = cursor.getLong(0);
		vo.mimeType = cursor.getString(1);
		vo.title = cursor.getString(2);
		vo.dataPath = cursor.getString(3);
		vo.dateTaken = cursor.getLong(4);
		vo.bucketDisplayName = cursor.getString(5);
		vo.bucketId = cursor.getString(6);
		vo.dateAdd = cursor.getLong(7);
		vo.dateModified = cursor.getLong(8);
		vo.description = cursor.getString(9);
		vo.size = cursor.getLong(15);
		// The cache key is derived from the local cache key of the fields filled above, so it must
		// be computed after they are set.
		vo.cacheKey = PhotoUtils.getAdlerCrcCacheKey(PhotoUtils.getLocalCacheKey(vo));
		vo.syncCacheKey= PhotoUtils.buildUniqueCode(vo.dataPath);
		
		// 从私密空间表属性更新图片属性
		if (!TextUtils.isEmpty(userName)) {
			// The private database is consulted only when a user name exists. The backup flag is
			// only ever set to true here; otherwise the object keeps whatever default
			// VideoImageInfo gives it.
			Boolean isBackup = false;
			PrivateDBImageVO imageVO = privateDBDao
					.getByUidCached(PhotoUtils.getPhotoLocalUID(vo));
			if (imageVO != null) {
				isBackup = imageVO.isBackup == PhotoConstants.PHOTO_ISBACKUP_TRUE?true:false;
				vo.originalAdlerKey = imageVO.originalAdler;
			}
			if (isBackup != null) {
				if (isBackup == true) {
					vo.isBackup = PhotoConstants.PHOTO_ISBACKUP_TRUE;
				}
			}
		}
		return vo;
	}
	
	/**
	 * Replaces the whole map with every row of the external video thumbnails table, keyed by video
	 * id. If several rows share a video id, the last one read wins.
	 */
	private void refreshVideoThumbnailMap() {
		videoThumbnailMap = new HashMap<Long, String>();
		Cursor cursor = this.context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
				THUMBNAIL_FIELDS,
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);
				long imageId = cursor.getLong(2);
				videoThumbnailMap.put(Long.valueOf(imageId), path);
			}

			cursor.close();
		}
	}
	
	@Override
    public String getVideoThumbnailPath(long photoId) {
		String thumbnailPath = null;
		// A cache hit needs both a map and a non-null path; otherwise a single-row query by
		// VIDEO_ID is made. Its result is added to the map only if the map already exists, so
		// before the first refresh each call queries again.
		if(videoThumbnailMap != null && videoThumbnailMap.get(photoId) != null) {
			thumbnailPath = videoThumbnailMap.get(photoId);
		} else {
			Cursor cursor = this.context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
				THUMBNAIL_FIELDS, MediaStore.Video.Thumbnails.VIDEO_ID+" = ?",new String[] { String.valueOf(photoId) } , null);
			try {
				// Only the first matching thumbnail row is used; with no row the method returns
				// null.
				if(cursor != null && cursor.moveToFirst()) {
					if(videoThumbnailMap != null) {
						videoThumbnailMap.put(photoId, cursor.getString(1));
					}
					thumbnailPath = cursor.getString(1);
				} 
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		return thumbnailPath;
    }
	
	@Override
	public Album getAlbumByTimeline(String albumId) {
		
		List<Album> albums = new ArrayList<Album>();
		// albumId is parsed as a timeline string, and the query is limited to that day's window,
		// so at most one day group is expected and the first album is returned, or null when
		// nothing matches.
		TimelineVO timelineObj = new TimelineVO(albumId);
	    Cursor cursor = this.context.getContentResolver().query(EXTERNAL_VIDEO_URI, VIDEO_FIELDS,
	    		MediaStore.Video.Media.DATE_MODIFIED + " > " + timelineObj.startTime + " AND " 
	    				+ MediaStore.Video.Media.DATE_MODIFIED + " < " + timelineObj.endTime + " AND " + commonWhere,
	    		null,
	    		MediaStore.Video.Media.DATE_MODIFIED + " desc");
	    if(cursor != null) {
	    	// The true argument keeps backed-up videos so the album's counts include them.
	    	albums = cursor2TimelineAlbumList(cursor, true);
	    	cursor.close();
	    }
	    return albums.size() > 0?albums.get(0):null;
	}

	@Override
	public NewMediaObject getNewMediaObject() {
		NewMediaObject mediaObj = new NewMediaObject();
		String where = commonWhere;
		Cursor cursor = this.context.getContentResolver().query(EXTERNAL_VIDEO_URI, VIDEO_FIELDS, where, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
		cursor2NewMediaObj(mediaObj, cursor);
	    return mediaObj;
	}
	
	private void cursor2NewMediaObj(NewMediaObject imageObj, Cursor cursor) {
		Map<String, Album> albumMap = new HashMap<String, Album>();
		Map<String, ImageChooser> chooserMap = new HashMap<String, ImageChooser>();
		// Stored in milliseconds with 0 meaning no backup has run yet. date_modified seconds are
		// multiplied by 1000 before comparing with it.
		long lastBackupDate = SettingTools.readLong(PhotoConstants.KEY_LAST_BACKUP_PHOTO_DATE, 0L);
		if (cursor != null) {
			String userName = LsfWrapper.getUserName();
			DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			while (cursor.moveToNext()) {
				ImageInfo vo = cursor2VideoInfo(cursor,userName);
				if(vo.isBackuped()) {
					continue;
				}
				// 加入提示列表
				if(vo.dateModified * 1000 > lastBackupDate) {
					// The tip list is capped at 10 entries. With newest-first ordering these are
					// the ten most recent unbacked videos modified after the last backup.
					if(imageObj.tipMediaList.size() < 10) {
						imageObj.tipMediaList.add(vo);
					}

				}
				Date modifiedDate = new Date(vo.dateModified * 1000);
				String timeline = format.format(modifiedDate);
				Album album = albumMap.get(timeline);
				if(album == null) {
					album = new TimelineAlbum();
					album.albumId = timeline;
					album.albumName = timeline;
					album.indexImagePath = vo.dataPath;
					album.coverImage = vo;
					album.lastModifyTime = String.valueOf(vo.dateModified);
					albumMap.put(timeline, album);
				} else {
					// Rows arrive newest first, so the first video of each day normally stays the
					// cover; a later row replaces it only if it is strictly newer.
					if(vo.dateModified > Long.parseLong(album.lastModifyTime) ) {
						album.indexImagePath = vo.dataPath;
						album.coverImage = vo;
						album.lastModifyTime = String.valueOf(vo.dateModified);
					}
				}
				// Total count includes every unbacked video of the day; images count only those
				// modified after the last backup.
				album.setTotalImageCount(album.getTotalImageCount()+1);
				if(vo.dateModified * 1000 > lastBackupDate) {
					album.setImagesCount(album.getImagesCount()+1);
				}
				
				// 分拣器归类
				ImageChooser chooser = chooserMap.get(timeline);
				if(chooser == null) {
					chooser = new ImageChooser(album);
					chooserMap.put(timeline, chooser);
				}
				// After a previous backup, only videos newer than it are pre-selected. On first
				// use nothing is selected, and the chooser is switched to biz mode instead.
				if(lastBackupDate > 0) {
					if(vo.dateModified * 1000 > lastBackupDate) {
						chooser.chooseImage(vo);
					}
				} else {  // 首次不勾选，全部收起
					chooser.setChooserMode(ImageChooser.CHOICE_MODE_BIZ);
				}
			}
			imageObj.chooserList = new ArrayList<ImageChooser>(chooserMap.values());
			for(ImageChooser chooser : imageObj.chooserList) {
				// mediaCount is the sum of choice counts across all day choosers, computed after
				// every row has been sorted into its chooser.
				imageObj.mediaCount += chooser.getChoiceCount();
			}
			cursor.close();
		}
	}
	
	@Override
	public List<Album> getNewTimelineAlbumList() {
		// The setting is in milliseconds while DATE_MODIFIED is in seconds, hence the division by
		// 1000. For example, 5,000 ms becomes "date_modified > 5".
		long lastBackupDate = SettingTools.readLong(PhotoConstants.KEY_LAST_BACKUP_PHOTO_DATE, 0l);
		String where = commonWhere;
		if(lastBackupDate > 0) {
			where += " AND " + MediaStore.Video.Media.DATE_MODIFIED +" > " + lastBackupDate/1000;
		}
		Cursor cursor = this.context.getContentResolver().query(EXTERNAL_VIDEO_URI, VIDEO_FIELDS, where, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
	    // Passing false drops backed-up videos from both albums and counts.
	    return cursor2TimelineAlbumList(cursor, false);
	}

	@Override
	public List<VideoImageInfo> getNewVideoByTimeLine(String timeline) {
		if(timeline == null) {
			return null;
		}
		// Same window as getVideoListByTimeline, narrowed further to videos modified after the
		// last backup when one exists. Backed-up rows are then dropped in the loop.
		long lastBackupDate = SettingTools.readLong(PhotoConstants.KEY_LAST_BACKUP_PHOTO_DATE, 0L);
		TimelineVO timelineObj = new TimelineVO(timeline);
		List<VideoImageInfo> volist = new ArrayList<VideoImageInfo>();
		String where = MediaStore.Video.Media.DATE_MODIFIED
				+ " > "
				+ timelineObj.startTime
				+ " AND "
				+ MediaStore.Video.Media.DATE_MODIFIED
				+ " < "
				+ timelineObj.endTime
				+ " AND " + commonWhere;
		if(lastBackupDate > 0) {
			where += " AND " + MediaStore.Video.Media.DATE_MODIFIED +" > " + lastBackupDate/1000;
		}
		Cursor cursor = this.context.getContentResolver().query(
				EXTERNAL_VIDEO_URI,
				VIDEO_FIELDS,
				where,
				null,
				MediaStore.Video.Media.DATE_MODIFIED + " desc");
		if(cursor != null) {
			String userName = LsfWrapper.getUserName();
			while(cursor.moveToNext()) {
				VideoImageInfo vo = cursor2VideoInfo(cursor,userName);
				if(!vo.isBackuped()) {
					volist.add(vo);
				}
			}
			cursor.close();
		}
		refreshVideoThumbnailMap();
		return volist;
	}

	@Override
	public void batchUpdateImage(ArrayList<ContentProviderOperation> ops) {
		try {
			this.context.getContentResolver().applyBatch(EXTERNAL_VIDEO_URI.getAuthority(), ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<VideoImageInfo> getInvalidModifiedDateVideoList() {
		List<VideoImageInfo> volist = new ArrayList<VideoImageInfo>();
		// Selects rows whose modification time is 0 or null; such rows have no real modification
		// time and would land in a timeline group that does not reflect when they were modified.
		Cursor cursor = this.context.getContentResolver().query(EXTERNAL_VIDEO_URI, VIDEO_FIELDS
				, "("+MediaStore.Video.Media.DATE_MODIFIED +"= 0 OR " + MediaStore.Video.Media.DATE_MODIFIED + " is null) AND " + commonWhere, null, MediaStore.Video.Media.BUCKET_ID);
		if (cursor != null) {
			String userName = LsfWrapper.getUserName();
			while (cursor.moveToNext()) {
				VideoImageInfo vo = cursor2VideoInfo(cursor,userName);
				volist.add(vo);
			}
			cursor.close();
		}
		return volist;
	}
	
}
