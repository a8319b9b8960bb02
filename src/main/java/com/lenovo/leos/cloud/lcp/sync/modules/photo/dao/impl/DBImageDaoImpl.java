/*
 * Reads and deletes device images through the Android MediaStore content provider. It turns the
 * rows into albums, paged image lists and per-day timeline groups used for photo backup. Listing,
 * counting and summing queries add a minimum-size filter, and most split images into a fixed set
 * of camera-style folder names versus everything else; everything else is merged into one pseudo
 * album with id "-1". cursor2ImageInfo turns each row into an ImageInfo and, when a user is signed
 * in, checks the private database and PrivateDBProvider to mark backed-up images. Many list
 * queries rebuild the shared thumbnail-path map afterwards, and getImageThumbnailPath reads that
 * map as a cache. The "failed" and "new" methods combine these queries with ImageChooser
 * selections and the stored last-backup time.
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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.common.util.DeviceUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.PhotoConstants;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.ImageDao;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.mock.PrivateDBProvider;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.PrivateDBImageVO;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.TimelineVO;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageChooser;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.NewMediaObject;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.TimelineAlbum;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ChooserUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.PhotoUtils;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements ImageDao on the MediaStore provider alone. Besides constants, an instance holds the
 * context, two helper DAOs and the thumbnail cache.
 */
public class DBImageDaoImpl implements ImageDao {

	/**
	 * Album id for the merged album that holds every image outside the camera-style folder list.
	 * Methods compare keys with it to switch from a bucket-id query to a not-in-list query.
	 */
	private static final String OTHER_ALBUM_ID = "-1";
	/**
	 * Display name for that merged album. It is chosen once, when the class loads, from
	 * DeviceUtil.isEnglishLanguage(), so a later language change does not alter it within the same
	 * process.
	 */
	private final static String OTHER_ALBUM_NAME = DeviceUtil.isEnglishLanguage() ? "Other"
			: "其他";

    private static final Uri EXTERNAL_IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	/**
	 * Projection shared by all image queries. Its order is positional: cursor2ImageInfo reads
	 * columns by index (0 id, 3 data path, 6 bucket id, 8 modified time, 15 orientation, 17 size),
	 * and deleteImage reads index 3. Inserting or reordering entries shifts all of those reads.
	 */
	private static final String[] IMAGE_FIELDS = new String[] {

	MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE,
			MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DATE_TAKEN,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.DATE_ADDED,
			MediaStore.Images.Media.DATE_MODIFIED,
			MediaStore.Images.Media.DESCRIPTION,
			MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media.IS_PRIVATE,
			MediaStore.Images.Media.LATITUDE,
			MediaStore.Images.Media.LONGITUDE,
			MediaStore.Images.Media.MINI_THUMB_MAGIC,
			MediaStore.Images.Media.ORIENTATION,
			MediaStore.Images.Media.PICASA_ID, MediaStore.Images.Media.SIZE };

	/**
	 * Thumbnail projection. refreshImageThumbnailMap and both thumbnail lookups read index 1 as
	 * the thumbnail file path and index 2 as the id of the image it belongs to.
	 */
	private static final String[] THUMBNAIL_FIELDS = new String[] {
			MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.DATA,
			MediaStore.Images.Thumbnails.IMAGE_ID };

	/**
	 * Size filter for listing, counting and summing queries: only rows larger than 10240 bytes
	 * (1024 * 10) are seen. A 9 KB icon is skipped and a 12 KB photo passes. getImageSizeCount and
	 * getAlbumStatistics use the same filter, so their totals match the lists.
	 */
	private static final String commonWhere = MediaStore.Images.Media.SIZE
			+ " > " + 1024  * 10 ;

	private Context context = null;

	/**
	 * Local record store. It is consulted for each row to learn whether an image is already backed
	 * up and to copy its originalAdler value.
	 */
	private ImagePrivateDBDao privateDBDao = null;

	/**
	 * Cache from image id to thumbnail path. It is null until the first refreshImageThumbnailMap
	 * call, and each refresh replaces it wholesale. Callers of getImageThumbnailMap may therefore
	 * get null, or a map that a later list query swaps out.
	 */
	private Map<Long, String> imageThumbnailMap = null;

	/**
	 * Persisted chooser store. getFailedAlbumList prunes entries through it and deletes empty
	 * ones.
	 */
	private DBImageChooserDao dbChooserDao = null;

	/**
	 * Captures the application context once; every query and delete in this class goes through
	 * that context's ContentResolver.
	 */
	public DBImageDaoImpl() {
		context = ContextUtil.getContext();
		privateDBDao = new ImagePrivateDBDao();
		dbChooserDao = new DBImageChooserDao();
	}

	/**
	 * Builds one ImageInfo from the cursor's current row, which must come from a query using
	 * IMAGE_FIELDS. Both cache keys are derived from the ImageInfo as filled by the column reads.
	 * Backup status is looked up only when userName is non-empty; otherwise isBackup keeps
	 * whatever ImageInfo starts with.
	 */
	private ImageInfo cursor2ImageInfo(Cursor cursor, String userName) {
		ImageInfo vo = new ImageInfo();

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
		vo.orientation = cursor.getLong(15);
		vo.size = cursor.getLong(17);

		vo.cacheKey = PhotoUtils.getAdlerCrcCacheKey(PhotoUtils
				.getLocalCacheKey(vo));
		vo.syncCacheKey = PhotoUtils.buildUniqueCode(vo.dataPath);

		// Without a user name, neither the private-record lookup nor the server-id lookup runs for
		// this row.
		if (!TextUtils.isEmpty(userName)) {
			Boolean isBackup = false;
			PrivateDBImageVO imageVO = privateDBDao.getByUidCached(PhotoUtils
					.getPhotoLocalUID(vo));
			if (imageVO != null) {
				isBackup = imageVO.isBackup == PhotoConstants.PHOTO_ISBACKUP_TRUE;
				vo.originalAdlerKey = imageVO.originalAdler;
			}

			// An image counts as backed up if either source says so: the private record's flag, or
			// a non-zero sid stored for this image under the current user. Example: with no
			// private record, a sid of 42 still sets PHOTO_ISBACKUP_TRUE.
			Long sid = PrivateDBProvider.getImageSid(context,
					PhotoUtils.buildUniqueKey(vo), userName);
			if ((isBackup != null && isBackup) || (sid != null && sid != 0)) {
				vo.isBackup = PhotoConstants.PHOTO_ISBACKUP_TRUE;
			}
		}
		return vo;
	}

