package com.lenovo.leos.cloud.lcp.sync.modules.photo.cache.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.cache.ImageCache;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps images as files in the app's cache folder photo_cache, one file per key.
 */
public class ImageFileSystemCache implements ImageCache {

	private static final ImageFileSystemCache instance = new ImageFileSystemCache();

	public static ImageFileSystemCache getInstance() {
		return instance;
	}

	private ImageFileSystemCache() {
	}

	private File fileOf(String key) {
		File dir = new File(ContextUtil.getContext().getCacheDir(), "photo_cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, String.valueOf(key.hashCode()));
	}

	/**
	 * Null when the image can't be written.
	 */
	public File writeBitmapToFile(String key, Bitmap value, String format) {
		if (key == null || value == null) {
			return null;
		}
		Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
		if (format != null) {
			try {
				compressFormat = Bitmap.CompressFormat.valueOf(format.toUpperCase());
			} catch (IllegalArgumentException e) {
				compressFormat = Bitmap.CompressFormat.JPEG;
			}
		}
		File file = fileOf(key);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return value.compress(compressFormat, 90, out) ? file : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtil.close(out);
		}
	}

	@Override
	public boolean putBitmap(String key, Bitmap value) {
		return putBitmap(key, value, null);
	}

	@Override
	public boolean putBitmap(String key, Bitmap value, String format) {
		return writeBitmapToFile(key, value, format) != null;
	}

	@Override
	public Bitmap getBitmap(String key) {
		File file = key == null ? null : fileOf(key);
		return file != null && file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}
}
