/*
 * Stores the user's per-album image selections (ImageChooser) in two local tables and rebuilds
 * them later against live album data. persist replaces both tables with one chooser row per album
 * that has choices, plus item rows marked checked, unchecked or ignored. getPersistedImageChooser
 * reads the rows back and resolves each album through either the local or the cloud media manager.
 * That manager is held in a shared field, and each builder sets it before use. delete,
 * removeChoice and clearUselessImage edit one album's rows in place, found by album_id, and item
 * rows are matched to their chooser through the chooser's id.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl;

import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.sync.modules.common.persist.CustomDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.DBImageChooser;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.DBImageChooserItem;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageChooser;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.TimelineAlbum;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.MediaManager;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.impl.CloudMediaManagerImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.impl.LocalMediaManagerImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBImageChooserDao {
    private CustomDBHelper<DBImageChooser> chooserDBHelper = new CustomDBHelper<DBImageChooser>(DBImageChooser.class);
    private CustomDBHelper<DBImageChooserItem> chooserItemDBHelper = new CustomDBHelper<DBImageChooserItem>(DBImageChooserItem.class);
    /**
     * Set by buildLocalChooser or buildCloudChooser right before use. getAlbumMap reads it, so
     * getAlbumMap only works after buildCloudChooser has stored the cloud instance.
     */
    private MediaManager mediaManager;

    /**
     * A null list leaves storage untouched. Any non-null list, even an empty one, first wipes
     * every stored chooser and item, so afterwards the tables hold exactly the passed choosers
     * that have choices.
     */
    public synchronized void persist(List<ImageChooser> imageChooserList) {
        if (imageChooserList != null) {
            deleteAll();
            for (ImageChooser imageChooser : imageChooserList) {
            	// Choosers with nothing chosen get no row at all, so they are absent from a later
            	// getPersistedImageChooser.
            	if(imageChooser.getChoiceCount() == 0){
            		continue;
            	}
                List<DBImageChooserItem> itemList = new ArrayList<DBImageChooserItem>();
                DBImageChooser dbImageChooser = new DBImageChooser();
                dbImageChooser.albumId = imageChooser.getAlbumKey();
                dbImageChooser.albumName = imageChooser.getAlbum().albumName;
                if (imageChooser.getAlbum() instanceof TimelineAlbum) {
                    dbImageChooser.albumType = DBImageChooser.ALBUM_TYPE_TIMELINE;
                } else {
                    dbImageChooser.albumType = DBImageChooser.ALBUM_TYPE_NORMAL;
                }
                dbImageChooser.choiceMode = imageChooser.getChoiceMode();

                // The chooser row is saved before its items are built from it, because delete and
                // clearUselessImage find items through the chooser's getId().
                dbImageChooser.save();

                // In CHOICE_MODE_BIZ the check list is stored as UNCHECKED items, and in every
                // other mode as CHECKED. Ignore-list images are always stored as IGNORE.
                String checkChoiceType = DBImageChooserItem.CHOICE_TYPE_CHECKED;
                if (dbImageChooser.choiceMode == ImageChooser.CHOICE_MODE_BIZ) {
                    checkChoiceType = DBImageChooserItem.CHOICE_TYPE_UNCHECKED;
                }
                itemList.addAll(DBImageChooserItem.convertFrom(dbImageChooser, imageChooser.getCheckList(), checkChoiceType));
                itemList.addAll(DBImageChooserItem.convertFrom(dbImageChooser, imageChooser.getIgnoreList(), DBImageChooserItem.CHOICE_TYPE_IGNORE));

                chooserItemDBHelper.save(itemList);
            }
        }
    }


    /**
     * Returns an empty list when nothing is stored. Rows whose album can no longer be found are
     * left out of the result, but they stay in the tables.
     */
    public List<ImageChooser> getPersistedImageChooser(boolean isLocal) throws IOException {
        List<ImageChooser> imageChooserList = new ArrayList<ImageChooser>();
        List<DBImageChooser> dbImageChooserList = chooserDBHelper.queryAll();
        if (dbImageChooserList != null) {
            if (isLocal) {
                buildLocalChooser(imageChooserList, dbImageChooserList);
            } else {
                buildCloudChooser(imageChooserList, dbImageChooserList);
            }
        }
        return imageChooserList;
    }

    private synchronized void buildLocalChooser(List<ImageChooser> imageChooserList, List<DBImageChooser> dbImageChooserList) {
        // Each row is resolved by its own lookup: by timeline key for timeline rows, and by album
        // key otherwise.
        mediaManager = LocalMediaManagerImpl.getInstance();

        for (DBImageChooser dbImageChooser : dbImageChooserList) {
            Album album;
            if (dbImageChooser.albumType == DBImageChooser.ALBUM_TYPE_TIMELINE) {
                album = mediaManager.getAlbumByTimeline(dbImageChooser.albumId);
            } else {
                album = mediaManager.getAlbumByAlbumKey(dbImageChooser.albumId);
            }
            if (album != null) {
                imageChooserList.add(dbImageChooser.buildChooserItems(album));
            }
        }
    }

    private synchronized void buildCloudChooser(List<ImageChooser> imageChooserList, List<DBImageChooser> dbImageChooserList) throws IOException {

        mediaManager = CloudMediaManagerImpl.getInstance();
        try {
            // The cloud album list is fetched once and indexed, rather than looked up once per
            // row. Cloud rows are matched on albumId whatever their albumType.
            Map<String, Album> albumIdMap = getAlbumMap();

            for (DBImageChooser dbImageChooser : dbImageChooserList) {
                Album album = albumIdMap.get(dbImageChooser.albumId);
                if (album != null) {
                    imageChooserList.add(dbImageChooser.buildChooserItems(album));
                }
            }
        } catch (UserCancelException e) {
            // A user cancel is rethrown as IOException, so callers of getPersistedImageChooser
            // handle a single checked exception type.
            throw new IOException(e);
        }
    }

    /**
     * A null album list gives an empty map. If two albums share an albumId, the later one in the
     * list wins.
     */
    private Map<String, Album> getAlbumMap() throws UserCancelException, IOException {
        Map<String, Album> albumIdMap = new HashMap<String, Album>();
        List<Album> albumList = mediaManager.getAlbumList();
        if (albumList != null) {
            for (Album album : albumList) {
                albumIdMap.put(album.albumId, album);
            }
        }
        return albumIdMap;
    }

    /**
     * Item rows are deleted first because they are found through the chooser row's id, which
     * cannot be looked up once the chooser row is gone. The chooser delete still runs when no row
     * was found.
     */
    public synchronized void delete(String albumId) {
        DBImageChooser imageChooser = chooserDBHelper.querySingleBy("album_id = ?", new Object[]{albumId}, true);
        if (imageChooser != null) {
            chooserItemDBHelper.deleteBy("imageChooser = ?", new Object[]{imageChooser.getId()});
        }
        chooserDBHelper.deleteBy("album_id = ?", new Object[]{albumId});
    }

    public synchronized void deleteAll() {
        chooserItemDBHelper.deleteAll();
        chooserDBHelper.deleteAll();
    }

    /**
     * In SINGLE mode, every item row with the image's id is deleted. In ALL and BIZ mode, an extra
     * CHECKED item is saved for the image. Other modes, and albums with no stored chooser, are
     * left unchanged.
     */
    public synchronized void removeChoice(String albumId, ImageInfo imageInfo, boolean pickChosen) {
        DBImageChooser imageChooser = chooserDBHelper.querySingleBy("album_id = ?", new Object[]{albumId}, true);
        if (imageChooser == null) {
            return;
        }
        switch (imageChooser.choiceMode) {
            case ImageChooser.CHOICE_MODE_SINGLE:
                chooserItemDBHelper.deleteBy("image_id = ?", new Object[]{imageInfo._id});
                break;
            case ImageChooser.CHOICE_MODE_ALL:
            case ImageChooser.CHOICE_MODE_BIZ:
                DBImageChooserItem imageChooserItem = new DBImageChooserItem(imageChooser, imageInfo._id, DBImageChooserItem.CHOICE_TYPE_CHECKED);
                imageChooserItem.save();
                break;
        }
    }

    /**
     * In ALL mode every item of the album becomes IGNORE, and in BIZ mode its CHECKED items are
     * deleted. Other modes and unknown albums are left as they are.
     */
    public void clearUselessImage(String albumId) {
        DBImageChooser imageChooser = chooserDBHelper.querySingleBy("album_id = ?", new Object[]{albumId}, true);
        if (imageChooser == null) {
            return;
        }
        switch (imageChooser.choiceMode) {
            case ImageChooser.CHOICE_MODE_ALL:
                chooserItemDBHelper.update("choice_type = ?", new Object[]{DBImageChooserItem.CHOICE_TYPE_IGNORE},
                        "imageChooser = ?", new Object[]{imageChooser.getId()});
                break;
            case ImageChooser.CHOICE_MODE_BIZ:
                chooserItemDBHelper.deleteBy("imageChooser = ? and choice_type = ?",
                        new Object[]{imageChooser.getId(), DBImageChooserItem.CHOICE_TYPE_CHECKED});
                break;
        }
    }
}
