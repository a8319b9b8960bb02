/*
 * Applies the server's answers for events that point at an original event. After a backup, it
 * records new server ids, counts updates, and drops the mappings of deleted events. After a
 * restore, it writes each downloaded event to the local calendar and tallies adds and updates.
 * Both handlers use TaskCache, filled by the checksum builder, to map server ids back to local
 * rows. Both visitors keep going only while the task is not cancelled.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.impl;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cache.TaskCache;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.BaseCalendarProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.MainEventBackupResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.MainEventRestoreResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.SubEventBackupResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.SubEventRestoreResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.SyncResponseHandler;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.privatedata.PrivateDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Event;
import com.lenovo.leos.cloud.lcp.sync.modules.common.Task;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo.TaskResult;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

public class SubEventSyncResponseHandler implements SyncResponseHandler {

    private Context context = ContextUtil.getContext();
    private CalendarDao dao;
    private Task superTask;
    private String currentUser;

    public SubEventSyncResponseHandler(Context context, Task superTask) {
        assert context != null;
        this.dao = new CalendarDaoImpl();
        this.superTask = superTask;
        this.currentUser = LsfWrapper.getUserName();
    }

    @Override
    public TaskResult handleBackupResponse(BaseCalendarProtocol resp, StepProgressListener stepProgressListener) throws Exception {
        final TaskResult tr = new TaskResult();

        SubEventBackupResponse eventResponse = (SubEventBackupResponse) resp;
        
        tr.result = eventResponse.getResult();

        if (tr.result == 0) {
            /**
             * 通过校验码比较，找到需要操作的数据
             */
            eventResponse.tranverseResponse(new MainEventBackupResponse.EventBackupVisitor() {
                @Override
                public boolean onVisit(Long cid, Long sid, String op) {
                    // add stores the new server id for the local event so later checksum rounds
                    // can link them, while update changes no mapping.
                    if ("add".equals(op)) {
                        tr.opAdd++;
                        PrivateDBHelper.setEventSID(currentUser, cid, sid);
                    } else if ("update".equals(op)) {
                        tr.opUpdate++;
                    } else {
                        tr.opDelete++;
                        PrivateDBHelper.delEventSID(currentUser, TaskCache.getEventCid(sid));
                    }
                    return !superTask.isCancelled();
                }
            });
        }
        return tr;
    }

    @Override
    public TaskResult handleRestoreResponse(BaseCalendarProtocol resp, StepProgressListener stepProgressListener) throws Exception {
        final TaskResult tr = new TaskResult();
        SubEventRestoreResponse subEventRestoreResponse = (SubEventRestoreResponse) resp;
        tr.result = subEventRestoreResponse.getResult();
        if (tr.result == 0) {
            /**
             * 通过校验码比较，找到需要下载的数据
             */
            subEventRestoreResponse.tranverseResponse(new MainEventRestoreResponse.EventRestoreVisitor() {

                @Override
                public boolean onVisit(Event event) {
                    try {
                        Long c_id = TaskCache.getEventCid((event.getSid()));
                        if (c_id != null && c_id > 0) {// 原来存在的更新操作
                            event.set_id(c_id);
                            dao.updateEvent(event);
                            tr.opUpdate ++;
                        } else {// 原来没有的添加操作
                            c_id = dao.insertEvent(event);
                            // The id pair is stored only when the insert returns a non-negative
                            // id, but opAdd is counted either way.
                            if (c_id >= 0)
                                PrivateDBHelper.setEventSID(currentUser, c_id, event.getSid());
                            tr.opAdd++;
                        }
                    } catch (Exception e) {
                        Log.d("SubEventSyncResponseHandler", String.valueOf(e.getMessage()));
                        tr.result = 2;
                    }
                    return !superTask.isCancelled();
                }
            });
        }
        return tr;
    }
}
