/*
 * Two-level bitmap cache over one memory cache and one file-system cache, both reached through
 * static methods. Each entry point first builds the two caches lazily if either one is still null.
 * A write goes to memory on the calling thread and to the file system on a new background thread.
 * A general read tries memory first and falls back to the file system.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.cache;

import android.graphics.Bitmap;

import com.lenovo.leos.cloud.lcp.sync.modules.photo.cache.impl.ImageFileSystemCache;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.cache.impl.ImageMemoryCache;

public final class ImageCacheProxy {

    /**
     * Both fields stay null until the first call to any public method fills them.
     */
    private static ImageCache memoryCache = null;
    private static ImageCache fileSystemCache = null;

    private ImageCacheProxy() {

    }

    /**
     * Fills both fields together, so the null check in each method only has to pass once.
     */
    private static void initCache() {
    	memoryCache = ImageMemoryCache.getInstance();
		fileSystemCache = ImageFileSystemCache.getInstance();
	}

    public static boolean putBitmap(final String key, final Bitmap value) {
        return putBitmap(key, value, null);
    }
    
    /**
     * The result reports only the memory write. The file write starts on a new thread and is not
     * awaited, so it may finish after this returns. When called from the two-argument overload,
     * format is null.
     */
    public static boolean putBitmap(final String key, final Bitmap value, final String format) {
    	if (fileSystemCache == null || memoryCache == null) {
			initCache();
		}
    	
    	final boolean cached = memoryCache.putBitmap(key, value);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				fileSystemCache.putBitmap(key, value, format);
			}
		}).start();
        return cached;
    }

    public static Bitmap getMemoryCachedBitmap(final String key) {
    	if (fileSystemCache == null || memoryCache == null) {
			initCache();
		}
        
        return memoryCache.getBitmap(key);
    }

    public static Bitmap getFileCachedBitmap(final String key) {
    	if (fileSystemCache == null || memoryCache == null) {
			initCache();
		}
        
        return fileSystemCache.getBitmap(key);
    }
    
    public static Bitmap getBitmap(final String key) {
    	if (fileSystemCache == null || memoryCache == null) {
			initCache();
		}
        
        // A memory miss falls through to the file-system cache, and a miss in both returns null.
        Bitmap val = memoryCache.getBitmap(key);
        if (val == null) {
        	val = fileSystemCache.getBitmap(key);
        }
        
        return val;
    }

}
