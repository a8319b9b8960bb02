/*
 * Fills ImageInfo.originalAdlerKey for images that lack one. When findDB is set, it first looks up
 * the private DB by the photo's local UID. If there is still no key, it computes an Adler checksum
 * of the file at dataPath with CrcAdlerUtil and inserts a row with that value and the image's
 * realAdlerKey. Images that already have a key are left unchanged.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.util;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.CrcAdlerUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl.ImagePrivateDBDao;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.PrivateDBImageVO;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;

import java.util.List;

/**
 * 图片校验相关工具类
 * @Package com.lenovo.leos.cloud.lcp.sync.modules.photo.util
 */
public final class ImageChecksumUtil {
    private static final String TAG = "MediaChecksumUtil";
    /**
     * One DAO shared by all static methods, including calls from pool threads.
     */
    private static ImagePrivateDBDao privateDBDao = new ImagePrivateDBDao();

    public static final String ORIGINAL_ADLER_PREFIX = "origin_";
    private static final String ORIGINAL_ADLER = "origin";
    public static final String COMPRESS_ADLER_PREFIX = "compressed_";
    private static final String COMPRESS_ADLER = "compressed";

    private ImageChecksumUtil() {
    }

    /**
     * 计算图片的校验码
     * @param image 需要校验的图片信息
     * @param findDB 是否查找数据库
     */
    public static void computeChecksum(ImageInfo image, boolean findDB) {
        if (image == null) { return; }
        // The lookup runs only when the key is empty and findDB is set.
        if (TextUtils.isEmpty(image.originalAdlerKey) && findDB) {
            findAdlerByDatabase(image);
        }

        // Checked again so a DB hit skips computing; an empty stored value still leads to
        // computing.
        if (TextUtils.isEmpty(image.originalAdlerKey)) {
            computeAdler(image);
        }
    }

    /**
     * 计算图片的校验码
     * @param imageList imageList
     * @param findDB 是否查找数据库
     */
    public static void computeChecksum(List<ImageInfo> imageList, boolean findDB) {
        if (imageList != null) {
            for (ImageInfo imageInfo : imageList) {
                computeChecksum(imageInfo, findDB);
            }
        }
    }

    /**
     * 根据数据库去查询是否有校验码
     * @param imageInfo imageInfo
     */
    public static void findAdlerByDatabase(ImageInfo imageInfo) {
        String uid = PhotoUtils.getPhotoLocalUID(imageInfo);
        PrivateDBImageVO vo = privateDBDao.getByUid(uid);
        if (vo != null) {
            // The stored value is copied as is, even when null or empty.
            imageInfo.originalAdlerKey = vo.originalAdler;
        }
    }

    private static void computeAdler(ImageInfo imageInfo) {
        imageInfo.originalAdlerKey = CrcAdlerUtil.getAdlerByFile(imageInfo.dataPath);
        // Every computed key is stored, so a later lookup with findDB finds it.
        insertDatabase(imageInfo);
    }

    /**
     * 向数据库插入校验码
     *
     * @param imageInfo 需要插入的图片信息
     */
    private static void insertDatabase(ImageInfo imageInfo) {
        PrivateDBImageVO vo = new PrivateDBImageVO();
        vo.uid = PhotoUtils.getPhotoLocalUID(imageInfo);
        vo.originalAdler = imageInfo.originalAdlerKey;
        // The compressed value is whatever realAdlerKey holds on the image at this point, possibly
        // null.
        vo.compressAdler = imageInfo.realAdlerKey;
        privateDBDao.insert(vo);
    }

    /**
     * The key is ORIGINAL_ADLER_PREFIX followed by PhotoUtils.getLocalCacheKey for the image.
     */
    public static String getOriginalNameSizeKey(ImageInfo imageInfo) {
        return ORIGINAL_ADLER_PREFIX + PhotoUtils.getLocalCacheKey(imageInfo);
    }

}
