/*
 * Declares the video counterpart of the image contract. It covers timeline albums, a single video
 * album, video lists (all videos, by timeline, new by timeline, with invalid modified dates,
 * failed by album key), thumbnail paths, statistics and batched content provider updates. The
 * lists return VideoImageInfo rather than ImageInfo.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao;

import android.content.ContentProviderOperation;

import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.NewMediaObject;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.VideoImageInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public interface VideoDao {
	public List<Album> getTimelineAlbumList();
	public Album getAlbumByTimeline(String timelineKey);
	public List<Album> getNewTimelineAlbumList();
	public Album getVideoAlbum();
	/**
	 * Only getVideoList, getAlbumStatistics and getFailedVideoListByAlbumKey declare checked
	 * exceptions; the other queries declare none.
	 */
	public List<VideoImageInfo> getVideoList() throws JSONException, IOException, UserCancelException;
	public List<VideoImageInfo> getAllVideoList();
	public List<VideoImageInfo> getInvalidModifiedDateVideoList();
	public String getVideoThumbnailPath(long videoId);
	public NewMediaObject getNewMediaObject();
	public List<VideoImageInfo> getVideoListByTimeline(String timelineKey);
	public int[] getAlbumStatistics()throws UserCancelException, IOException, JSONException;
	public List<VideoImageInfo> getNewVideoByTimeLine(String timelineKey);
	public void batchUpdateImage(ArrayList<ContentProviderOperation> operations);
	/**
	 * Unlike the image version, this failed-list query takes no offset or page size.
	 */
	public List<VideoImageInfo> getFailedVideoListByAlbumKey(String albumKey, boolean isTimeline)throws JSONException, IOException, UserCancelException;

}
