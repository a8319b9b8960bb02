/*
 * Fills an image's originalAdlerKey with an Adler32 checksum of its file, using a private database
 * as a cache keyed by the photo's local UID. computeChecksum first reads the stored value when
 * asked to. Only when the key is still empty does it read the file, compute the checksum and write
 * a new row. A key already set on the ImageInfo is left alone, so repeated calls do no work once a
 * key is present.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.util;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.CrcAdlerUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl.ImagePrivateDBDao;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.PrivateDBImageVO;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;

import java.util.List;

public final class MediaChecksumUtil {

    private static final String TAG = "MediaChecksumUtil";

    public static final String ORIGINAL_ADLER_PREFIX = "origin_";

    public static final String COMPRESS_ADLER_PREFIX = "compressed_";

    private static final String COMPRESS_ADLER = "compressed";

    private static final String ORIGINAL_ADLER = "origin";

    /**
     * One shared DAO used by every call, including the calls run from worker threads of the
     * checksum pool.
     */
    private static ImagePrivateDBDao privateDBDao = new ImagePrivateDBDao();

    private MediaChecksumUtil() {
    }

    /**
     * 计算文件的Adler32
     * 
     * @param isFindDB
     */
    public static void computeChecksum(ImageInfo image, boolean isFindDB) {
        if (image != null) {
            // Skips the lookup when a key is already set. A row whose stored value is empty also
            // leads on to the file computation below.
            if (TextUtils.isEmpty(image.originalAdlerKey) && isFindDB) {

                long begin = System.currentTimeMillis();
                findAdlerByDatabase(image);
                LogUtil.devDebug(TAG, "find db use:" + (System.currentTimeMillis() - begin));
            }
            if (TextUtils.isEmpty(image.originalAdlerKey)) {
                computeAdler(image);
            }
        }
    }

    /**
     * 计算文件的Adler32
     * 
     * @param isFindDB
     */
    public static void computeChecksum(List<ImageInfo> list, boolean isFindDB) {
        if (list != null) {
            for (ImageInfo image : list) {
                computeChecksum(image,isFindDB);
            }
        }
    }

    public static void findAdlerByDatabase(ImageInfo imageInfo) {
        String uid = PhotoUtils.getPhotoLocalUID(imageInfo);
        // With no matching row the key is left as it was.
        PrivateDBImageVO privateDBImageVO = privateDBDao.getByUid(uid);
        if (privateDBImageVO != null) {
            imageInfo.originalAdlerKey = privateDBImageVO.originalAdler;
        }
    }

    private static void computeAdler(ImageInfo imageInfo) {
        long begin = System.currentTimeMillis();
        imageInfo.originalAdlerKey = CrcAdlerUtil.getAdlerByFile(imageInfo.dataPath);
        LogUtil.devDebug(TAG, "compute adler use:" + (System.currentTimeMillis() - begin));

        begin = System.currentTimeMillis();
        // Writes after computing so the next lookup for this UID finds the value without reading
        // the file again.
        insertDatabase(imageInfo);
        LogUtil.devDebug(TAG, "insert db use:" + (System.currentTimeMillis() - begin));
    }

    private static void insertDatabase(ImageInfo imageInfo) {
        PrivateDBImageVO privateDBImageVO = new PrivateDBImageVO();
        privateDBImageVO.uid = PhotoUtils.getPhotoLocalUID(imageInfo);
        privateDBImageVO.originalAdler = imageInfo.originalAdlerKey;
        privateDBImageVO.compressAdler = imageInfo.realAdlerKey;
        privateDBDao.insert(privateDBImageVO);
    }

    /**
     * 
     * <p>方法概述：获取原始图片缓存key</p>
     * @param imageInfo
     * @return
     */
    public static String getOriginalNameSizeKey(ImageInfo imageInfo) {
        // For example, a cache key K gives "origin_K".
        return ORIGINAL_ADLER_PREFIX + PhotoUtils.getLocalCacheKey(imageInfo);
    }
}
