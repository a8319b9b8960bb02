package com.lenovo.leos.cloud.lcp.sync.modules.photo.cache.impl;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.lenovo.leos.cloud.lcp.sync.modules.photo.cache.ImageCache;

/**
 * Keeps recent images in memory, up to an eighth of the heap.
 */
public class ImageMemoryCache implements ImageCache {

	private static final ImageMemoryCache instance = new ImageMemoryCache();

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static ImageMemoryCache getInstance() {
		return instance;
	}

	private ImageMemoryCache() {
	}

	@Override
	public boolean putBitmap(String key, Bitmap value) {
		if (key == null || value == null) {
			return false;
		}
		cache.put(key, value);
		return true;
	}

	@Override
	public boolean putBitmap(String key, Bitmap value, String format) {
		return putBitmap(key, value);
	}

	@Override
	public Bitmap getBitmap(String key) {
		return key == null ? null : cache.get(key);
	}
}
