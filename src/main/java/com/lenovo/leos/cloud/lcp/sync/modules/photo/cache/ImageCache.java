package com.lenovo.leos.cloud.lcp.sync.modules.photo.cache;

import android.graphics.Bitmap;

/**
 * A store of decoded images by key.
 */
public interface ImageCache {

	boolean putBitmap(String key, Bitmap value);

	/**
	 * format names the file encoding (JPEG, PNG, WEBP); null means JPEG.
	 */
	boolean putBitmap(String key, Bitmap value, String format);

	Bitmap getBitmap(String key);
}
