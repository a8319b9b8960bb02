/*
 * Keeps the preferred album as two string settings, an id and a name, through SettingTools, with a
 * fixed default album (id "0") as the fallback. getNormalAlbum(List) checks the stored pair
 * against a list of albums. When the pair is not in the list, it writes the default back as the
 * new preferred album. saveNormalAlbum and clearNormalAlbum always write or remove both keys
 * together, so the pair stays in step.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.util;

import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;

import java.util.List;

/**
 * 首选相册工具类
 * @Package com.lenovo.leos.cloud.lcp.sync.modules.photo.util
 * 
 */
public class AlbumUtils {
    /**
     * Setting keys for the stored id and name, shared by the read, save and clear methods below.
     */
    public static final String KEY_NORMAL_ALBUM_ID   = "photonormalalbumid";
    public static final String KEY_NORMAL_ALBUM_NAME = "photonormalalbumname";

    private static final String DEFAUL_ALBUM_NAME    = "默认相册";
    private static final String DEFAUL_ALBUM_ID      = "0";

    /**
     * 获取首选相册
     * @return 首选相册
     */
    public static Album getNormalAlbum() {
        Album normalAlbum = new Album();
        // Each field falls back on its own, so a missing name key with a present id key yields the
        // stored id paired with the default name.
        normalAlbum.albumId = SettingTools.readString(KEY_NORMAL_ALBUM_ID, DEFAUL_ALBUM_ID);
        normalAlbum.albumName = SettingTools.readString(KEY_NORMAL_ALBUM_NAME, DEFAUL_ALBUM_NAME);

        return normalAlbum;

    }

    /**
     * 获取首选相册，并判断此相册是否在相册列表中
     * @param albumList
     *            要判断的相册列表
     * @return 首选相册；不在列表中时返回并保存默认相册
     */
    public static Album getNormalAlbum(List<Album> albumList) {
        Album normalAlbum = getNormalAlbum();
        // A null list is treated like a list with no match, so it also resets the setting to the
        // default.
        if (albumList != null) {
            for (Album album : albumList) {
                if (isSame(normalAlbum, album)) {
                    return normalAlbum;
                }
            }
        }
        normalAlbum = getDefaultAlbum();

        // Persisting the default means a later getNormalAlbum() without a list also returns the
        // default.
        saveNormalAlbum(normalAlbum);

        return normalAlbum;
    }

    private static boolean isSame(Album normalAlbum, Album album) {
        // A match needs both name and id to be equal; list entries must have non-null albumName
        // and albumId, since equals is called on them.
        return album.albumName.equals(normalAlbum.albumName) && album.albumId.equals(normalAlbum.albumId);
    }

    /**
     * 获取系统默认的 相册
     * @return 默认相册
     */
    public static Album getDefaultAlbum() {
        Album album = new Album();
        album.albumId = DEFAUL_ALBUM_ID;
        album.albumName = DEFAUL_ALBUM_NAME;
        return album;
    }

    /**
     * 保存相册
     * @param album 要保存的相册
     */
    public static void saveNormalAlbum(Album album) {
        SettingTools.saveString(AlbumUtils.KEY_NORMAL_ALBUM_ID, album.albumId);
        SettingTools.saveString(AlbumUtils.KEY_NORMAL_ALBUM_NAME, album.albumName);
    }

    /**
     * 清除保存的相册
     */
    public static void clearNormalAlbum() {
        SettingTools.remove(AlbumUtils.KEY_NORMAL_ALBUM_ID);
        SettingTools.remove(AlbumUtils.KEY_NORMAL_ALBUM_NAME);
    }

}
