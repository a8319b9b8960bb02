/*
 * Turns the server's checksum comparison for the partevent section into a backup or restore
 * request. Each build first loads all local events once. It then walks four buckets through
 * visitor callbacks; the visitors share total and cur for one continuous progress count and stop
 * continuing once the task is cancelled. Backup sends full events for ids the server lacks,
 * records the id pairs of duplicates, and sends changed events under their server id, using
 * TaskCache to find the local row. It also asks the server to delete ids gone locally. Restore
 * queues server ids to download, records duplicate pairs, and deletes local events right away.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.impl;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cache.TaskCache;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.BaseCalendarProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.CommonRestoreRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.SubEventBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.SyncRequestBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.privatedata.PrivateDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Event;
import com.lenovo.leos.cloud.lcp.sync.modules.common.Task;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.List;

import org.json.JSONException;

public class SubEventSyncRequestBuilder implements SyncRequestBuilder {

    private Context context = ContextUtil.getContext();
    private CalendarDao dao;
    private Task superTask;
    /**
     * Shared by every phase of one build, so progress runs from 0 to total-1 across all the
     * buckets rather than restarting in each one.
     */
    private int total, cur;//备份总数
    private String currentUser;
    /**
     * Reloaded at the start of each build call; getEventById reads it, so it must be loaded before
     * any visitor runs.
     */
    private List<Event> events;// 所有事件的集合

    public SubEventSyncRequestBuilder(Context context, Task superTask) {
        assert context != null;
        this.dao = new CalendarDaoImpl();
        this.superTask = superTask;
        this.currentUser = LsfWrapper.getUserName();
    }
    
    /**
     * Linear search of the loaded events by local id; a null cid, or one not in the list, returns
     * null, and callers then skip the event but still count progress.
     */
    private Event getEventById(Long cid){
        if(cid!=null){
            for (Event event : events) {
                if (cid.equals(event.get_id())) {
                    return event;
                }
            }
        }
        return null;
    }

    @Override
    public BaseCalendarProtocol buildBackupRequest(EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener) throws Exception {
        final SubEventBackupRequest backupRequest = new SubEventBackupRequest();
        
        // All counts come from the partevent section of the server's comparison.
        int numCadd = checksumResp.getCAddSize("partevent");
        int numDup = checksumResp.getDupSize("partevent");
        int numCDiff = checksumResp.getCDiffSize("partevent");
        int numCDel = checksumResp.getCDeleteSize("partevent");
        // Example: 3 adds, 2 duplicates, 1 diff and 0 deletes give total 6, and the visitors
        // report cur from 0 through 5.
        total = numCadd + numCDiff + numCDel + numDup;
        cur = 0;
        
        //查询所有的备份数据，传递到底层，供循环使用
        events = dao.queryEvents();
        //1、处理C_ADD操作，即往服务器添加数据
        buildBackupCAddOperation(checksumResp, stepProgressListener, backupRequest);
        //2、处理Dup操作，即更新对应关系
        buildBackupDupOperation(checksumResp, stepProgressListener);
        //3、处理C_DIFF操作，即更新服务器对应的数据
        buildBackupCDiffOperation(checksumResp, stepProgressListener, backupRequest);
        //4、处理C_DELETE操作，即删除服务器对应的数据
        buildBackupCDeleteOperation(checksumResp, stepProgressListener, backupRequest);

        return backupRequest;
    }


    /**
     * Sends the whole local event for each local id the server lacks; an event whose JSON
     * conversion fails is printed and left out of the request.
     */
    private void buildBackupCAddOperation(EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener, final SubEventBackupRequest backupRequest) {
        checksumResp.tranverseCAdd("partevent", new EventChecksumResponse.ChecksumVisitor() {
            @Override
            public boolean onVisit(Long cid, Long sid) {
                Event event = getEventById(cid);
                if (event != null) {
                    try {
                        backupRequest.addEvent(event);
                    } catch (JSONException e) {
                       e.printStackTrace();
                    }
                }
                stepProgressListener.onStepProgress(cur++, total, null);
                // The return value tells the traversal whether to go on; it becomes false once the
                // task is cancelled.
                return !superTask.isCancelled();
            }
        });
    }
    
    /**
     * Duplicates already match on both sides, so only the local-to-server id pair is stored and
     * nothing is added to the request.
     */
    private void buildBackupDupOperation(EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener) {
        checksumResp.tranverseDup("partevent", new EventChecksumResponse.ChecksumVisitor() {
            @Override
            public boolean onVisit(Long cid, Long sid) {
                PrivateDBHelper.setEventSID(currentUser, cid, sid);
                stepProgressListener.onStepProgress(cur++, total, null);
                return !superTask.isCancelled();
            }
        });
    }
    
    /**
     * The server id is mapped back to a local id through TaskCache, which the checksum builder
     * filled; with no cached mapping, getEventById receives null and no modification is sent.
     */
    private void buildBackupCDiffOperation(EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener, final SubEventBackupRequest backupRequest) {
        checksumResp.tranverseCDiff("partevent", new EventChecksumResponse.ChecksumVisitor() {
            @Override
            public boolean onVisit(Long cid, Long sid) {
                Event event = getEventById(TaskCache.getEventCid(sid));
                if (event != null) {
                    try {
                        backupRequest.modifyEvent(sid, event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                stepProgressListener.onStepProgress(cur++, total, null);
                return !superTask.isCancelled();
            }
        });
    }
    
    /**
     * Deletion needs only the server id; a failure is logged, and the remaining deletes still run.
     */
    private void buildBackupCDeleteOperation(EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener, final SubEventBackupRequest backupRequest) {
        checksumResp.tranverseCDelete("partevent", new EventChecksumResponse.ChecksumVisitor() {
            @Override
            public boolean onVisit(Long cid, Long sid) {
                try {
                    backupRequest.deleteEvent(sid);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                stepProgressListener.onStepProgress(cur++, total, null);
                return !superTask.isCancelled();
            }
        });
    }

    @Override
    public BaseCalendarProtocol buildRestoreRequest(EventChecksumResponse checksumResp,final StepProgressListener stepProgressListener) throws Exception {

        // Restore requests only collect server ids to download; local inserts and updates happen
        // later in the response handler, but deletions happen here.
        final CommonRestoreRequest restoreRequest = new CommonRestoreRequest();      
        
        int numDup = checksumResp.getDupSize("partevent");
        int numSDiff = checksumResp.getSDiffSize("partevent");
        int numSDel = checksumResp.getSDeleteSize("partevent");
        int numSAdd = checksumResp.getSAddSize("partevent");
        // Uses the server-side buckets plus duplicates, so a restore's progress covers a different
        // set than a backup's.
        total = numDup + numSDiff + numSDel + numSAdd;
        cur = 0;
        
        //查询所有的备份数据，传递到底层，供循环使用
        events = dao.queryEvents();
        //1、处理S_ADD操作，即添加一条到列表中，下载这条数据
        buildRestoreSAddOperation(checksumResp, stepProgressListener, restoreRequest);
        //2、处理Dup操作，即更新对应关系
        buildRestoreDupOperation(checksumResp, stepProgressListener, restoreRequest);
        //3、处理S_DIFF操作，即更新本机对应的数据
        buildRestoreSDiffOperation(checksumResp, stepProgressListener, restoreRequest);
        //4、处理S_DELETE操作，即删除本机对应的数据
        buildRestoreSDeleteOperation(checksumResp, stepProgressListener,restoreRequest);
                
        return restoreRequest;
    }
    
    private void buildRestoreDupOperation(EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener, final CommonRestoreRequest restoreRequest) {
        checksumResp.tranverseDup("partevent", new EventChecksumResponse.ChecksumVisitor() {
            @Override
            public boolean onVisit(Long cid, Long sid) {
                PrivateDBHelper.setEventSID(currentUser, cid, sid);
                stepProgressListener.onStepProgress(cur++, total, null);
                return !superTask.isCancelled();
            }
        });
    }
    
    /**
     * Changed events are queued by server id just like new ones; the response handler later
     * updates rather than inserts them when TaskCache maps that id.
     */
    private void buildRestoreSDiffOperation(EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener, final CommonRestoreRequest restoreRequest) {
        checksumResp.tranverseSDiff("partevent", new EventChecksumResponse.ChecksumVisitor() {
            @Override
            public boolean onVisit(Long cid, Long sid) {
                restoreRequest.addSID(sid);
                stepProgressListener.onStepProgress(cur++, total, null);
                return !superTask.isCancelled();
            }
        });
    }
    
    /**
     * Removes the local event and its stored id pair while the request is still being built,
     * before any server response; the local id comes from the TaskCache mapping.
     */
    private void buildRestoreSDeleteOperation(EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener, final CommonRestoreRequest restoreRequest) {
        checksumResp.tranverseSDelete("partevent", new EventChecksumResponse.ChecksumVisitor() {
            @Override
            public boolean onVisit(Long cid, Long sid) {
                Long localCid = TaskCache.getEventCid(sid);
                dao.deleteEventById(localCid);
                PrivateDBHelper.delEventSID(currentUser, localCid);
                stepProgressListener.onStepProgress(cur++, total, null);
                return !superTask.isCancelled();
            }
        });
    }
    
    /**
     * Queues each server-only event for download; the local id is not used.
     */
    private void buildRestoreSAddOperation(EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener, final CommonRestoreRequest restoreRequest) {
        checksumResp.tranverseSAdd("partevent", new EventChecksumResponse.ChecksumVisitor() {
            @Override
            public boolean onVisit(Long cid, Long sid) {
                restoreRequest.addSID(sid);
                stepProgressListener.onStepProgress(cur++, total, null);
                return !superTask.isCancelled();
            }
        });
    }
}