	/**
	 * Rebuilds the thumbnail cache from every row of the thumbnail table. A fresh map is assigned
	 * before the query, so a null cursor leaves the cache empty rather than holding old paths.
	 * When an image id appears more than once, the last path read wins.
	 */
	private void refreshImageThumbnailMap() {
		imageThumbnailMap = new HashMap<Long, String>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				THUMBNAIL_FIELDS, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);// Thumbnail path(dataPath)
				long imageId = cursor.getLong(2);// imageId
				imageThumbnailMap.put(imageId, path);
			}
			cursor.close();
		}
	}

	@Override
	public Map<Long, String> getImageThumbnailMap() {
		return imageThumbnailMap;
	}

	@Override
	public String getImageThumbnailPath(Long photoId) {
		if (imageThumbnailMap != null
				&& imageThumbnailMap.get(photoId) != null) {
			return imageThumbnailMap.get(photoId);
		}

		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				THUMBNAIL_FIELDS, MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
				new String[] { String.valueOf(photoId) }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				if (imageThumbnailMap != null) {
					imageThumbnailMap.put(photoId, cursor.getString(1));
				}
				return cursor.getString(1);
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Runs the same query as getImageThumbnailPath but skips the cache lookup, so a thumbnail
	 * created after the last refresh is still found. A found path still updates the cache.
	 */
	public String forceGetImageThumbnailPath(Long photoId) {
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				THUMBNAIL_FIELDS, MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
				new String[] { String.valueOf(photoId) }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				if (imageThumbnailMap != null) {
					imageThumbnailMap.put(photoId, cursor.getString(1));
				}
				return cursor.getString(1);
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public List<Album> getAlbumList() {
		List<Album> albums = getBaseAlbumList();
		StringBuilder whereClause = new StringBuilder();
		// This folder list must match the in-list used by getBaseAlbumList and the timeline
		// methods. If they differ, a folder lands in both groups or in neither.
		whereClause.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME
				+ " not in (  'Pictures' "
				+ ",'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' )");

		whereClause.append(" AND ").append(commonWhere);

		Cursor cursor = context.getContentResolver().query(
				EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
				whereClause.toString(), null, MediaStore.Images.Media.BUCKET_ID);

		cursor2AlbumList(albums, cursor);
		refreshImageThumbnailMap();
		return albums;
	}

	@Override
	public List<Album> getBaseAlbumList() {

		List<Album> albums = new ArrayList<Album>();
		StringBuilder whereClause = new StringBuilder();
		whereClause.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
				.append(" in (  'Pictures' ,'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' ) ")
				.append(" AND ").append(commonWhere);
		
		
		Cursor cursor = context.getContentResolver().query(
				EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
				whereClause.toString(), null, MediaStore.Images.Media.BUCKET_ID);

		cursor2AlbumList(albums, cursor);
		sortBaseAlbum(albums);
		return albums;
	}

	/**
	 * Groups consecutive rows with the same bucket id into one Album and appends it to albums. A
	 * bucket's rows must be contiguous, or that bucket yields several albums. Each album gets
	 * image and backed-up counts, an empty image list, its newest modification time as text, and a
	 * cover image. The cursor is closed here.
	 */
	private void cursor2AlbumList(List<Album> albums, Cursor cursor) {
		if (cursor != null) {
			int imagesCount = 0;
			int backupImagesCount = 0;
			Album album = null;
			ImageInfo lastCoverImage = null;
			String lastAlbumId = null;
			String userName = LsfWrapper.getUserName();
			while (cursor.moveToNext()) {
				ImageInfo img = cursor2ImageInfo(cursor, userName);

				// A change of bucket id closes the previous album: its counters are written and
				// reset, then a new album starts with this row as its cover.
				if (lastAlbumId == null || !lastAlbumId.equals(img.bucketId)) {
					if (album != null && album.imagesList != null) {
						album.setImagesCount(imagesCount);
						album.setTotalImageCount(imagesCount);

						album.setBackupImagesCount(backupImagesCount);
						imagesCount = 0;
						backupImagesCount = 0;
					}
					album = new Album();
					album.albumId = img.bucketId;// 设置唯一标识
					album.albumName = img.bucketDisplayName;
					album.indexImagePath = img.dataPath;
					album.coverImage = img;
					album.lastModifyTime = new StringBuilder().append(
							img.dateModified).toString();

					List<ImageInfo> volist = new ArrayList<ImageInfo>();

					album.setImagesList(volist);
					albums.add(album);
					lastCoverImage = img;
				} else {
					// Cover rule: a newer image becomes the cover unless it is backed up while the
					// current cover is not. An older image replaces the cover only when it is not
					// backed up and the cover is. Example: rows modified at 100 (backed up), 200
					// (backed up) and 150 (not backed up) end with the 150 image as cover and
					// lastModifyTime "200".
					if (img.dateModified > Long
							.parseLong(album.lastModifyTime)) {
						if (!img.isBackuped() || lastCoverImage.isBackuped()) {
							album.indexImagePath = img.dataPath;
							album.coverImage = img;
							lastCoverImage = img;
						}
						album.lastModifyTime = new StringBuilder().append(
								img.dateModified).toString();
					} else if (!img.isBackuped()
							&& lastCoverImage.isBackuped()) {
						album.indexImagePath = img.dataPath;
						album.coverImage = img;
						lastCoverImage = img;
					}
				}
				// Counts include the row that opened the album.
				imagesCount++;
				if (img.isBackuped()) {
					backupImagesCount++;
				}
				lastAlbumId = img.bucketId;
			}
			// The last album has no later bucket change to flush its counters, so they are written
			// here.
			if (album != null && album.imagesList != null) {
				album.setImagesCount(imagesCount);
				album.setTotalImageCount(imagesCount);
				album.setBackupImagesCount(backupImagesCount);
			}
			cursor.close();
		}
	}

	/**
	 * Sorts in place, newest first, by comparing lastModifyTime as text. For values with the same
	 * number of digits this matches numeric order, e.g. "200" sorts before "150".
	 */
	private void sortBaseAlbum(List<Album> baseAlbums) {
		Collections.sort(baseAlbums, new Comparator<Album>() {

			@Override
			public int compare(Album lhs, Album rhs) {
				if (rhs.lastModifyTime == null || lhs.lastModifyTime == null) {
					return 1;
				}
				return rhs.lastModifyTime.compareTo(lhs.lastModifyTime);
			}
		});
	}

	@Override
	public List<ImageInfo> getImageListByAlbumKeySorted(String albumKey,
			int offset, int limit) {

		if (albumKey == null) {
			return null;
		}

		List<ImageInfo> volist = new ArrayList<ImageInfo>();
		if (OTHER_ALBUM_ID.equals(albumKey)) {
			StringBuilder whereClause = new StringBuilder();
			whereClause
					.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME
							+ " not in (  'Pictures' "
							+ ",'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' )");
			whereClause.append(" AND ").append(commonWhere);
			Cursor cursor = context.getContentResolver().query(
					EXTERNAL_IMAGE_URI,
					IMAGE_FIELDS, whereClause.toString(), null,
					MediaStore.Images.Media.DATE_MODIFIED + " desc");

			if (cursor != null) {
				String userName = LsfWrapper.getUserName();
				while (cursor.moveToNext()) {
					ImageInfo vo = cursor2ImageInfo(cursor, userName);
					// 统一封装
					vo.bucketId = OTHER_ALBUM_ID;
					vo.bucketDisplayName = OTHER_ALBUM_NAME;
					volist.add(vo);
				}
				Collections.sort(volist, new ImageInfo.ImageInfoComparator());
				cursor.close();

			}
		} else {
			StringBuilder whereClause = new StringBuilder();
			whereClause.append(MediaStore.Images.Media.BUCKET_ID + "= ?");
			
			whereClause.append(" AND ").append(commonWhere);
			
			Cursor cursor = context.getContentResolver().query(
					EXTERNAL_IMAGE_URI,
					IMAGE_FIELDS, whereClause.toString(),
					new String[] { albumKey },
					MediaStore.Images.Media.DATE_MODIFIED + " desc");

			if (cursor != null) {
				String userName = LsfWrapper.getUserName();
				while (cursor.moveToNext()) {
					ImageInfo vo = cursor2ImageInfo(cursor, userName);

					volist.add(vo);
				}
				Collections.sort(volist, new ImageInfo.ImageInfoComparator());
				cursor.close();
			}
		}
		refreshImageThumbnailMap();

		// In-memory paging: end is clamped to the list size, and limit 0 means the whole list.
		// Example: with 25 images, offset 20 and limit 10 give end 30, clamped to 25, so items 20
		// to 24 are returned. The result is a subList view of the local list.
		int end = offset + limit;
		if (end >= volist.size()) {
			end = volist.size();
		}

		if (limit == 0) {
			return volist;
		}

		return volist.subList(offset, end);
	}
	
	@Override
	public List<ImageInfo> getImageListByAlbumKey(String albumKey, int offset,
			int limit) {

		if (albumKey == null) {
			return null;
		}

		List<ImageInfo> volist = new ArrayList<ImageInfo>();
		if (OTHER_ALBUM_ID.equals(albumKey)) {
			StringBuilder whereClause = new StringBuilder();
			whereClause
					.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME
							+ " not in (  'Pictures' "
							+ ",'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' )");
			whereClause.append(" AND ").append(commonWhere);
			
			Cursor cursor = context.getContentResolver().query(
					EXTERNAL_IMAGE_URI,
					IMAGE_FIELDS, whereClause.toString(), null,
					MediaStore.Images.Media.DATE_MODIFIED + " desc");

			if (cursor != null) {
				String userName = LsfWrapper.getUserName();
				while (cursor.moveToNext()) {
					ImageInfo vo = cursor2ImageInfo(cursor, userName);
					// 统一封装
					vo.bucketId = OTHER_ALBUM_ID;
					vo.bucketDisplayName = OTHER_ALBUM_NAME;
					volist.add(vo);
				}
				cursor.close();
			}
		} else {
			StringBuilder whereClause = new StringBuilder();
			whereClause.append(MediaStore.Images.Media.BUCKET_ID + "= ?");
			whereClause.append(" AND ").append(commonWhere);
			
			Cursor cursor = context.getContentResolver().query(
					EXTERNAL_IMAGE_URI,
					IMAGE_FIELDS, whereClause.toString(),
					new String[] { albumKey },
					MediaStore.Images.Media.DATE_MODIFIED + " desc");

			if (cursor != null) {
				String userName = LsfWrapper.getUserName();
				while (cursor.moveToNext()) {
					ImageInfo vo = cursor2ImageInfo(cursor, userName);

					volist.add(vo);
				}
				cursor.close();
			}
		}
		refreshImageThumbnailMap();

		int end = offset + limit;
		if (end >= volist.size()) {
			end = volist.size();
		}

		if (limit == 0) {
			return volist;
		}

		return volist.subList(offset, end);
	}

	@Override
	public List<ImageInfo> getImageListByAlbumKey(String albumKey) {
		return getImageListByAlbumKey(albumKey, 0, 0);
	}

	/**
	 * 根据Id集合查找ImageInfo集合
	 */
	@Override
	public List<ImageInfo> getImageListByIds(String ids) {
		List<ImageInfo> images = new ArrayList<ImageInfo>();
		StringBuilder whereClause = new StringBuilder();
		whereClause.append(MediaStore.Images.Media._ID + " in ( " + ids + ")");

		Cursor cursor = context.getContentResolver().query(
				EXTERNAL_IMAGE_URI,
				IMAGE_FIELDS, whereClause.toString(), null,
				MediaStore.Images.Media.BUCKET_ID);

		if (cursor != null) {

			String userName = LsfWrapper.getUserName();
			while (cursor.moveToNext()) {
				ImageInfo vo = cursor2ImageInfo(cursor, userName);
				images.add(vo);
			}
			Collections.sort(images, new ImageInfo.ImageInfoComparator());
			cursor.close();
		}
		refreshImageThumbnailMap();
		return images;
	}

	@Override
	public int[] getAlbumStatistics() {
		int[] sta = new int[2];
		
		Cursor cursor = context.getContentResolver().query(
				EXTERNAL_IMAGE_URI,
				IMAGE_FIELDS, commonWhere, null, MediaStore.Images.Media.BUCKET_ID);
		if (cursor != null) {
			sta[1] = cursor.getCount();
			cursor.close();
		}
		return sta;
	}

	@Override
	public boolean deleteAlbum(String albumKey) {
		int deleteCount = context.getContentResolver().delete(
				EXTERNAL_IMAGE_URI,
				MediaStore.Images.Media.BUCKET_ID + " = ?",
				new String[] { albumKey });

		return deleteCount > 0;
	}

	@Override
	public boolean deleteAlbum(List<Album> checkedAlbums) {
		if (checkedAlbums == null || checkedAlbums.size() == 0) {
			return false;
		}

		// 拼接查询条件
		StringBuilder builder = new StringBuilder();
		String[] albumIds = new String[checkedAlbums.size()];
		int index = 0;
		for (Album album : checkedAlbums) {
			builder.append("?,");
			albumIds[index++] = String.valueOf(album.albumId);
		}
		String placeholders = builder.toString();
		int deleteCount = context.getContentResolver().delete(
				EXTERNAL_IMAGE_URI,
				MediaStore.Images.Media.BUCKET_ID + " IN ("
						+ placeholders.substring(0, placeholders.length() - 1) + ")",
				albumIds);

		return deleteCount > 0 ? true : false;
	}

	@Override
	public boolean deleteImage(ImageInfo imageInfo) {
		Cursor cursor = context.getContentResolver()
				.query(EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
						"_id = ?",
						new String[] { String.valueOf(imageInfo._id) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String path = cursor.getString(3);
				File image = new File(path);
				if (image.exists()) {
					image.delete();
				}
			}
			cursor.close();
		}
		int deleteCount = context.getContentResolver().delete(
				EXTERNAL_IMAGE_URI,
				 "_id = ?",
				new String[] { String.valueOf(imageInfo._id) });

		return deleteCount == 1;
	}

	@Override
	public boolean updateAlbum(Album newAlbum) throws IOException {
		return false;
	}

	@Override
	public String createAlbum(Album album) throws IOException {
		return null;
	}

	@Override
	public int batchDeleteImage(List<ImageChooser> choosers) {
		return -1;
	}

	@Override
	public long getImageSizeCount() {
		long totalSize = 0;
		StringBuilder whereClause = new StringBuilder();
		whereClause.append(commonWhere);

		Cursor cursor = context.getContentResolver().query(
				EXTERNAL_IMAGE_URI,
				new String[] { "sum(_size)" }, whereClause.toString()
						, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				if (!cursor.isNull(0)) {
					totalSize = cursor.getLong(0);
				}
			}

			cursor.close();
		}

		return totalSize;
	}

	@Override
	public List<ImageInfo> getAllImageList() {
		List<ImageInfo> volist = new ArrayList<ImageInfo>();

		StringBuilder whereClause = new StringBuilder();
		whereClause.append(commonWhere);


		Cursor cursor = context.getContentResolver().query(
				EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
				whereClause.toString(), null, MediaStore.Images.Media.BUCKET_ID);
		if (cursor != null) {

			volist = new ArrayList<ImageInfo>(cursor.getCount());
			String userName = LsfWrapper.getUserName();
			while (cursor.moveToNext()) {
				ImageInfo vo = cursor2ImageInfo(cursor, userName);

				volist.add(vo);
			}
			cursor.close();
		}
		return volist;
	}

	@Override
	public List<ImageInfo> getAllImageList(int offset, int limit) {
		List<ImageInfo> volist = new ArrayList<ImageInfo>();
		StringBuilder whereClause = new StringBuilder();
		whereClause.append(commonWhere);

		StringBuilder appendWhere = new StringBuilder();
		if (limit > 0) {
			appendWhere.append(" Limit ").append(limit).append(" Offset ")
					.append(offset);
		}

		Cursor cursor = context.getContentResolver().query(
				EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
				whereClause.toString(), null, MediaStore.Images.Media.BUCKET_ID + appendWhere);
		if (cursor != null) {

			volist = new ArrayList<ImageInfo>(cursor.getCount());
			String userName = LsfWrapper.getUserName();
			while (cursor.moveToNext()) {
				ImageInfo vo = cursor2ImageInfo(cursor, userName);
				volist.add(vo);
			}
			Collections.sort(volist, new ImageInfo.ImageInfoComparator());
			cursor.close();
		}
		return volist;
	}

	@Override
	public boolean deleteImages(List<ImageInfo> choosers) {
		return false;
	}

	@Override
	public List<Album> getFailedAlbumList() {
        List<ImageChooser> choosers = ChooserUtils.getChoosers();
		List<Album> albums = new ArrayList<Album>();
		for (ImageChooser chooser : choosers) {
			chooser.clearUselessImages();
			dbChooserDao.clearUselessImage(chooser.getAlbumKey());

			if (chooser.getChoiceCount() > 0) {
				Album album = chooser.getAlbum();
				album.setImagesCount(chooser.getChoiceCount());
				album.cleanImage();
				albums.add(album);
			} else {

				dbChooserDao.delete(chooser.getAlbumKey());
				ChooserUtils.signRemove(chooser.getAlbumKey());
			}
		}
		ChooserUtils.notifyRemove();
		return albums;
	}

	@Override
	public List<ImageInfo> getFailedImageListByAlbumKey(String albumKey,
			boolean isTimeline, int offset, int limit) {

		if (albumKey == null) {
			return null;
		}
		List<ImageInfo> imageList = null;
		ImageChooser chooser = ChooserUtils.getChooser(albumKey);
		if (chooser != null) {
			if (chooser.getChoiceMode() == ImageChooser.CHOICE_MODE_BIZ) {
				imageList = getFailedBizPagedImageList(isTimeline, albumKey,
						chooser, offset, limit);
			} else {
				imageList = getFailedPagedImageList(isTimeline, albumKey,
						chooser, offset, limit);
			}
			refreshImageThumbnailMap();
		}

		return imageList;
	}

	/**
	 * Selects a chooser's images for one album or timeline. The base filter is the size filter,
	 * plus the bucket id for ordinary albums, plus the chooser's id include/exclude clause. The
	 * timeline branch also requires camera-style folders, paths without a fixed download
	 * substring, and modification times strictly between the TimelineVO bounds. Only the
	 * other-album and bucket branches page in SQL; the timeline branch returns every match. The
	 * result is re-sorted with ImageInfoComparator.
	 */
	private List<ImageInfo> getFailedPagedImageList(boolean isTimeLine,
			String albumKey, ImageChooser chooser, int offset, int limit) {
		List<ImageInfo> imageList = new ArrayList<ImageInfo>();
		StringBuilder whereClause = new StringBuilder();
		StringBuilder appendClause = new StringBuilder();

		// Only this else branch adds a ? placeholder, and only the final bucket query below passes
		// albumKey to fill it.
		if (isTimeLine || OTHER_ALBUM_ID.equals(albumKey)) {
			whereClause.append(commonWhere);
		} else {
			whereClause.append(MediaStore.Images.Media.BUCKET_ID + "= ?");
			whereClause.append(" AND ").append(commonWhere);
		}

		if (limit > 0) {
			appendClause.append(" Limit ").append(limit).append(" Offset ")
					.append(offset);
		}

		// An empty choice string means no id restriction, so nothing is appended.
		String choiceQueryString = buildChoiceQueryString(chooser);
		if(!TextUtils.isEmpty(choiceQueryString)){
			whereClause.append(" AND ").append(choiceQueryString);
		}
        Cursor cursor;

		if (isTimeLine) {
        	TimelineVO timelineObj = new TimelineVO(albumKey);
        	StringBuilder avoidAlbum = new StringBuilder();
        	
        	avoidAlbum
					.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
					.append(" in (  'Pictures' ,'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' ) ")
                    .append(" AND ")
					.append("_data not like '%LesyncDownload%'")
                    .append(" AND ").append(whereClause)
					;
        	
        	cursor = context.getContentResolver().query(
                    EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
                    MediaStore.Images.Media.DATE_MODIFIED + " > " + timelineObj.startTime + " AND "
                    + MediaStore.Images.Media.DATE_MODIFIED + " < " + timelineObj.endTime + " AND "
                    + avoidAlbum.toString(),
                    null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		} else if (OTHER_ALBUM_ID.equals(albumKey)) {
			cursor = context.getContentResolver().query(
					EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME
							+ " not in (  'Pictures' "
							+ ",'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' )"
							+ " AND " + whereClause.toString(), null,
					MediaStore.Images.Media.DATE_MODIFIED + " desc "
							+ appendClause);
		} else {
			cursor = context.getContentResolver().query(
					EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
					whereClause.toString(),
					new String[] { albumKey },
					MediaStore.Images.Media.DATE_MODIFIED + " desc "
							+ appendClause);
		}

		if (cursor != null) {
			String userName = LsfWrapper.getUserName();
			while (cursor.moveToNext()) {
				ImageInfo vo = cursor2ImageInfo(cursor, userName);
				imageList.add(vo);
			}
			Collections.sort(imageList, new ImageInfo.ImageInfoComparator());
			cursor.close();
		}
		return imageList;
	}

	private List<ImageInfo> getFailedBizPagedImageList(boolean isTimeLine,
			String albumKey, ImageChooser chooser, int offset, int limit) {
		List<ImageInfo> imageList = new ArrayList<ImageInfo>();
		StringBuilder whereClause = new StringBuilder();

		whereClause.append(commonWhere);
		String choiceQueryString = buildChoiceQueryString(chooser);
		if(!TextUtils.isEmpty(choiceQueryString)){
			whereClause.append(" AND ").append(choiceQueryString);			
		}

		if (isTimeLine) {
        	TimelineVO timelineObj = new TimelineVO(albumKey);
        	StringBuilder avoidAlbum = new StringBuilder();
        	avoidAlbum
					.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
					.append(" in (  'Pictures' ,'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' ) ")
                    .append(" AND ")
					.append("_data not like '%LesyncDownload%'")
                    .append(" AND ").append(whereClause)
					;

        	Cursor cursor = context.getContentResolver().query(
                    EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
                    MediaStore.Images.Media.DATE_MODIFIED + " > " + timelineObj.startTime + " AND "
                    + MediaStore.Images.Media.DATE_MODIFIED + " < " + timelineObj.endTime + " AND "
                    + avoidAlbum.toString(),
                    null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (cursor != null) {
                String userName = LsfWrapper.getUserName();
                while (cursor.moveToNext()) {
                    ImageInfo vo = cursor2ImageInfo(cursor, userName);
                    if (!vo.isBackuped()) {
                        imageList.add(vo);
                    }
                }
                cursor.close();
            }
        } else if (OTHER_ALBUM_ID.equals(albumKey)) {
			StringBuilder clause = new StringBuilder();
			clause.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME).append(" not in (  'Pictures' ,'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' ) ").append(" AND ").append(whereClause);
            
            Cursor cursor = context.getContentResolver().query(
                    EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
                    clause.toString(), null,
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");

            if (cursor != null) {
                String userName = LsfWrapper.getUserName();
                while (cursor.moveToNext()) {
                    ImageInfo vo = cursor2ImageInfo(cursor, userName);
                    if (!vo.isBackuped()) {
                        imageList.add(vo);
                    }
                }
                Collections.sort(imageList, new ImageInfo.ImageInfoComparator());
                cursor.close();
            }
        } else {
        	
        	StringBuilder clause = new StringBuilder();
        	clause.append(MediaStore.Images.Media.BUCKET_ID).append("= ?").append(" AND ").append(whereClause);
        	
            Cursor cursor = context.getContentResolver().query(
                    EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
                    clause.toString(),
                    new String[] { albumKey },
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");

            if (cursor != null) {
                String userName = LsfWrapper.getUserName();
                while (cursor.moveToNext()) {
                    ImageInfo vo = cursor2ImageInfo(cursor, userName);
                    if (!vo.isBackuped()) {
                        imageList.add(vo);
                    }
                }
                Collections.sort(imageList, new ImageInfo.ImageInfoComparator());
                cursor.close();
            }
        }
		// Example: with 12 unbacked images, offset 10 and limit 5 give end 15, clamped to 12, so
		// items 10 and 11 are returned.
		if (limit != 0) {
			int end = offset + limit;
			if (end >= imageList.size()) {
				end = imageList.size();
			}
			imageList = imageList.subList(offset, end);
		}
		return imageList;
	}

	/**
	 * Turns the chooser's chosen and unchosen id lists into SQL over _id. Example: choices [5, 8]
	 * and non-choices [3] give "_id IN (5,8) AND _id NOT IN (3)"; non-choices alone give "_id NOT
	 * IN (3)". When both lists are empty or null the result is "", which callers skip. The ids are
	 * Longs, so the text holds only digits and signs.
	 */
	private String buildChoiceQueryString(ImageChooser chooser) {
		String idQueryString = "";
		List<Long> choiceIds = chooser.getChoiceImageIds();
		List<Long> unChoiceids = chooser.getUnchoiceImageIds();
		if (choiceIds != null && choiceIds.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < choiceIds.size(); i++) {
				sb.append(choiceIds.get(i)).append(',');
			}
			String idStr = sb.toString();
			idQueryString = idQueryString
					+ MediaStore.Images.Media._ID
					+ " IN ("
					+ idStr.substring(0, idStr.length() - 1)
					+ ")";

		}
		if (unChoiceids != null && unChoiceids.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < unChoiceids.size(); i++) {
				sb.append(unChoiceids.get(i)).append(',');
			}
			String idStr = sb.toString();
			// AND is added only when the IN part exists, so the string never starts with a
			// connector.
			if(choiceIds != null && choiceIds.size() > 0){
				idQueryString += " AND ";
			}
			idQueryString += MediaStore.Images.Media._ID + " NOT IN ("
					+ idStr.substring(0, idStr.length() - 1) + ")";
		}
		return idQueryString;
	}

    @Override
    public List<Album> getTimelineAlbumList() {

        StringBuilder whereClause = new StringBuilder();
        
        whereClause.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
				.append(" in (  'Pictures' ,'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' ) ")
                    .append(" AND ").append("_data not like '%LesyncDownload%'")
                .append(" AND ").append(commonWhere);


            Cursor cursor = context.getContentResolver().query(
                    EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
                whereClause.toString(), null, MediaStore.Images.Media.DATE_MODIFIED);

            return cursor2TimelineAlbumList(cursor, true);
    }

    /**
     * Groups consecutive rows by the day of their modification time, formatted yyyyMMdd with the
     * default locale and time zone; that key serves as both album id and name. Rows must be sorted
     * by modification time in either direction, or one day splits into several albums. With
     * chooseAll false, backed-up rows are skipped before grouping, so they are neither counted nor
     * chosen as covers. Cover choice and counting follow cursor2AlbumList, and the cursor is
     * closed here.
     */
    private List<Album> cursor2TimelineAlbumList(Cursor cursor, boolean chooseAll) {
        List<Album> albums = new ArrayList<Album>();
        if (cursor != null) {
            int imagesCount = 0;
            int backupImagesCount = 0;
            TimelineAlbum album = null;
            ImageInfo lastCoverImage = null;
            String lastTimeline = null;
            String userName = LsfWrapper.getUserName();
			DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			while (cursor.moveToNext()) {
                ImageInfo img = cursor2ImageInfo(cursor, userName);
                if (!chooseAll && img.isBackuped()) {
                    continue;
                }
				// dateModified is in seconds, so it is scaled to milliseconds for Date. For
				// example, 86400 becomes 86,400,000 ms, one day after the epoch.
				Date d = new Date(img.dateModified * 1000);
                String timeline = format.format(d);
                if (lastTimeline == null || !lastTimeline.equals(timeline)) {
                    if (album != null && album.imagesList != null) {
                        album.setImagesCount(imagesCount);
                        album.setTotalImageCount(imagesCount);
                        album.setBackupImagesCount(backupImagesCount);
                        imagesCount = 0;
                        backupImagesCount = 0;
                    }
                    album = new TimelineAlbum();
                    album.albumId = timeline;
                    album.albumName = timeline;
                    album.indexImagePath = img.dataPath;
                    album.coverImage = img;
                    album.lastModifyTime = String.valueOf(img.dateModified);
					album.timeline = d;

                    List<ImageInfo> volist = new ArrayList<ImageInfo>();
                    album.setImagesList(volist);
                    albums.add(album);
                    lastCoverImage = img;
                } else {
                    if (img.dateModified > Long
                            .parseLong(album.lastModifyTime)) {
                        if (!img.isBackuped() || lastCoverImage.isBackuped()) {
                            album.indexImagePath = img.dataPath;
                            album.coverImage = img;
                            lastCoverImage = img;
                        }
                        album.lastModifyTime = String.valueOf(img.dateModified);
                    } else if (!img.isBackuped()
                            && lastCoverImage.isBackuped()) {
                        album.indexImagePath = img.dataPath;
                        album.coverImage = img;
                        lastCoverImage = img;
                    }
                }
                imagesCount++;
                if (img.isBackuped()) {
                    backupImagesCount++;
                }
                lastTimeline = timeline;
            }
            if (album != null && album.imagesList != null) {
                album.setImagesCount(imagesCount);
                album.setTotalImageCount(imagesCount);
                album.setBackupImagesCount(backupImagesCount);
            }
            cursor.close();
        }
        return albums;
    }

    @Override
    public List<ImageInfo> getImageListByTimeline(String timeline, int offset, int limit) {
        if (timeline == null) {
            return null;
        }
        TimelineVO timelineObj = new TimelineVO(timeline);

        StringBuilder whereClause = new StringBuilder();
        
        whereClause.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
				.append(" in (  'Pictures' ,'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' ) ")
                    .append(" AND ").append("_data not like '%LesyncDownload%'")
                .append(" AND ").append(commonWhere);

        List<ImageInfo> imageList = new ArrayList<ImageInfo>();
            Cursor cursor = context.getContentResolver().query(
                    EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
                MediaStore.Images.Media.DATE_MODIFIED + " > " + timelineObj.startTime + " AND "
                            + MediaStore.Images.Media.DATE_MODIFIED + " < "
                        + timelineObj.endTime + " AND "
                        + whereClause.toString(),
                    null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (cursor != null) {
                String userName = LsfWrapper.getUserName();
                while (cursor.moveToNext()) {
                    ImageInfo vo = cursor2ImageInfo(cursor, userName);
                updateAlbumInfo(timeline, vo);
                    imageList.add(vo);
                }
                cursor.close();
            }
        refreshImageThumbnailMap();
        int end = offset + limit;
        if (end >= imageList.size()) {
            end = imageList.size();
        }
        if (limit != 0) {
            imageList = imageList.subList(offset, end);
        }
        return imageList;
    }

    /**
     * Overwrites bucket id and display name so that timeline images report the timeline key as
     * their album.
     */
    private void updateAlbumInfo(String key, ImageInfo img) {
        img.bucketId = key;
        img.bucketDisplayName = key;
    }
    
    @Override
    public List<Album> getSimpleAlbumList() {
        List<Album> albums = getBaseAlbumList();
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                    + " not in (  'Pictures' "
                    + ",'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' )");

        whereClause.append(" AND ").append(commonWhere);

        Cursor cursor = context.getContentResolver().query(EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
                            whereClause.toString(), null, MediaStore.Images.Media.BUCKET_ID);

        cursor2OtherAlbumList(albums, cursor);
        refreshImageThumbnailMap();
        return albums;
    }

    /**
     * Folds all rows into a single merged album. The album is added only when the cursor has at
     * least one row, and the cursor is closed either way. lastModifyTime starts at "0", so the
     * first row with a positive modification time becomes the cover. The null checks on
     * lastCoverImage let the first row qualify under the newest-but-prefer-unbacked rule used by
     * cursor2AlbumList.
     */
    private void cursor2OtherAlbumList(List<Album> albums, Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            Album album = new Album();
            album.albumId = OTHER_ALBUM_ID;
            album.albumName = OTHER_ALBUM_NAME;
            album.lastModifyTime = String.valueOf(0);
            ImageInfo lastCoverImage = null;
            int imagesCount = 0;
            int backupImagesCount = 0;
            String userName = LsfWrapper.getUserName();
            while (cursor.moveToNext()) {
                ImageInfo img = cursor2ImageInfo(cursor, userName);
                if (img.dateModified > Long.parseLong(album.lastModifyTime)) {
                    if (!img.isBackuped() || lastCoverImage == null || lastCoverImage.isBackuped()) {
                        album.indexImagePath = img.dataPath;
                        album.coverImage = img;
                        lastCoverImage = img;
                    }
                    album.lastModifyTime = String.valueOf(img.dateModified);
                } else if (!img.isBackuped() && (lastCoverImage == null || lastCoverImage.isBackuped())) {
                    album.indexImagePath = img.dataPath;
                    album.coverImage = img;
                    lastCoverImage = img;
                }
                imagesCount++;
                if (img.isBackuped()) {
                    backupImagesCount++;
                }
            }
            album.setImagesCount(imagesCount);
            album.setTotalImageCount(imagesCount);
            album.setBackupImagesCount(backupImagesCount);
            albums.add(album);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public List<ImageInfo> getImageListByTimelineSorted(String timeline,
            int offset, int limit) {
        if (timeline == null) {
            return null;
        }
        TimelineVO timelineObj = new TimelineVO(timeline);
        
        StringBuilder whereClause = new StringBuilder();
        
        whereClause.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                		.append(" in (  'Pictures' ,'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' ) ")
                    .append(" AND ").append("_data not like '%LesyncDownload%'")
                    .append(" AND ").append(commonWhere);


        List<ImageInfo> imageList = new ArrayList<ImageInfo>();
            Cursor cursor = context.getContentResolver().query(
                    EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
                MediaStore.Images.Media.DATE_MODIFIED + " > " + timelineObj.startTime + " AND "
                            + MediaStore.Images.Media.DATE_MODIFIED + " < "
                        + timelineObj.endTime + " AND "
                            + whereClause.toString(),
                    null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (cursor != null) {
                String userName = LsfWrapper.getUserName();
                while (cursor.moveToNext()) {
                    ImageInfo vo = cursor2ImageInfo(cursor, userName);
                    updateAlbumInfo(timeline, vo);
                    imageList.add(vo);
                }
                Collections.sort(imageList, new ImageInfo.ImageInfoComparator());
                cursor.close();
            }
        refreshImageThumbnailMap();
        int end = offset + limit;
        if (end >= imageList.size()) {
            end = imageList.size();
        }
        return imageList.subList(offset, end);
    }

    @Override
    public Album getAlbumByAlbumKey(String albumId) {
        List<Album> albums = new ArrayList<Album>();
        Cursor cursor = null;
        if (OTHER_ALBUM_ID.equals(albumId)) {
            StringBuilder whereClause = new StringBuilder();
            whereClause
                    .append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " not in (  'Pictures' "
                            + ",'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' )");
            whereClause.append(" AND ").append(commonWhere);

            cursor = context.getContentResolver().query(EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
                    whereClause.toString(), null, MediaStore.Images.Media.DATE_MODIFIED + " desc");

            if (cursor != null) {
                cursor2OtherAlbumList(albums, cursor);
            }
        } else {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(MediaStore.Images.Media.BUCKET_ID + "= ?");
            whereClause.append(" AND ").append(commonWhere);

            cursor = context.getContentResolver().query(EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
                    whereClause.toString(), new String[] {
                        albumId
                    }, MediaStore.Images.Media.DATE_MODIFIED + " desc");

            if (cursor != null) {
                cursor2AlbumList(albums, cursor);
                cursor.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return albums.size() > 0 ? albums.get(0) : null;
    }

    @Override
    public Album getAlbumByTimeline(String albumId) {
        List<Album> albums = new ArrayList<Album>();
        TimelineVO timelineObj = new TimelineVO(albumId);

        StringBuilder whereClause = new StringBuilder();

        whereClause.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
				.append(" in (  'Pictures' ,'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' ) ")
                    .append(" AND ").append("_data not like '%LesyncDownload%'")
                    .append(" AND ").append(commonWhere);

        Cursor cursor = context.getContentResolver().query(EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
                MediaStore.Images.Media.DATE_MODIFIED + " > " + timelineObj.startTime + " AND "
                        + MediaStore.Images.Media.DATE_MODIFIED + " < " + timelineObj.endTime + " AND "
                        + whereClause.toString(), null,
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            albums = cursor2TimelineAlbumList(cursor, true);
            cursor.close();
        }
        return albums.size() > 0 ? albums.get(0) : null;
    }

	@Override
	public void batchUpdateImage(ArrayList<ContentProviderOperation> operations) {
		try {
			context.getContentResolver().applyBatch(EXTERNAL_IMAGE_URI.getAuthority(), operations);
		} catch (RemoteException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (OperationApplicationException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

    @Override
    public NewMediaObject getNewMediaObject() {
        NewMediaObject imageObj = new NewMediaObject();
        StringBuilder whereClause = new StringBuilder();

        whereClause.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                		.append(" in (  'Pictures' ,'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' ) ")
                    .append(" AND ").append("_data not like '%LesyncDownload%'")
                    .append(" AND ").append(commonWhere);


            Cursor cursor = context.getContentResolver().query(EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
                whereClause.toString(), null, MediaStore.Images.Media.DATE_MODIFIED + " desc");

            cursor2NewMediaObj(imageObj, cursor);

        return imageObj;
    }

    /**
     * For each image not yet backed up, three steps run. If it is newer than the stored
     * last-backup time and tipMediaList holds fewer than 10, it is added there; with newest-first
     * rows these are the ten newest new images. It is then filed under its day key, and that day's
     * chooser is fed. Days are kept in HashMaps, so chooserList has no defined order.
     */
    private void cursor2NewMediaObj(NewMediaObject imageObj, Cursor cursor) {
        Map<String, Album> albumMap = new HashMap<String, Album>();
        Map<String, ImageChooser> chooserMap = new HashMap<String, ImageChooser>();
        long lastBackupDate = SettingTools.readLong(PhotoConstants.KEY_LAST_BACKUP_PHOTO_DATE, 0L);
        if (cursor != null) {
            String userName = LsfWrapper.getUserName();
            DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            while (cursor.moveToNext()) {
                ImageInfo img = cursor2ImageInfo(cursor, userName);

                if (!img.isBackuped()) {
                    // The stored last-backup time is in milliseconds, hence dateModified * 1000.
                    // Example: with a last backup of 5,000,000 ms, an image modified at 6000 s
                    // (6,000,000 ms) counts as new.
                    if ((img.dateModified * 1000 > lastBackupDate) && (imageObj.tipMediaList.size() < 10)) {
                        imageObj.tipMediaList.add(img);
                    }
                    Date d = new Date(img.dateModified * 1000);
                    String timeline = format.format(d);
                    Album album = albumMap.get(timeline);
                    if (album == null) {
                        album = new TimelineAlbum();
                        album.albumId = timeline;
                        album.albumName = timeline;
                        album.indexImagePath = img.dataPath;
                        album.coverImage = img;
                        album.lastModifyTime = String.valueOf(img.dateModified);
                        albumMap.put(timeline, album);
                    } else {
                        if (img.dateModified > Long.parseLong(album.lastModifyTime)) {
                            album.indexImagePath = img.dataPath;
                            album.coverImage = img;
                            album.lastModifyTime = String.valueOf(img.dateModified);
                        }
                    }
                    // totalImageCount counts every unbacked image of the day; imagesCount counts
                    // only those newer than the last backup.
                    album.setTotalImageCount(album.getTotalImageCount() + 1);
                    if (img.dateModified * 1000 > lastBackupDate) {
                        album.setImagesCount(album.getImagesCount() + 1);
                    }
                    ImageChooser chooser = chooserMap.get(timeline);
                    if (chooser == null) {
                        chooser = new ImageChooser(album);
                        chooserMap.put(timeline, chooser);
                    }
                    // After a first backup, only images newer than it are chosen. Before any
                    // backup (stored value 0), the chooser is switched to business mode instead of
                    // choosing images one by one.
                    if (lastBackupDate > 0) {
                        if (img.dateModified * 1000 > lastBackupDate) {
                            chooser.chooseImage(img);
                        }
                    } else {
                        chooser.setChooserMode(ImageChooser.CHOICE_MODE_BIZ);
                    }
                }
            }
            // mediaCount is the sum of every day's choice count, taken after all rows have been
            // filed.
            imageObj.chooserList = new ArrayList<ImageChooser>(chooserMap.values());
            for (ImageChooser chooser : imageObj.chooserList) {
                imageObj.mediaCount += chooser.getChoiceCount();
            }
            cursor.close();
        }
    }

    @Override
    public List<Album> getNewTimelineAlbumList() {
        long lastBackupDate = SettingTools.readLong(PhotoConstants.KEY_LAST_BACKUP_PHOTO_DATE, 0L);

        StringBuilder whereClause = new StringBuilder();

        whereClause.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
				.append(" in (  'Pictures' ,'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' ) ")
                    .append(" AND ").append("_data not like '%LesyncDownload%'")
                    .append(" AND ").append(commonWhere);

        if (lastBackupDate > 0) {
            whereClause.append(" AND " + MediaStore.Images.Media.DATE_MODIFIED + " > " + lastBackupDate / 1000);
        }


            Cursor cursor = context.getContentResolver().query(EXTERNAL_IMAGE_URI, IMAGE_FIELDS, 
                    whereClause.toString(), null,
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");

            return cursor2TimelineAlbumList(cursor, false);
    }

    @Override
    public List<ImageInfo> getNewImageByTimeLine(String timeline) {
        if (timeline == null) {
            return null;
        }
        long lastBackupDate = SettingTools.readLong(PhotoConstants.KEY_LAST_BACKUP_PHOTO_DATE, 0L);
        TimelineVO timelineObj = new TimelineVO(timeline);
        
        StringBuilder whereClause = new StringBuilder();
        
        whereClause.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                		.append(" in (  'Pictures' ,'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' ) ")
                    .append(" AND ").append("_data not like '%LesyncDownload%'")
                    .append(" AND ").append(commonWhere);
        
        if (lastBackupDate > 0) {
            whereClause.append(" AND " + MediaStore.Images.Media.DATE_MODIFIED + " > " + lastBackupDate / 1000);
        }

        List<ImageInfo> imageList = new ArrayList<ImageInfo>();
            Cursor cursor = context.getContentResolver().query(EXTERNAL_IMAGE_URI, IMAGE_FIELDS,
					MediaStore.Images.Media.DATE_MODIFIED + " > " + timelineObj.startTime + " AND "
                    + MediaStore.Images.Media.DATE_MODIFIED + " < " + timelineObj.endTime + " AND "
                    + whereClause.toString(), null,
					MediaStore.Images.Media.DATE_MODIFIED + " desc");

            if (cursor != null) {
                String userName = LsfWrapper.getUserName();
                while (cursor.moveToNext()) {
                    ImageInfo vo = cursor2ImageInfo(cursor, userName);
                    if (!vo.isBackuped()) {
                        imageList.add(vo);
                    }
                }
                cursor.close();
            }
        refreshImageThumbnailMap();
        return imageList;
    }

    @Override
    public List<ImageInfo> getInvalidModifiedDateImageList() {
        List<ImageInfo> volist = new ArrayList<ImageInfo>();

        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(").append(MediaStore.Images.Media.DATE_MODIFIED + "= 0 OR " + MediaStore.Images.Media.DATE_MODIFIED + " is null)")
                    .append(" AND ").append(commonWhere);


        Cursor cursor = context.getContentResolver().query(
                EXTERNAL_IMAGE_URI, IMAGE_FIELDS, whereClause.toString(), null,
                MediaStore.Images.Media.BUCKET_ID);
        if (cursor != null) {
            String userName = LsfWrapper.getUserName();
            while (cursor.moveToNext()) {
                ImageInfo vo = cursor2ImageInfo(cursor, userName);
                volist.add(vo);
            }
            cursor.close();
        }
        return volist;
    }
}
