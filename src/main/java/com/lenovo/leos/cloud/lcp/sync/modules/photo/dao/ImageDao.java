/*
 * Declares the contract for reading and changing image albums and image records: album listing,
 * creation, update and deletion, image lists by album key or by timeline key, deletions, thumbnail
 * lookups and statistics. Album creation, update and deletion, image deletion and the album-key
 * image lists declare checked IOException, JSONException, UserCancelException or
 * BusinessException. The timeline queries, thumbnail lookups, getAllImageList and batchUpdateImage
 * declare none, so callers only need to handle failures on the first group. Several list queries
 * come as plain, paged and "Sorted" variants that take a start or offset and a page size.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao;

import android.content.ContentProviderOperation;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageChooser;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.NewMediaObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public interface ImageDao {

	public List<Album> getAlbumList() throws UserCancelException, IOException;
	public boolean updateAlbum(Album album) throws IOException, JSONException, UserCancelException;
	public boolean deleteAlbum(String albumKey) throws UserCancelException, IOException, JSONException;
	/**
	 * Overload of deleteAlbum that takes whole Album objects instead of a single key, with the
	 * same checked exceptions.
	 */
	public boolean deleteAlbum(List<Album> albumList) throws UserCancelException, IOException, JSONException;
	public String createAlbum(Album album) throws IOException, JSONException, UserCancelException;
	
	/**
	 * Paged by offset and pageSize; unlike the album-key lists it declares no checked exceptions.
	 */
	public List<ImageInfo> getAllImageList(int offset, int pageSize);
	public List<ImageInfo> getImageListByAlbumKey(String albumKey) throws JSONException, IOException,UserCancelException, BusinessException;
	public List<ImageInfo> getImageListByAlbumKey(String albumKey,int start, int pageSize) throws JSONException, IOException,UserCancelException, BusinessException;
	public List<ImageInfo> getImageListByAlbumKeySorted(String albumKey,int start, int pageSize) throws JSONException, IOException,UserCancelException, BusinessException;
	public boolean deleteImage(ImageInfo image) throws UserCancelException, IOException, JSONException;
	/**
	 * Takes ImageChooser selections rather than ImageInfo objects and returns an int rather than a
	 * boolean. Unlike deleteImage, it declares BusinessException instead of UserCancelException.
	 */
	public int batchDeleteImage(List<ImageChooser> chooserList) throws JSONException, IOException, BusinessException;
	public boolean deleteImages(List<ImageInfo> imageList) throws JSONException, UserCancelException, IOException;
	public List<ImageInfo> getNewImageByTimeLine(String timelineKey);
	public Album getAlbumByTimeline(String timelineKey);
	public List<Album> getSimpleAlbumList();
	public List<Album> getFailedAlbumList();
	
	public Album getAlbumByAlbumKey(String albumKey);
	public List<ImageInfo> getAllImageList();
	public List<Album> getTimelineAlbumList();
	public String getImageThumbnailPath(Long imageId);
	public NewMediaObject getNewMediaObject();
	/**
	 * Returns its statistics packed into an int array rather than as a typed object.
	 */
	public int[] getAlbumStatistics() throws UserCancelException, IOException, JSONException;
	public List<ImageInfo> getInvalidModifiedDateImageList();
	/**
	 * Takes a batch of Android ContentProviderOperation entries, the platform type for grouped
	 * content provider changes.
	 */
	public void batchUpdateImage(ArrayList<ContentProviderOperation> operations);
	public List<ImageInfo> getImageListByTimeline(String timelineKey, int offset, int pageSize);
	public List<ImageInfo> getImageListByTimelineSorted(String timelineKey, int offset, int pageSize);
	/**
	 * Takes all ids as one String rather than as a list of numbers.
	 */
	public List<ImageInfo> getImageListByIds(String ids);
	public List<Album> getNewTimelineAlbumList();
	public Map<Long, String> getImageThumbnailMap();
	public List<ImageInfo> getFailedImageListByAlbumKey(String albumKey, boolean isTimeline, int offset, int pageSize)throws JSONException, IOException, UserCancelException, BusinessException;
	public List<Album> getBaseAlbumList();
	public long getImageSizeCount();
}
