/*
 * Stores image and video metadata as rows of choice_image_info and converts them to and from
 * ImageInfo domain objects. convertfrom and convertTo map the same twelve fields. The media type
 * travels only as a choice of subclass, so a VideoImageInfo that is saved and read back comes back
 * as a VideoImageInfo.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.lenovo.leos.cloud.lcp.sync.modules.common.persist.DBModel;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.VideoImageInfo;

@Table(name = "choice_image_info")
public class DBImageInfo extends DBModel<DBImageInfo> {

	/**
	 * These are the values of mediaType. convertTo treats any value other than MEDIA_TYPE_VIDEO as
	 * an image.
	 */
	public static final int MEDIA_TYPE_IMAGE = 0x00;

	public static final int MEDIA_TYPE_VIDEO = 0x01;

	/**
	 * These are the values for flag. Neither converter sets flag, so rows built by convertfrom
	 * keep the int default 0, which equals FLAG_FALSE.
	 */
	public static final int FLAG_TRUE = 0x01;
	public static final int FLAG_FALSE = 0x00;

	@Column(name = "image_id")
	public long imageId;

	@Column(name = "size")
	public long size;

	@Column(name = "title")
	public String title;

	@Column(name = "data_path")
	public String dataPath;

	@Column(name = "down_url")
	public String downUrl;

	/**
	 * bucketId and bucketDisplayName are stored under album_id and album_name, the same column
	 * names DBImageChooser uses for its album.
	 */
	@Column(name = "album_id")
	public String bucketId;

	@Column(name = "media_type")
	public int mediaType;

	@Column(name = "thumbnail")
	public String thumbnail;

	@Column(name = "album_name")
	public String bucketDisplayName;

	@Column(name = "is_backup")
	public int isBackup;

	@Column(name = "cache_key")
	public String cacheKey;

	@Column(name = "sync_cache_key")
	public String syncCacheKey;

	@Column(name = "original_alder_key")
	public String originalAdlerKey;

	@Column(name = "flag")
	public int flag;

	/**
	 * Copies every column field declared here into a new instance, including flag and mediaType,
	 * which the converters do not carry across.
	 */
	public DBImageInfo clone(){
		DBImageInfo copyObj = new DBImageInfo();
		copyObj.imageId = this.imageId;
		copyObj.size = this.size;
		copyObj.title = this.title;
		copyObj.dataPath = this.dataPath;
		copyObj.downUrl = this.downUrl;
		copyObj.bucketId = this.bucketId;
		copyObj.mediaType = this.mediaType;
		copyObj.thumbnail = this.thumbnail;
		copyObj.bucketDisplayName = this.bucketDisplayName;
		copyObj.isBackup = this.isBackup;
		copyObj.cacheKey = this.cacheKey;
		copyObj.syncCacheKey = this.syncCacheKey;
		copyObj.originalAdlerKey = this.originalAdlerKey;
		copyObj.flag = this.flag;
		return copyObj;
	}
	
	/**
	 * 将{@link ImageInfo}转换成{@link DBImageInfo}用于入库
	 */
	public static DBImageInfo convertfrom(ImageInfo object){
		DBImageInfo imageInfo = new DBImageInfo();
		
		imageInfo.imageId = object._id;
		imageInfo.size = object.size;
		imageInfo.title = object.title;
		imageInfo.dataPath = object.dataPath;
		imageInfo.downUrl = object.downUrl;
		imageInfo.bucketId = object.bucketId;
		imageInfo.thumbnail = object.thumbnail;
		imageInfo.bucketDisplayName = object.bucketDisplayName;
		imageInfo.isBackup = object.isBackup;
		imageInfo.cacheKey = object.cacheKey;
		imageInfo.syncCacheKey = object.syncCacheKey;
		imageInfo.originalAdlerKey = object.originalAdlerKey;
		
		//视频
		if(object instanceof VideoImageInfo){
			// The instanceof test also matches any subclass of VideoImageInfo, so all such objects
			// are stored as MEDIA_TYPE_VIDEO.
			imageInfo.mediaType = DBImageInfo.MEDIA_TYPE_VIDEO;
		}else{
			imageInfo.mediaType = DBImageInfo.MEDIA_TYPE_IMAGE;
		}
		return imageInfo;
	}
	
	/**
	 * 从DB中读取到的转换成image实体
	 */
	public static ImageInfo convertTo(DBImageInfo dbImage){
		ImageInfo imageInfo;
		switch (dbImage.mediaType) {
			case MEDIA_TYPE_VIDEO:
				imageInfo = new VideoImageInfo();
				break;
			default:
				imageInfo = new ImageInfo();
				break;
		}
		// flag and mediaType have no counterpart field on ImageInfo here, so only the twelve
		// shared fields are returned.
		imageInfo._id = dbImage.imageId;
		imageInfo.size = dbImage.size;
		imageInfo.title = dbImage.title;
		imageInfo.dataPath = dbImage.dataPath;
		imageInfo.downUrl = dbImage.downUrl;
		imageInfo.bucketId = dbImage.bucketId;
		imageInfo.thumbnail = dbImage.thumbnail;
		imageInfo.bucketDisplayName = dbImage.bucketDisplayName;
		imageInfo.isBackup = dbImage.isBackup;
		imageInfo.cacheKey = dbImage.cacheKey;
		imageInfo.syncCacheKey = dbImage.syncCacheKey;
		imageInfo.originalAdlerKey = dbImage.originalAdlerKey;
		
		return imageInfo;
	}
	
}
