/*
 * Describes one media item, filled field by field by callers or from a server JSON entry through
 * fromJson. The nested comparator puts items not yet backed up first and, within each group, newer
 * modification times before older. Subclasses override isBackuped, getInfo and getMediaType to
 * mark placeholders and videos.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageInfo implements Serializable {
    private static final long serialVersionUID = -4496124526261012757L;
    public long _id;
    public String title;
    public String description;
    public long orientation;
    public String mimeType;
    /**
     * Equal to IMAGE_BACKUPED means already backed up; both isBackuped and the comparator test
     * this field.
     */
    public int isBackup;
    public long dateModified;
    public long size;
   
    public long dateTaken;
    public long dateAdd;
    //contains bucketId ,bucket_display_name
    public String bucketId;
    public String bucketDisplayName;
    
    //network data info
    public String thumbnail;
    public String downUrl;


    /**
     * 临时创建的映像文件
     */
    public String tmpUploadFilePath;
    
    public String dataPath;
    public String cacheKey;
    
    public String syncCacheKey;
    
    public String originalAdlerKey;
    public String realAdlerKey;
    
    public boolean checked;
    public static class ImageInfoComparator implements Serializable, Comparator<ImageInfo> {
        private static final long serialVersionUID = 914757562471547777L;

        @Override
        public int compare(ImageInfo lhs, ImageInfo rhs) {
            // 没备份的排前面，新照片排前面
            int result = 0;
            // Nulls sort after all non-null items, and two nulls tie.
            if (rhs == null && lhs == null)
                return result;
            if (rhs == null) {
                result = -1;
                return result;
            }
            if (lhs == null) {
                result = 1;
                return result;
            }
            if (lhs.equals(rhs)) {
                return result;
            }

            if (lhs.isBackup == rhs.isBackup)
            {
                // Example: lhs modified at 200 and rhs at 100 give a difference of 100 and a
                // result of -1, so the newer lhs sorts first.
                long difference = lhs.dateModified - rhs.dateModified;
                if (difference <= 0) {
                    result = difference < 0 ? 1 : 0;
                } else {
                    result = -1;
                }
            }
            else
            {
                // Whichever side is backed up sorts after the other.
                result = lhs.isBackup == IMAGE_BACKUPED ? 1 : -1;
            }

            return result;
        }
    };

    public boolean isBackuped() {
        return isBackup == IMAGE_BACKUPED;
    }
    private static final int IMAGE_BACKUPED = 1;

    public static ImageInfo fromJson(String json) throws JSONException{
        ImageInfo image = new ImageInfo();
        JSONObject imageJson = new JSONObject(json);
        // id, name, url and size are required and throw JSONException when missing; the optional
        // keys fall back to empty strings.
        image._id = imageJson.getInt("id");
        image.title = imageJson.getString("name");
        image.downUrl = imageJson.getString("url");
        image.size =  imageJson.getInt("size");
        
        image.cacheKey = imageJson.optString("cacheKey");
        
        image.originalAdlerKey = imageJson.optString("origin");
        image.realAdlerKey = imageJson.optString("compressed");
        
        return image;
    }
    
    /**
     * Returns this item; PendingImageInfo returns null, which lets callers tell a placeholder from
     * a real image.
     */
    public ImageInfo getInfo(){
    	return this;
    }
    
    private static final int MEDIA_TYPE_IMAGE = 0;
    /**
     * 0 for images; VideoImageInfo returns 1.
     */
    public int getMediaType(){
    	return MEDIA_TYPE_IMAGE;
    }
    
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("_id:").append(_id).append(";");
    	sb.append("datapath:").append(dataPath).append(";");
    	if(!TextUtils.isEmpty(originalAdlerKey)){
    		sb.append("originalAdler:").append(originalAdlerKey).append(";");
    	}
    	if(!TextUtils.isEmpty(realAdlerKey)){
    		sb.append("realAdler:").append(realAdlerKey).append(";");
    	}
    	return sb.toString();
    }
}
