/*
 * Placeholder entry with no backing image: getInfo returns null and isBackuped throws, so callers
 * must check getInfo first.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.domain;

/**
 * 
 * 占位用的图片，不对应实际的图片数据。
 * 
 */
public class PendingImageInfo extends ImageInfo {

	private static final long serialVersionUID = -5716355717426576699L;

	@Override
	public boolean isBackuped() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ImageInfo getInfo() {
		return null;
	}
}
