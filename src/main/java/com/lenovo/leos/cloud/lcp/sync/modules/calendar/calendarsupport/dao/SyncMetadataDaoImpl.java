/*
 * Reads and writes sync metadata rows through a calendar content provider at one fixed URI,
 * mapping each row to a SyncMetadata with id, cid, sid, username, type and optional extra text
 * columns. getTableState probes the table and sets the static SyncMetadata.HasExColumn flag to
 * true when the ex1 column exists. parseFromCursor and syncMetadataToContentValues read that flag
 * to decide whether ex1 to ex5 are read or written. The list queries return null when the provider
 * query throws or gives no cursor, and an empty list when no rows match. insert first looks for a
 * row with the same username, type and sid and updates that row instead of adding a second one.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.SyncMetadata;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SyncMetadata的Dao实现类。
 * 
 */
public class SyncMetadataDaoImpl implements SyncMetadataDao {

    private final static String  SYNC_URI  = "content://com.lenovo.app.calendar/sync";
    private final static String  TAG       = "LcpCalendarTask";
    private Uri                  syncUri   = null;
    private ContentResolver      resolver  = null;

    public SyncMetadataDaoImpl() {
        syncUri = Uri.parse(SYNC_URI);
        // ContextUtil.getContext() must already return a usable context when the DAO is
        // constructed, because the resolver is fetched once here and reused by every call.
        resolver = ContextUtil.getContext().getContentResolver();
    }

    /**
     * Returns 0 when the query throws or yields no cursor, 1 when the table answers but has no ex1
     * column, and 2 when ex1 exists. Only the last case touches the static flag, which is set to
     * true and never reset here.
     */
    @Override
    public int getTableState() {
        int ret = 0;
        Cursor cursor = null;
        try {
            //SyncMetadata新版本的表带了扩展列，因此先需要检查新版本表是否已经存在
            //1、尝试打开新版本的表，如果新版本的表不存在将会抛异常
            cursor = this.resolver.query(this.syncUri, null, null, null, null);
            if (cursor != null) {
                ret = 1;
                //2、检查看新版本的表是否有扩展列
                int index = cursor.getColumnIndex("ex1");
                if (index != -1) {
                    ret = 2;
                    SyncMetadata.HasExColumn = true;
                }
            }
        } catch (Exception e) {
            //直接吃掉异常
        }finally{
            closeCursor(cursor);
        }
        return ret;
    }

    @Override
    public List<SyncMetadata> queryByUserName(String userName) {
        List<SyncMetadata> ret = null;
        Cursor cursor = null;
        String selection = "username" + "=?";
        String[] selectionArgs = new String[] { userName };
        try {
            cursor = this.resolver.query(this.syncUri, null, selection, selectionArgs, null);
            if (cursor != null) {
                ret = new ArrayList<SyncMetadata>();
                while (cursor.moveToNext()) {
                    SyncMetadata vo = parseFromCursor(cursor);
                    ret.add(vo);
                }              
            }
        } catch (Exception e) {
            LogUtil.d("Table SyncMetadata does not exist");
        } finally {
            closeCursor(cursor);
        }
        return ret;
    }

