/*
 * Builds, on a background thread, the set of images picked by each ImageChooser. It writes them
 * into the DBImageInfoDao table in batches of 50 and keeps their ids in memory so a list position
 * can be mapped to an image. Callers page through the table with getImageList. If the load failed
 * with a SQLiteException, reloadData rebuilds only the requested page straight from the media
 * manager into pagedCache, shifting positions by cacheOffset; other failures restart the load and
 * rethrow. removeChoice flags rows and drops ids, and notifyRemove later deletes every flagged
 * row.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.util;

import android.database.sqlite.SQLiteException;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.resultCode.ResultCodeUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.NetWorkUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl.DBImageInfoDao;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.vo.DBImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageChooser;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.MediaManager;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.impl.CloudMediaManagerImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.impl.LocalMediaManagerImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 图片选择器配置访问类
 * @Package com.lenovo.leos.cloud.lcp.sync.modules.photo.util
 */
public class ChoiceImageProvider {
    /**
     * Batch size for each table save and each listener callback during the full load.
     */
    public static final int MEDIA_VISIT_SIZE = 50;
    public static final int PROVIDER_TYPE_LOCAL = 0;
    public static final int PROVIDER_TYPE_CLOUD = 1;

    private MediaManager mediaManager;
    private Thread thread;
    private List<ImageChooser> choosers;
    /**
     * Volatile because the load thread can swap in a new list after a failed server check; readers
     * take one reference and lock that.
     */
    private volatile List<Long> imageIds = Collections.synchronizedList(new ArrayList<Long>());
    private DBImageInfoDao imageDao;
    
    /**
     * Filled only by reloadData, so it holds only images of the last rebuilt page.
     */
    private Map<Long,ImageInfo> pagedCache=new HashMap<Long,ImageInfo>();
    
    /**
     * List position of the first entry in imageIds; zero after a full load, the requested offset
     * after reloadData.
     */
    private int cacheOffset;
    
    private LoadingListener listener;
    /**
     * Zero means success; failures store the code from ResultCodeUtil.parseResultCode.
     */
    protected int result;

    private static ChoiceImageProvider instance;
    private int type;
    private Exception exception;

    private ChoiceImageProvider(int type) {
        this.type = type;
        mediaManager = getMediaManager(type);
        imageDao = new DBImageInfoDao();
        // Each chooser from ChooserUtils is replaced by its clone(); an empty list results when
        // there are none.
        choosers = getChoosers();
    }

    private List<ImageChooser> getChoosers() {
        List<ImageChooser> chooser = new ArrayList<ImageChooser>();
        if (ChooserUtils.getChoosers() != null) {
            for (ImageChooser imageChooser : ChooserUtils.getChoosers()) {
                chooser.add(imageChooser.clone());
            }
            return chooser;
        }
        return chooser;
    }

    /**
     * 获取ChoiceImageProvider单例
     * @param type    类型
     * @param refresh 是否重刷数据
     * @return ChoiceImageProvider单例
     */
    public static ChoiceImageProvider getInstance(int type, boolean refresh) {
        // A new instance is built when none exists, on refresh, or when the type changes. The old
        // instance's load thread is interrupted so it stops writing rows.
        if (instance == null || refresh || instance != null && instance.type != type) {
            if (instance != null && instance.thread != null) {
                instance.thread.interrupt();
            }
            // The new instance starts without a listener, so callers must set it again after a
            // rebuild.
            instance = new ChoiceImageProvider(type);
        }
        return instance;
    }

    /**
     * 获取ChoiceImageProvider单例
     * @param type 类型
     * @return ChoiceImageProvider单例
     */
    public static ChoiceImageProvider getInstance(int type) {
        return getInstance(type, false);
    }

    private MediaManager getMediaManager(int type) {
        // Any type other than PROVIDER_TYPE_LOCAL selects the cloud manager.
        return (type == PROVIDER_TYPE_LOCAL) ? LocalMediaManagerImpl.getInstance() : CloudMediaManagerImpl
                .getInstance();
    }

    private void init() {
        result = 0;
    }

