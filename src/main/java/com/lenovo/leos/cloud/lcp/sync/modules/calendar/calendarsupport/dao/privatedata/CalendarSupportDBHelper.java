/*
 * Keeps an in-memory, per-user copy of the sync metadata table and tracks changes to it until
 * persist writes them back through SyncMetadataDaoImpl. One static CalendarSupportDatabase holds a
 * SyncMetadata per sid and three cid-to-sid maps split by type: 1 for reminders, 2 for birthdays
 * and 3 for schedules. It also holds two pending maps, one for rows to add or update and one for
 * rows to delete. Each operation that puts a sid into one pending map removes it from the other.
 * Most public accessors call checkInit first, which reloads the cache from the provider whenever
 * the requested user differs from the cached one.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.privatedata;

import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.CalendarSupportTaskCache;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.SyncMetadataDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.SyncMetadataDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.SyncMetadata;

import java.util.List;

public class CalendarSupportDBHelper {
    private final static String TAG = "LcpCalendarTask";

    /**
     * Null until the first successful init, then replaced with a fresh instance by each later
     * successful init.
     */
    private static CalendarSupportDatabase db = null;

    private CalendarSupportDBHelper() {
    }

    /************************* cid<->sid 提醒的映射 **************************/
    public static Long getLeReminderSID(String currentUser, Long cid) {
        checkInit(currentUser);
        // getValue looks up by cid; the getter below uses getKey on the same map for the reverse
        // sid-to-cid lookup.
        return db.ReminderCid2Sid.getValue(cid);
    }

    public static Long getLeReminderCid(String currentUser, Long sid) {
        checkInit(currentUser);
        return db.ReminderCid2Sid.getKey(sid);
    }

    public static void setLeReminderCID2SID(String currentUser, Long cid, Long sid, String contentCrc) {
        checkInit(currentUser);
        // The metadata row is recorded and queued before the cid mapping is added. Type 1 marks a
        // reminder row.
        handleSetOp(cid, sid, 1, contentCrc);
        db.ReminderCid2Sid.put(cid, sid);
    }

    public static void delLeReminderSID(String currentUser, Long cid) {
        checkInit(currentUser);
        // Does nothing when the cid has no sid. Otherwise the row is queued for deletion and the
        // mapping is dropped.
        Long sid = db.ReminderCid2Sid.getValue(cid);
        if (sid != null) {
            SyncMetadata meta = db.Sid2Metas.get(sid);
            handleDelOp(meta);
            db.ReminderCid2Sid.removeByKey(cid);
        }
    }

    /************************* cid<->sid 生日提醒的映射 **************************/
    /**
     * 根据生日的ContentID来获取生日提醒的sid
     * 
     * @param cid
     * @return
     */
    public static Long getBirthdaySID(String currentUser, Long cid) {
        checkInit(currentUser);
        return db.BirthDayCid2Sid.getValue(cid);
    }
    
    /**
     * 根据生日的StandardID来获取生日提醒的cid
     * 
     * @param sid
     * @return
     */
    public static Long getBirthdayCid(String currentUser, Long sid) {
        checkInit(currentUser);
        return db.BirthDayCid2Sid.getKey(sid);
    }

    /**
     * 根据生日的contentID来获取该联系人生日提醒对应的SyncMetadata対象
     * 
     * @param cid
     * @return
     */
    public static SyncMetadata getBirthdaySyncMetadata(String currentUser, Long cid) {
        checkInit(currentUser);
        // getBirthdaySID runs checkInit again; since the user now matches the cache, that second
        // check does not reload.
        Long sid = getBirthdaySID(currentUser, cid);
        return sid != null ? db.Sid2Metas.get(sid) : null;
    }

    /**
     * 将联系人生日信息的contentID和返回的sid加入到映射表中
     * @param currentUser
     * @param cid
     * @param sid
     */
    public static void setBirthdayCID2SID(String currentUser, Long cid, Long sid, String contentCrc) {
        checkInit(currentUser);
        handleSetOp(cid, sid, 2, contentCrc);
        db.BirthDayCid2Sid.put(cid, sid);
    }

    /**
     * 根据生日的contentID删除已经删除的生日提醒对应的映射关系
     * @param currentUser
     * @param cid
     */
    public static void delBirthdaySID(String currentUser, Long cid) {
        checkInit(currentUser);
        Long sid = db.BirthDayCid2Sid.getValue(cid);
        if (sid != null) {
            SyncMetadata meta = db.Sid2Metas.get(sid);
            handleDelOp(meta);
            db.BirthDayCid2Sid.removeByKey(cid);
        }
    }

    /**
     * 将指定的SyncMetadata加入待新增或更新的列表，并从待删除列表中移除
     * @param vo
     */
    public static void setToUpdateList(SyncMetadata vo){
        // There is no checkInit here, so db must already be loaded by an earlier call. vo is
        // queued under its own sid, and any pending delete for that sid is cancelled.
        if(vo != null){
            db.Sid2AddOrUpdateMetas.put(vo.getSid(), vo);
            db.Sid2DeleteMetas.remove(vo.getSid());
        }
    }
    /************************* cid<->sid 用户日程的映射 *****************************/

    /**
     * 根据日程的ContentID来获取日程的sid
     * 
     * @param cid
     * @return
     */
    public static Long getScheduleSID(String currentUser, Long cid) {
        checkInit(currentUser);
        return db.ScheduleCid2Sid.getValue(cid);
    }

    /**
     * 根据日程的StandardID来获取日程的cid
     * 
     * @param sid
     * @return
     */
    public static Long getScheduleCID(String currentUser, Long sid) {
        checkInit(currentUser);
        return db.ScheduleCid2Sid.getKey(sid);
    }

    public static void setScheduleCID2SID(String currentUser, Long cid, Long sid, String contentCrc) {
        checkInit(currentUser);
        handleSetOp(cid, sid, 3, contentCrc);
        db.ScheduleCid2Sid.put(cid, sid);
    }

    public static void delScheduleSID(String currentUser, Long cid) {
        checkInit(currentUser);

        Long sid = db.ScheduleCid2Sid.getValue(cid);
        if (sid != null) {
            SyncMetadata meta = db.Sid2Metas.get(sid);
            handleDelOp(meta);
            db.ScheduleCid2Sid.removeByKey(cid);
        }
    }

    /**
     * 根据sid查询生日联系人或者日程在Sync表中对应的SyncMetadata对象
     * 
     * @param currentUser
     * @param sid
     * @return
     */
    public static SyncMetadata getSyncMetadataBySid(String currentUser, Long sid) {
        checkInit(currentUser);
        return db.Sid2Metas.get(sid);
    }

    /**
     * 删除SyncMetadata对应内存里面CID<->SID间的映射关系
     * 
     * @param meta
     */
    public static void deleteSyncMetadata(SyncMetadata meta) {
        // This also skips checkInit. The cid map is chosen by type, and a type outside 1 to 3 only
        // goes through handleDelOp.
        int type = meta.getType();
        if (type == 1) {
            db.ReminderCid2Sid.removeByKey(meta.getCid());
        } else if (type == 2) {
            db.BirthDayCid2Sid.removeByKey(meta.getCid());
        } else if (type == 3) {
            db.ScheduleCid2Sid.removeByKey(meta.getCid());
        }
        handleDelOp(meta);
    }

    /***************************************************************************/
    private static void handleSetOp(Long cid, Long sid, int cidType, String contentCrc) {
        // Reusing the existing object for a sid keeps the id loaded from the table, so persist
        // updates that row. A newly created object is inserted unless its id is positive.
        SyncMetadata metadata = db.Sid2Metas.get(sid);
        if (metadata == null) {
            metadata = new SyncMetadata();
            db.Sid2Metas.put(sid, metadata);
        }
        metadata.setCid(cid);
        metadata.setSid(sid);
        metadata.setType(cidType);
        // contentCrc is stored in ex3 only when the table has extension columns; otherwise it is
        // dropped.
        if (SyncMetadata.HasExColumn) {
            metadata.setEx3(contentCrc);
        }
        synchronized (CalendarSupportDBHelper.class) {
            metadata.setUserName(db.currentUser); // 加锁读取当前用户
        }
        // Queuing a sid for add or update cancels any pending delete of it. For example, deleting
        // and then setting sid 42 leaves 42 only in the add/update map.
        db.Sid2AddOrUpdateMetas.put(sid, metadata);
        db.Sid2DeleteMetas.remove(sid);
    }

    private static void handleDelOp(SyncMetadata metadata) {
        // Null metadata, such as a sid with no cached row, is ignored. The row leaves Sid2Metas at
        // once but waits in the delete map until persist removes it from the table.
        if (metadata != null) {
            db.Sid2DeleteMetas.put(metadata.getSid(), metadata);
            db.Sid2AddOrUpdateMetas.remove(metadata.getSid());
            db.Sid2Metas.remove(metadata.getSid());
        }
    }

    /**
     * 检查是否已经初始化成功
     * 
     * @param currentUser
     */
    private static void checkInit(String currentUser) {
        synchronized (CalendarSupportDBHelper.class) {
            // If init throws, the error is logged and rethrown so no stale or missing cache is used.
            if (TextUtils.isEmpty(currentUser)) {
                currentUser = "default";
            }
            // The comparison ignores case, so user names that differ only in case share one cache.
            // An empty or null user is mapped to "default", the same key init uses.
            if (db == null || db.currentUser == null || !db.currentUser.equalsIgnoreCase(currentUser)) {
                try {
                    init(currentUser);
                } catch (BusinessException e) {
                    LogUtil.e(e);
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * 初始化内存数据库信息。
     * 
     * @throws BusinessException
     */
    public static void init(String currentUser) throws BusinessException {
        // The task cache is cleared before loading, even when the load then fails.
        CalendarSupportTaskCache.clear();
        if (TextUtils.isEmpty(currentUser)) {
            currentUser = "default";
        }
        SyncMetadataDao dao = new SyncMetadataDaoImpl();
        List<SyncMetadata> datas = dao.queryByUserName(currentUser);

        // Null means the provider query failed. An empty list is valid and loads an empty cache.
        if (datas == null) {
            Log.e(TAG, "没能正确读取到生日提醒私有数据");
            throw new BusinessException("没能正确读取到生日提醒私有数据");
        }

        readDataFromDB(currentUser, datas);
    }

    private static void readDataFromDB(String currentUser, List<SyncMetadata> datas) {
        // db is replaced only after a successful read, so a failed init leaves the previous cache
        // in place.
        db = new CalendarSupportDatabase(currentUser);
        for (SyncMetadata data : datas) {
            Long cid = data.getCid();
            Long sid = data.getSid();

            // Every row is kept in Sid2Metas, while rows of an unknown type get no cid mapping. A
            // later row with the same sid overwrites the earlier one.
            db.Sid2Metas.put(sid, data);
            switch(data.getType()){
                case 1:
                    db.ReminderCid2Sid.put(cid, sid);
                    break;
                case 2:
                    db.BirthDayCid2Sid.put(cid, sid);
                    break;
                case 3:
                    db.ScheduleCid2Sid.put(cid, sid);
                    break;
                default:
                    break;
            }
        }
        LogUtil.d(TAG, "从数据库中读取用户[" + currentUser + "]生日提醒私有数据成功");
    }

    public static void persist(String currentUser) {
        // This uses the cached db as it is, without checkInit, so currentUser appears only in the
        // log message.
        if (db == null) {
            return;
        }

        SyncMetadataDao dao = new SyncMetadataDaoImpl();
        // 删除掉要删除数据
        for (SyncMetadata delItem : db.Sid2DeleteMetas.values()) {
            long theId = delItem.getId();
            // Deletes run before inserts and updates. Only items with a positive id have a table
            // row, so items queued for deletion that were never saved are skipped.
            if (theId > 0) {
                dao.deleteById(theId);
            }
        }
        // 新增和更新数据
        for (SyncMetadata item : db.Sid2AddOrUpdateMetas.values()) {
            // Items with an id are updated in place. The others go through insert, which falls
            // back to an update when a row with the same username, type and sid already exists.
            if (item.getId() > 0) {
                dao.update(item);
            } else {
                long theNewId = dao.insert(item);
                if (theNewId > 0) {
                    // Storing the new id makes a later persist update this row instead of
                    // inserting it again.
                    item.setId(theNewId);
                }
            }
        }
        LogUtil.d(TAG, "用户[" + currentUser + "]日历生日提醒私有数据成功写入数据库");
    }
}
