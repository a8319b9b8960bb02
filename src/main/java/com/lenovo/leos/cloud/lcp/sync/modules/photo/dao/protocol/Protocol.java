/*
 * Shared constants for the photo protocol. They are the key names for result, album, photo, count,
 * paging, adler checksum, URL and configuration fields, plus int codes for results and media
 * types.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.protocol;

public interface Protocol {
    /**
     * The values read under this key are VALUE_RESULT_OK (0) and VALUE_RESULT_ERROR (1).
     */
    String KEY_RESULT = "result";
    int VALUE_RESULT_OK = 0;
    int VALUE_RESULT_ERROR = 1;
    
    String KEY_TOTAL = "total";
    String KEY_CACHE_KEY = "cacheKey";
    String KEY_DATA = "data";
    String KEY_ERROR = "error";

    String KEY_ALBUM_LIST = "albumlist";
    String KEY_ALBUM_PHOTO_LIST = "photo";
    String KEY_ALBUM_COUNT = "album_count";
    String KEY_PHOTO_COUNT = "photo_count";
    String KEY_PHOTO_LIST = "photolist";
    String KEY_ALBUM_ID = "albumid";
    String KEY_COVER_ID = "coverId";
    String KEY_NAME = "name";
    String KEY_COUNT = "count";
    String KEY_ALBUM = "album";
    String KEY_COVER = "cover";
    String KEY_PHOTO_ID = "photoid";
    String KEY_ID = "id";

    String KEY_CORRECT = "correct";
    String KEY_MEDIA_TYPE = "mediaType";
    /**
     * Values for KEY_MEDIA_TYPE: 0 for images and 1 for videos.
     */
    int MEDIA_TYPE_IMAGE = 0;
    int MEDIA_TYPE_VIDEO = 1;

    String KEY_START = "start";
    String KEY_END = "end";

    String KEY_SIZE = "size";
    /**
     * The original and real adler checksums are sent under the keys "origin" and "compressed".
     */
    String KEY_ORIGINAL_ADLER = "origin";
    String KEY_REAL_ADLER = "compressed";

    String KEY_URL = "url";
    String KEY_THUMBNAIL = "thumbnail";

    String KEY_AUTO_CONFIG = "auto_config";
    String KEY_VALUE = "value";
    String KEY_LAST_MODIFY = "last_modify";
    String KEY_FORCE_UPDATE = "force_update";
    String KEY_FORCE_UPDATE_VALUE = "update";
    String KEY_LINK = "link";

    String KEY_PROMOTION_IMAGE = "promotion_image";
    String KEY_DOWN_URL = "downurl";

    String KEY_OP = "op";
    String KEY_UPLOAD = "upload";

    String KEY_BOOT_IMAGE = "boot_image";
    
    String KEY_HEADER_ALBUM = "ALBUM";
    String KEY_HEADER_NAME = "NAME";

    /**
     * Separator placed between several values joined into one string.
     */
    String VALUE_SEPRATOR = ";";
    
    /**
     * A second paging pair, alongside KEY_START and KEY_END.
     */
    String KEY_OFFSET = "offset";
    String KEY_LIMIT = "limit";
}