    /**
     * 一次性加载所有图片信息
     */
    public void startLoad() {
        // Result is reset before the thread check, so a call during a running load only clears the
        // result code.
        init();
        // At most one load thread per instance; a finished or never-started thread is replaced.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // An unreachable cloud server ends the load with an error result, keeping
                        // the stored ids, before the stored rows are deleted.
                        if (type == PROVIDER_TYPE_CLOUD && !NetWorkUtil.isServerReachable()) {
                            imageIds = Collections.synchronizedList(imageDao.queryIdList());
                            exception = new IOException("network error");
                            result = ResultCodeUtil.parseResultCode(exception);
                            LogUtil.e(exception);
                            return;
                        }
                        imageIds.clear();
                        cacheOffset = 0;
                        // Checked before deleteAll so an instance replaced through getInstance
                        // stops before touching the table.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        imageDao.deleteAll();
                        // Choosers run in list order, so positions in imageIds follow chooser
                        // order and then album order.
                        for (ImageChooser imageChooser : choosers) {
                            obtainMediaList(imageChooser);
                        }

                    } catch (Exception e) {
                        // This also catches the IllegalStateException and SQLiteException thrown
                        // by saveList; clearing ids makes getImageId return null for every
                        // position.
                        result = ResultCodeUtil.parseResultCode(e);
                        exception = e;
                        imageIds.clear();
                        LogUtil.e(e);
                    }
                }
            });
            thread.start();

        }
    }

    private void obtainMediaList(ImageChooser chooser) throws JSONException, IOException, BusinessException {
        List<ImageInfo> infos = new ArrayList<ImageInfo>();
        // Albums are read in pages of 500: 1200 images gives 3 reads at offsets 0, 500 and 1000,
        // and exactly 1000 also gives 3, the last possibly empty.
        int totalCount = chooser.getAlbumTotalImageCount();
        for (int j = 0; j < totalCount / 500 + 1; j++) {
            int offset = j * 500;
            List<ImageInfo> imageList = mediaManager.getMediaListByAlbum(chooser.getAlbum(), offset,
                    500);

            for (ImageInfo imageInfo : imageList) {
                if (chooser.isChoseImage(imageInfo)) {
                    infos.add(imageInfo);
                    // The id becomes visible to getImageId before its row is saved.
                    imageIds.add(imageInfo._id);
                }
                // Checked after every image, but it fires only when the batch reaches exactly 50,
                // because saveList empties the list.
                if (infos.size() == MEDIA_VISIT_SIZE) {
                    saveList(infos);
                }
            }

        }
        // Saves the last partial batch, for example 20 when 70 images were chosen.
        if (infos.size() > 0) {
            saveList(infos);
        }
    }

    private void saveList(List<ImageInfo> infos) {
        // The listener sees the batch before the interrupt check and the save, so it can receive a
        // batch that is never stored.
        notifyListener(infos);
        if (Thread.currentThread().isInterrupted()) {
            infos.clear();
            // Unchecked so it escapes obtainMediaList and ends the load through the catch in run.
            throw new IllegalStateException("load stopped");
        }
        long res = imageDao.save(infos);
        // A -1 from save counts as failure; a SQLiteException makes getImageList use reloadData.
        if (res == -1) {
            infos.clear();
            throw new SQLiteException("save data error");
        }
        infos.clear();
    }

    
    private void notifyListener(List<ImageInfo> infos) {
        if (listener != null) {
            // A copy is passed because saveList clears the list right after the callback.
            listener.onLoadingPart(new ArrayList<ImageInfo >(infos));
        }
    }

    /**
     * 根据索引位置获取相应图片ID
     * @param position 索引位置
     * @return 图片ID，越界时为null
     */
    public Long getImageId(int position) {
        // Positions are shifted by the offset of a reloaded page. Any index outside the ids yields null.
        List<Long> ids = imageIds;
        // Locking the list itself matches the lock of the synchronized list, so size and get see
        // the same contents; e.g. cacheOffset 100 and position 105 read index 5.
        synchronized (ids) {
            int index = position - cacheOffset;
            return index >= 0 && ids.size() > index ? ids.get(index) : null;
        }
    }

    /**
     * 根据ID获取相应图片信息
     * @param id 图片ID
     * @return 图片信息
     */
    public ImageInfo getImageInfo(Long id) {
        ImageInfo imageInfo = null;
        if (id != null) {
            // Rows from the full load come first; pagedCache only covers pages built by
            // reloadData. A null id returns null.
            imageInfo = imageDao.queryImageInfo(id, false);
            if (imageInfo==null) {
                imageInfo=pagedCache.get(id);
            }
            
        }
        return imageInfo;

    }

    /**
     * 获取图片列表(按索引查询)
     * @param offset
     *            开始索引位置
     * @param limit 每页显示图片数量（或称最大条数限制）
     * @return 图片列表
     */
    public List<ImageInfo> getImageList(int offset, int limit) throws IOException, UserCancelException, JSONException, BusinessException {
        List<ImageInfo> list = imageDao.queryList(offset, limit);
        // The fallback runs only when the page is short and the last load failed; a full page is
        // returned even after a failure.
        if (list.size() != limit && result != 0) {
            if (exception instanceof SQLiteException) {
                list = reloadData(offset, limit);
            } else {
                // The load restarts in the background while the error recorded by the failed run
                // is rethrown as IOException.
                startLoad();
                if (exception != null) {
                    throw new IOException(exception.getMessage());
                }
            }

        }
        return list;
    }

    private List<ImageInfo> reloadData(int offset, int limit) throws UserCancelException, JSONException, IOException, BusinessException {
        int chooserSkip;
        // Positions from offset on now map to index 0 of imageIds; e.g. offset 45 and position 47
        // read index 2.
        cacheOffset = offset;
        imageIds.clear();
        pagedCache.clear();

        List<ImageInfo> cacheList = new ArrayList<ImageInfo>();
        int skip = 0;

        // Example with choice counts 30 and 40 and offset 45: the first chooser is skipped (skip
        // 30), the second sets chooserSkip 15. Later choosers get a negative chooserSkip, so they
        // skip nothing.
        for (ImageChooser chooser : choosers) {
            if (offset >= chooser.getChoiceCount() + skip) {
                skip += chooser.getChoiceCount();
                continue;
            } else {
                // 本选择器内需要跳过的已选图片数
                chooserSkip = offset - skip;
                skip += chooser.getChoiceCount();
            }

            int totalCount = chooser.getAlbumTotalImageCount();
            for (int j = 0; j < totalCount / 500 + 1; j++) {
                int singleOffset = j * 500;
                List<ImageInfo> imageList = mediaManager.getMediaListByAlbum(chooser.getAlbum(), singleOffset,
                        500);

                for (ImageInfo imageInfo : imageList) {
                    if (chooser.isChoseImage(imageInfo)) {
                        // Only chosen images count toward the skip, matching how positions were
                        // built in the full load.
                        if (chooserSkip > 0) {
                            chooserSkip--;
                            continue;
                        }
                        cacheList.add(imageInfo);
                        pagedCache.put(imageInfo._id,imageInfo);
                        imageIds.add(imageInfo._id);
                    }
                    // Returns as soon as the page holds limit images; otherwise it runs through
                    // every remaining chooser.
                    if (cacheList.size() == limit) {
                        notifyListener(cacheList);
                        return cacheList;
                    }
                }
            }
        }
        notifyListener(cacheList);
        return cacheList;
    }

    /**
     * 移除图片
     * @param info 需要移除的图片信息
     */
    public synchronized void removeChoice(ImageInfo info) {
        try{
            // The row is only flagged here; notifyRemove deletes flagged rows. If updateFlag
            // throws, the id stays in the list.
            imageDao.updateFlag(info);
            // Long.valueOf makes this remove(Object), dropping the matching id rather than the
            // entry at that index.
            imageIds.remove(Long.valueOf(info._id));
        }catch (SQLiteException sqe){
            LogUtil.e(sqe);
        }
    }

    /**
     * 通知数据层数据变动
     */
    public synchronized void notifyRemove() {
        try{
            imageDao.delete(DBImageInfo.FLAG_TRUE);
        }catch (SQLiteException sqe){
            LogUtil.e(sqe);
        }
    }

    /**
     * 查询是否执行成功
     * @return 是否成功
     */
    public boolean isResultOK() {
        // Stays true while a load is still running, since result changes only on failure.
        return result == 0;
    }

    /**
     * 设置加载数据监听器
     * @param listener 数据监听器
     */
    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;

    }

    /**
     * 数据监听器
     */
    public interface LoadingListener {
        /**
         * 一页数据加载完成的回调
         * @param list 一页的数据
         */
        void onLoadingPart(List<ImageInfo> list);
    }

}
