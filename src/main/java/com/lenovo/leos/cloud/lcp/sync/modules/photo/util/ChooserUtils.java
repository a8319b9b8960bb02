/*
 * Holds one ImageChooser per album key in a static HashMap, shared across the process. setChoosers
 * replaces the contents, and getChooser(Album) creates a chooser on demand keyed by albumId.
 * Removals are staged by signRemove and applied together by notifyRemove. ChoiceImageProvider
 * takes its own cloned list from getChoosers when it is built.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.util;

import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageChooser;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ImageChooser 持有类
 * @Package com.lenovo.leos.cloud.lcp.sync.modules.photo.util
 */
public final class ChooserUtils {
    /**
     * Keys come from getAlbumKey() in setChoosers and from albumId in initChooser;
     * getChooser(ImageInfo) compares getAlbumKey() with bucketId.
     */
    private static Map<String, ImageChooser> choosers = new HashMap<String, ImageChooser>();
    /**
     * Pending removals, touched only by the synchronized signRemove and notifyRemove.
     */
    private static List<String> removeList = new ArrayList<String>();

    private ChooserUtils() {
    }

    /**
     * 获取 下载选择器
     *
     * @return ImageChooser list
     */
    public static List<ImageChooser> getChoosers() {
        List<ImageChooser> chooserList = new ArrayList<ImageChooser>();
        // A new list each call, in HashMap iteration order rather than insertion order.
        chooserList.addAll(choosers.values());
        return chooserList;
    }

    /**
     * @param chooserList chooserList
     */
    public static void setChoosers(List<ImageChooser> chooserList) {

        // Cleared first, so a null list leaves the registry empty; for duplicate keys the later
        // chooser wins.
        ChooserUtils.choosers.clear();
        if (chooserList != null) {
            for (ImageChooser photoChooser : chooserList) {
                ChooserUtils.choosers.put(photoChooser.getAlbumKey(), photoChooser);
            }
        }

    }

    /**
     * clear
     */
    public static void clear() {
        // Swaps in a new map rather than clearing the old one; staged removals in removeList are
        // kept.
        choosers = new HashMap<String, ImageChooser>();

    }
    /**
     * 获取 imagechooser
     * @param album 根据相册信息获取chooser
     * @return imagechooser
     */
    public static ImageChooser getChooser(Album album) {
        if (album == null) {
            return null;
        }
        // A non-null album therefore always gets a chooser back, creating an empty one if needed.
        initChooser(album);
        return choosers.get(album.albumId);
    }
    
    /**
     * 
     * @param albumKey  相册Key
     * @return 根据相册Key获取 相册chooser
     */
    public static ImageChooser getChooser(String albumKey) {
        return choosers.get(albumKey);
    }
    /**
     * 根据 album 初始化 chooser
     * @param album album
     */
    private static void initChooser(Album album) {
        if (!choosers.containsKey(album.albumId)) {
            choosers.put(album.albumId, new ImageChooser(album));
        }

    }

    /**
     * 清除 chooser中图片的数据
     */
    public static void clearChooserData() {
        for (ImageChooser chooser : choosers.values()) {
            chooser.clearChoseImages();
        }

    }

    /**
     * signRemove
     * @param albumKey albumKey
     */
    public static synchronized void signRemove(String albumKey) {
        removeList.add(albumKey);
    }

    /**
     * notifyRemove
     */
    public static synchronized void notifyRemove() {
        // Applies every staged key, then empties the stage so each removal runs once.
        for (String albumKey : removeList) {
            choosers.remove(albumKey);
        }
        removeList.clear();
    }

    /**
     * 返回图片所属相册的chooser，没有则返回null
     * @param image 单独ImageInfo
     * @return ImageChooser
     */
    public static ImageChooser getChooser(ImageInfo image) {
        // Linear scan over all choosers; the first whose key equals the image's bucketId is
        // returned.
        for (ImageChooser chooser : choosers.values()) {
            if (chooser.getAlbumKey().equals(image.bucketId)) {
                return chooser;
            }
        }
        return null;
    }

    /**
     * 获取选中的总图片数
     *
     * @return count
     */
    public static int getTotalChoiceCount() {
        int count = 0;
        if (choosers != null) {
            for (ImageChooser chooser : choosers.values()) {
                // The total is the sum of getChoiceCount over all choosers; zero when none are
                // held.
                count += chooser.getChoiceCount();
            }
        }
        return count;
    }

}
