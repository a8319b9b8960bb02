/*
 * Constants for the photo sync module: two server base addresses, relative endpoint paths,
 * query-parameter fragments, image sizes, task limits and stored-setting keys. Each endpoint path
 * has no leading slash and both base addresses end with one, so a full request address is a base
 * followed by a path. The file holds only values and runs no code.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo;

public class PhotoConstants {
	public static final String PHOTO_PRODUCT_URL = "http://203.0.113.10/photoapi/";
	public static final String PHOTO_TEST_URL = "http://test.photo.example/photoapi/";
	//增量云空间
	public static final String NET_DISK_CLOUD_SPACE = "v2/queryspace";
	//查询预备份接口
	public static final String PHOTO_CONFIG_URL = "v2/netdisk/config";
	//快速预下载接口
	public static final String PHOTO_PRE_DOWNLOAD_URL = "v2/predownload";
	//快速预下载接口(以服务器的时间排序)
	public static final String PHOTO_ALL_PRE_DOWNLOAD_URL = "v2/allphoto";
	//创建相册 POST
	public static final String PHOTO_ADD_ALBUM_URL = "v3/albumadd";
	//删除相册 POST
	public static final String PHOTO_DELETE_ALBUM_URL = "v3/albumdel";
	//修改相册 POST
	public static final String PHOTO_UPDATE_ALBUM_URL = "v3/albumupdate";
	//查询相册数量和信息 GET
	public static final String PHOTO_QUERY_COUNT_URL = "v2/countall";
	//查询所有相册信息 GET
	public static final String PHOTO_QUERY_ALBUMS_URL = "v3/albumquery";
	//查询所有相册下照片信息；GET
	public static final String PHOTO_QUERY_PHOTO_URL = "v4/photoquery";
	//增量照片上传接口；POST
	public static final String PHOTO_UPLOAD_URL = "v2/photoupload";
	//增量照片删除接口 POST
	public static final String PHOTO_DELETE_URL = "v4/photodel";
	//相册照片修复接口(仅下载) POST
	public static final String PHOTO_REVERT_URL = "v2/photorevert";
	//清理上传失败照片 POST
	public static final String PHOTO_QUERY_FAILED_PHOTO_URL = "v3/queryrevertphotoinfo";
	//增量照片下载接口(包含缩略图和原图) GET
	public static final String IS_VIDEO = "isvideo=";
	/**
	 * Each query-parameter fragment ends in '=' so a caller appends the value directly, for
	 * example PHOTO_ID followed by the id gives "photoId=<id>".
	 */
	public static final String PHOTO_ID = "photoId=";
	public static final String PHOTO_FORMAT = "format=";
	/**
	 * These two are the values that go after the "format=" fragment, asking for the full-size
	 * original or a scaled copy.
	 */
	public static final String PHOTO_FORMAT_ORIGINAL = "original";
	public static final String PHOTO_FORMAT_SCALED = "scaled";
	public static final String PHOTO_CACHE_KEY = "syncCacheKey=";
	//检测照片是否备份 已备份照片 POST
	public static final int PHOTO_SYNC_PAGE_SIZE = 500;
	public static final String PHOTO_BAKCUPED_CHECK_URL = "v4/backupcheck";
	//已备份照片比较上传 POST
	public static final String PHOTO_BAKCUPED_COMPARE_URL = "v4/backupedcompare";
	//从备份同步过来的照片,其名称必须传成此常量。
	public static final String PHOTO_BUNDLE_ALBUM = "BUNDLE_ALBUM";
	/**
	 * Both folder lists are pre-quoted and comma-separated, so they can be placed inside an SQL IN
	 * (...) clause. Each name is listed in more than one casing so that an exact comparison
	 * matches either form. The video list is the photo list plus 'Video' and 'video'.
	 */
	public static final String VIDEO_CAMERA_NAMES = " 'Pictures' ,'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim' , 'Video', 'video'";
	public static final String PHOTO_CAMERA_NAMES = " 'Pictures' ,'pictures' , 'Camera','camera', '相机', '相机拍摄', 'Photo', 'photo', 'DCIM' , 'dcim'";
	//图片上传大小限制
	public static final long PHOTO_UPLOAD_MAX_SIZE = 20 * 1024 * 1024;
	
	/**
	 * Thumbnail sizes in pixels are 200x200 for the mid-size thumbnail and 144x144 for the small
	 * one.
	 */
	public static final int PHOTO_MID_THUMBNAIL_WIDTH = 200;
	public static final int PHOTO_MID_THUMBNAIL_HEIGHT = 200;
	public static final int PHOTO_THUMBNAIL_WIDTH = 144;
	public static final int PHOTO_THUMBNAIL_HEIGHT = 144;
	/**
	 * Default image width of 1280 pixels, with no matching height.
	 */
	public static final int PHOTO_DFT_IMAGE_WITH = 1280;
	
	/**
	 * Fallback bounds are 640x640, paired with a compression rate of 80.
	 */
	public static final int PHOTO_DEFAULT_WIDTH = 640;
	public static final int PHOTO_DEFAULT_HEIGHT = 640;
	public static final int PHOTO_DEFAULT_COMPRESS_RATE = 80;
	/**
	 * Quality levels are 6 for low and 10 for original, and low quality goes with a file size of
	 * 100 * 1024 = 102400 bytes.
	 */
	public static final int PHOTO_LOW_QUALITY = 6;
	public static final int PHOTO_LOW_QUALITY_FILE_SIZE = 100 * 1024; //100k
	public static final int PHOTO_ORIGINAL_QUALITY = 10;
	/**
	 * Capacity and size pairs for the cloud loading tasks are (32, 1) and for the local loading
	 * tasks (28, 3).
	 */
	public static final int PHOTO_LOAD_CLOUD_TASK_CAPACITY = 32;
	public static final int PHOTO_LOAD_CLOUD_TASK_SIZE = 1;
	public static final int PHOTO_LOAD_LOCAL_TASK_CAPACITY = 28;
	public static final int PHOTO_LOAD_LOCAL_TASK_SIZE = 3;
	
	public static final String SETTING_AUTO_PHOTO_QUALITY = "AUTO_PHOTO_QUALITY";
	
	/**
	 * The folder has slashes on both sides so it can sit between a root directory and a file name,
	 * and the file name then ends in ".jpg".
	 */
	public static final String PHOTO_DOWNLOAD_PATH = "/Photo/";
	public static final String PHOTO_DEFAULT_FORMAT = ".jpg";
	
	public static final String KEY_LAST_BACKUP_PHOTO_DATE = "lastBackupPhotoDate"; //上次备份照片的时间
	
	/**
	 * Keys for the stored last backup time, recent shot count and last backup size.
	 */
	public static final String PHOTO_LAST_BACKUP_TIME = "photo_last_backup_time";
	public static final String PHOTO_RECENT_COUNT = "photo_recent_shot_count";
	public static final String PHOTO_LAST_BACKUP_SIZE = "photo_last_backup_size";
	/**
	 * The value 1 marks a photo as backed up.
	 */
	public static final int PHOTO_ISBACKUP_TRUE = 1;
	public static final int PHOTO_IOEXCEPTION_SIZE = 10;
}
