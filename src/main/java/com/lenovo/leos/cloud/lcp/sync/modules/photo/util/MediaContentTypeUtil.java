/*
 * Builds a MIME-style content type for a photo or video from the extension of its file path,
 * returning null when the info or path is missing.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.util;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.VideoImageInfo;

public class MediaContentTypeUtil {
	
	/**
	 * 图片的contentTYPE以 image/开头
	 */
	public static final String CONTENT_TYPE_PERFIX_IMAGE = "image/";
	
	/**
	 * 视频的contentTYPE以 video/开头
	 */
	public static final String CONTENT_TYPE_PERFIX_VIDEO = "video/";

	/**
	 * 根据imageInfo生成正确的content_type
	 * @param imageInfo
	 * @return
	 */
	public static String getContentType(ImageInfo imageInfo) {

		if (imageInfo == null || TextUtils.isEmpty(imageInfo.dataPath)) {
			return null;
		}

		StringBuilder result = new StringBuilder();

		// Takes the text after the last dot. A path with no dot gives lastIndexOf -1, so the whole
		// path becomes the suffix.
		String suffix = imageInfo.dataPath.substring(imageInfo.dataPath
				.lastIndexOf(".") + 1);
		
		//视频
		if (imageInfo instanceof VideoImageInfo) {
			result.append(CONTENT_TYPE_PERFIX_VIDEO);
			result.append(buildSuffix(suffix));
		//图片
		} else {
			result.append(CONTENT_TYPE_PERFIX_IMAGE);
			result.append(suffix);
		}

		return result.toString();
	}
	/**
	 * 为小写的后缀添加"/"后面的内容
	 * @param suffix
	 * @return
	 */
	private static String buildSuffix(String suffix) {
		// Only the exact lowercase names are mapped, so "/x/a.mp4" gives "video/mpeg4" while "MP4"
		// passes through unchanged.
		if ("mp4".equals(suffix)) {
			suffix = "mpeg4";
		} else if ("3gp".equals(suffix)) {
			suffix = "3gpp";
		}
		return suffix;
	}
}