    /**
     * 根据Cursor游标构建SyncMetadata对象
     * 
     * @param cursor
     * @return
     */
    private SyncMetadata parseFromCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws for a missing column. Inside the query methods that
        // exception lands in their catch, so one bad row turns the whole result into null.
        SyncMetadata vo = new SyncMetadata();
        vo.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        vo.setCid(cursor.getLong(cursor.getColumnIndexOrThrow("cid")));
        vo.setSid(cursor.getLong(cursor.getColumnIndexOrThrow("sid")));
        vo.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("username")));
        vo.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        
        // The ex columns are read only after getTableState has found them, because asking an older
        // table for them would throw.
        if (SyncMetadata.HasExColumn) {
            vo.setEx1(cursor.getString(cursor.getColumnIndexOrThrow("ex1")));
            vo.setEx2(cursor.getString(cursor.getColumnIndexOrThrow("ex2")));
            vo.setEx3(cursor.getString(cursor.getColumnIndexOrThrow("ex3")));
            vo.setEx4(cursor.getString(cursor.getColumnIndexOrThrow("ex4")));
            vo.setEx5(cursor.getString(cursor.getColumnIndexOrThrow("ex5")));
        }
        
        return vo;
    }

    /**
     * 关闭Cursor游标。
     * 
     * @param cursor
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * For example, if a row with the same username, type and sid already has _id 7, vo gets id 7,
     * that row is updated and 7 is returned. Otherwise the provider assigns a new _id, which is
     * parsed from the last segment of the returned Uri.
     */
    @Override
    public long insert(SyncMetadata vo) {
        long ret = findDupData(vo);
        if (ret > 0) {
            vo.setId(ret);
            this.update(vo);
            return ret;
        }
        ContentValues values = syncMetadataToContentValues(vo);
        try{
            Uri newurl = this.resolver.insert(this.syncUri, values);
            ret = ContentUris.parseId(newurl);
        } catch(Exception e){
            LogUtil.e(e);
        }
        return ret;
    }
    
    /**
     * 根据 userName,sid,type 查询数据库，判断vo是否已经存在，防止插入数据库冗余数据
     */
    private long findDupData(SyncMetadata vo) {
        // Returns 0 when nothing matches or the query fails. With several matching rows, only the
        // first row's _id is used.
        long ret = 0l;
        Cursor cursor = null;
        try {
            // 重复数据查询条件
            String selection = "username" + " = ? AND "
                    + "type" + " = ? AND "
                    + "sid" + " = ? ";
            String[] selectionArgs = { vo.getUserName(), String.valueOf(vo.getType()), String.valueOf(vo.getSid()) };
            cursor = this.resolver.query(this.syncUri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToNext()) {
                ret = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            }
        } catch (Exception e) {
            Log.d(TAG, "查询冗余私有数据失败:" + vo.toString(), e);
        } finally {
            closeCursor(cursor);
        }
        return ret;
    }

    @Override
    public void deleteById(long id) {
        // Addresses a single row as the table URI with the id appended. Provider errors are only
        // logged, so callers get no failure signal.
        Uri deleteUri = ContentUris.withAppendedId(this.syncUri, id);
        if (deleteUri != null) {
            try{
                this.resolver.delete(deleteUri, null, null);
            }catch(Exception e){
                LogUtil.e(e);
            }
        }
    }

    @Override
    public int update(SyncMetadata vo) {
        int ret = 0;
        Uri uri = ContentUris.withAppendedId(this.syncUri, vo.getId());
        if (uri != null) {
            try{
                ContentValues values = syncMetadataToContentValues(vo);
                ret = this.resolver.update(uri, values, null, null);
            }catch(Exception e){
                LogUtil.e(e);
            }
        }
        return ret;
    }

    private ContentValues syncMetadataToContentValues(SyncMetadata vo) {
        ContentValues values = new ContentValues();
        // _id is sent only when positive, so a new row gets its id from the provider while an
        // updated row keeps its own.
        if (vo.getId() > 0) {
            values.put("_id", vo.getId());
        }
        values.put("cid", vo.getCid());
        values.put("sid", vo.getSid());
        values.put("username", vo.getUserName());
        values.put("type", vo.getType());
        if (SyncMetadata.HasExColumn) {
            values.put("ex1", vo.getEx1());
            values.put("ex2", vo.getEx2());
            values.put("ex3", vo.getEx3());
            values.put("ex4", vo.getEx4());
            values.put("ex5", vo.getEx5());
        }
        return values;
    }

    @Override
    public List<SyncMetadata> queryAllSyncList() {
        List<SyncMetadata> ret = null;
        Cursor cursor = null;
        try {
            cursor = this.resolver.query(this.syncUri, null, null, null, null);
            if (cursor != null) {
                ret = new ArrayList<SyncMetadata>();
                while (cursor.moveToNext()) {
                    SyncMetadata vo = parseFromCursor(cursor);
                    ret.add(vo);
                }
            }
        } catch (Exception e) {
            LogUtil.d("Table SyncMetadata does not exist");
        }finally{
            closeCursor(cursor);
        }
        return ret;
    }

    @Override
    public int getTotalCount() {
        Cursor cursor = null;
        int ret = 0;
        try {
            cursor = this.resolver.query(this.syncUri, null, null, null, null);
            ret = cursor.getCount();
        } finally{
            closeCursor(cursor);
        }
        return ret;
    }

    @Override
    public int deleteAll() {
        return this.resolver.delete(this.syncUri, null, null);
    }
}
