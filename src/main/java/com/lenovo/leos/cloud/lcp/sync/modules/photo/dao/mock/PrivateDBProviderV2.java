/*
 * Caches, per user, a table of image lookups. It holds backup flags keyed by client key and two
 * indexes between adler checksums and name-size strings: one for images in general and one for
 * files in the download folder. Each accessor calls checkInit, which loads the table from the
 * private file "v2" plus the user name when nothing is cached or the user differs, ignoring case,
 * and then makes sure both indexes exist. No method here writes the file; deleteAllByDbAndCache
 * clears the maps, deletes the file and drops the cache.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.mock;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.ImageAdlerHashMap;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.PrivateTableV2;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Set;

public final class PrivateDBProviderV2 {
    /**
     * Put in front of the user name to form the file name.
     */
    private static final String FILE_NAME_PREFIX = "v2";

    private static PrivateTableV2 db = null;

    private PrivateDBProviderV2() {
    }

    /**
     * 根据nameSize获取唯一值的adler集合
     */
    public static Set<String> getAdlerByNameSize(Context context,
            String nameSize, String currentUser) {
        checkInit(context, currentUser);
        return db.imageAdlerHashMap.getAdlerSetByNameSize(nameSize);
    }

    public static Set<String> getNameSizeByAdlerWithLeSyncDownloadFile(
            Context context, String adler, String currentUser) {
        checkInit(context, currentUser);
        return db.imageLesyncDownloadMap.getNameSizeSetByAdler(adler);
    }

    /**
     * 根据adler获取nameSize集合
     */
    public static Set<String> getNameSizeByAdler(Context context, String adler,
            String currentUser) {
        checkInit(context, currentUser);
        return db.imageAdlerHashMap.getNameSizeSetByAdler(adler);
    }

    /**
     * 获取缓存结果
     */
    public static Boolean getBackupedImageCache(Context context, String cKey,
            String currentUser) {
        checkInit(context, currentUser);
        return db.backuped.get(cKey);
    }

    /**
     * 删除备份文件的本地缓存,针对增量备份
     */
    public static synchronized void delBackupedImage(Context context,
            String cKey, String currentUser) {
        // An empty key returns at once, without loading the table.
        if (!TextUtils.isEmpty(cKey)) {
            checkInit(context, currentUser);
            Boolean result = db.backuped.get(cKey);
            if (result != null) {
                db.backuped.remove(cKey);
            }
        }
    }

    /**
     * 删除某个key下的所有adler列表
     */
    public static synchronized void delAdlerImageCache(Context context,
            String adlerKey, String currentUser) {
        if (!TextUtils.isEmpty(adlerKey)) {
            checkInit(context, currentUser);
            // Removes the adler key from both indexes, so later lookups by that checksum find
            // nothing in either.
            db.imageLesyncDownloadMap.removeByAdlerKey(adlerKey);
            db.imageAdlerHashMap.removeByAdlerKey(adlerKey);
        }
    }

    private static void checkInit(Context context, String currentUser) {
        // Java asserts run only when assertions are enabled; otherwise an empty user name goes on
        // to load.
        assert (!TextUtils.isEmpty(currentUser));
        if (db == null
                || !db.currentUser
                        .equalsIgnoreCase(currentUser)) {
            init(context, currentUser);
        }

        // A loaded or fresh table may hold null indexes; creating them here lets every accessor
        // use them without null checks.
        if (db.imageAdlerHashMap == null) {
            db.imageAdlerHashMap = new ImageAdlerHashMap<>();
        }

        if (db.imageLesyncDownloadMap == null) {
            db.imageLesyncDownloadMap = new ImageAdlerHashMap<String, String>();
        }
    }

    private static synchronized void init(Context context, String currentUser) {

        // 加载map
        ObjectInputStream objIn = null;
        FileInputStream fIn = null;
        try {
            // Replaces db without writing out the table it held.
            fIn = context.openFileInput(FILE_NAME_PREFIX + currentUser);
            objIn = new ObjectInputStream(fIn);
            db = (PrivateTableV2) objIn.readObject();
        } catch (Exception e) {
            // Load failures are logged and fall through to the finally block, which creates an
            // empty table.
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (db == null
                    || !db.currentUser
                            .equalsIgnoreCase(currentUser)) {
                db = new PrivateTableV2(currentUser);
            }
            IOUtil.close(fIn);
            IOUtil.close(objIn);
        }
    }

    /**
     * 判断数据库是否为空
     */
    public static synchronized boolean isEmptyDb(Context context) {
        // Does not load the table, so before any accessor runs it reports empty even if the file
        // has entries; only the general adler index is checked.
        if (db == null) {
            return true;
        }
        return db.imageAdlerHashMap.isEmpty();
    }

    /**
     * 删除硬盘存储的备份db和内存中的映射集合
     */
    public synchronized static void deleteAllByDbAndCache(Context context) {
        if (db != null) {
            synchronized (PrivateDBProviderV2.class) {
                try {
                    db.backuped.clear();
                    db.imageAdlerHashMap.clear();
                    db.imageLesyncDownloadMap.clear();
                    context.deleteFile(FILE_NAME_PREFIX + db.currentUser);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    // Set to null even if clearing or deleting throws, so the next accessor
                    // reloads.
                    db = null;
                }
            }
        }
    }

    /**
     * 检查下载后的文件是否存在
     */
    public static boolean checkLesyncDownloadFileExist(Context context,
            ImageInfo imageInfo, String currentUserName) {
        /**
         * 1,先根据原图adler直接判断原图文件在Lesync_Download是否存在 2.根据缩略图adler判断
         */
        Set<String> nameSizeSet = PrivateDBProviderV2
                .getNameSizeByAdlerWithLeSyncDownloadFile(context,
                        imageInfo.originalAdlerKey, currentUserName);
        // Tries the original image's adler first, and the real adler only when that finds nothing;
        // for example, no entries for originalAdlerKey but one for realAdlerKey returns true, and
        // none for either returns false.
        if (nameSizeSet == null || nameSizeSet.size() <= 0) {
            nameSizeSet = PrivateDBProviderV2
                    .getNameSizeByAdlerWithLeSyncDownloadFile(context,
                            imageInfo.realAdlerKey, currentUserName);
            if (nameSizeSet != null && nameSizeSet.size() > 0) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public static synchronized ImageAdlerHashMap<String, String> cloneLesyncDownloadCacheMap(
            Context context) {
        // Takes the user name from LsfWrapper instead of a parameter, so a name that differs from
        // earlier calls reloads the table.
        String userName = LsfWrapper.getUserName();
        checkInit(context, userName);
        // Returns the result of clone() instead of the cached map itself.
        return db.imageLesyncDownloadMap.clone();
    }
}
