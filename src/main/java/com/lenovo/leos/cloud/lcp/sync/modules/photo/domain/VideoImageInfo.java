/*
 * Marks an item as video by returning media type 1 instead of ImageInfo's 0.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.domain;

public class VideoImageInfo extends ImageInfo {

	private static final long serialVersionUID = 1870965480612645203L;

	private static final int MEDIA_TYPE_VIDEO = 1;
	@Override
    public int getMediaType(){
    	return MEDIA_TYPE_VIDEO;
    }
}
