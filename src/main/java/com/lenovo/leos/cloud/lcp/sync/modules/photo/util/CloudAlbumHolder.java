/*
 * Holds one current cloud album in a static field. An empty Album stands in for null, both on set
 * and on first get.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.util;

import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;

/**
 * 云相册持有类
 * @Package com.lenovo.leos.cloud.lcp.sync.modules.photo.util
 */
public class CloudAlbumHolder {

    /**
     * currentAlbum
     */
    private static Album currentAlbum = null;

    /**
     * 设置 CurrentAlbum
     * @param album album
     */
    public static void setCurrentAlbum(Album album) {
        if (album == null) {
            currentAlbum = new Album();
        } else {
            currentAlbum = album;
        }
    }

    /**
     * 获取 CurrentAlbum
     * @return Album
     */
    public static Album getCurrentAlbum() {
        if (currentAlbum == null) {
            currentAlbum = new Album();
        }
        return currentAlbum;
    }

    /**
     * 清除currentAlbum 中的 imagelist
     */
    public static void clearCurrentAlbum(){
        // This reads the field directly, so setCurrentAlbum or getCurrentAlbum must have run first
        // or the field is still null.
        currentAlbum.imagesList.clear();
    }

}
