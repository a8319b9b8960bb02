/*
 * Declares a media view of the same cloud photo data. It covers counts, album and timeline lists,
 * and paged media lists whose order is chosen by a boolean rather than by a separate method. It
 * also covers failed items, album lookup by key or timeline, and bitmap loading.
 * CloudMediaManagerImpl implements it on an ImageDao and on the same cache-then-download bitmap
 * path as CloudImageManagerImpl.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.manager;

import android.graphics.Bitmap;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public interface MediaManager {
	/**
	 * Log tag for the download timing messages in CloudMediaManagerImpl.
	 */
	String TAG = "MediaManager";
	
   public List<ImageInfo> getAllMediaList();
   
   /**
    * CloudMediaManagerImpl returns null here, while the no-argument form returns the dao's full
    * list.
    */
   public List<ImageInfo> getAllMediaList(int offset, int limit);
   
   public int[] getMediaCount() throws UserCancelException, IOException, JSONException;
   
   public List<Album> getTimelineAlbumList();
   
   public List<Album> getAlbumList() throws UserCancelException, IOException;
   
   /**
    * In CloudMediaManagerImpl, sorted picks between the dao's sorted and unsorted paged queries;
    * offset and limit pass through unchanged.
    */
   public List<ImageInfo> getMediaListByAlbumKey(String albumId, int offset, int limit, boolean sorted) throws UserCancelException, JSONException, IOException, BusinessException;
   
   public List<ImageInfo> getMediaListByTimeline(String timeline, int offset, int limit, boolean sorted);
   
   public List<Album> getFailedAlbumList();
   
   public List<ImageInfo> getFailedMediaListByAlbumKey(String albumId, boolean isTimeline, int offset, int limit) throws UserCancelException, JSONException, IOException, BusinessException;
   
   public Album getAlbumByTimeline(String timeline);
   
   public Album getAlbumByAlbumKey(String albumKey);
   
   /**
    * CloudMediaManagerImpl returns null from this method, from getNewMediaByTimeLine and from
    * getMediaListByModifiedDate.
    */
   public List<Album> getNewTimelineAlbumList();
   
   public List<ImageInfo> getNewMediaByTimeLine(String timeline, int offset, int limit);
   
   public List<ImageInfo> getMediaListByModifiedDate(int modifyDate);
   
   public List<ImageInfo> getMediaListByAlbum(Album album, int offset, int limit) throws UserCancelException, JSONException, IOException, BusinessException;
   
   public Bitmap getImage(String key, String userName);
   
   
}
