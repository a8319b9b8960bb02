/*
 * Applies the server's reply to a calendar event sync to the local calendar and to the per-user id
 * mapping, counting adds, updates and deletes in a TaskResult. Both handlers copy the reply's
 * result code and walk the reply only when that code is 0; otherwise the TaskResult carries just
 * the code. Backup replies adjust the mapping per reported operation, while restore replies write
 * each returned event into the calendar through the DAO. Each visitor returns false once the
 * shared task is cancelled.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.impl;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cache.TaskCache;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.BaseCalendarProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.MainEventBackupResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.MainEventRestoreResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.SyncResponseHandler;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.privatedata.PrivateDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Event;
import com.lenovo.leos.cloud.lcp.sync.modules.common.Task;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo.TaskResult;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

/**
 * 具体处理 Main Event同步响应的Handler
 *
 */
public class MainEventSyncResponseHandler implements SyncResponseHandler {
	private static final String TAG = "LcpCalendarTask";
	private CalendarDao dao;
	private Context context = ContextUtil.getContext();
	private Task superTask;
    /**
     * User name read once at construction; all mapping writes and deletes below are keyed by it.
     */
    private String currentUser;

	public MainEventSyncResponseHandler(Context context, Task task) {
		assert(context != null);
		dao = new CalendarDaoImpl();
		this.superTask = task;
        currentUser = LsfWrapper.getUserName();
    }

	@Override
	public TaskResult handleBackupResponse(BaseCalendarProtocol response, final StepProgressListener progressListener) throws Exception {
		final TaskResult tr = new TaskResult();
		// The response must be a MainEventBackupResponse; any other type throws
		// ClassCastException.
		MainEventBackupResponse eventResponse = (MainEventBackupResponse) response;
		tr.result = eventResponse.getResult();
		if (tr.result == 0) {
			eventResponse.tranverseResponse(new MainEventBackupResponse.EventBackupVisitor() {
				@Override
				public boolean onVisit(Long cid, Long sid, String op) {
                    // "add" stores the new server id for the local cid, "update" is only counted,
                    // and any other op string, null included, is treated as a delete that removes
                    // the mapping for the local id TaskCache gives for the sid.
                    if("add".equals(op)){
                        tr.opAdd++;
                        PrivateDBHelper.setEventSID(currentUser, cid, sid);
                        LogUtil.devDebug(TAG, "新增本地和云端的对应关系：cid=" + cid + "-sid=" + sid);
                    }else if("update".equals(op)){
                        tr.opUpdate++;
                        LogUtil.devDebug(TAG, "更新本地 :cid="+cid);
                    }else {
                        tr.opDelete++;
                        PrivateDBHelper.delEventSID(currentUser, TaskCache.getEventCid(sid));
                        LogUtil.devDebug(TAG, "删除本地Event :cid="+cid);
                    }
					return !superTask.isCancelled();
				}
			});
		}
		return tr;
	}

	@Override
	public TaskResult handleRestoreResponse(BaseCalendarProtocol response, final StepProgressListener progressListener) throws Exception {
		final TaskResult tr = new TaskResult();
		MainEventRestoreResponse mainEventResponse = (MainEventRestoreResponse) response;
		tr.result = mainEventResponse.getResult();
		if (tr.result == 0) {
			// The DAO is passed in so the reply can build Event objects before each is handed to
			// the visitor.
			mainEventResponse.tranverseResponse(dao, new MainEventRestoreResponse.EventRestoreVisitor() {
				@Override
				public boolean onVisit(Event event) {
					try {
						// An event whose sid already maps to a positive local id overwrites that
						// row; a null or non-positive id means the event is inserted as new.
						Long cid = TaskCache.getEventCid(event.getSid());
						if (cid != null && cid > 0) {
							event.set_id(cid);
							dao.updateEvent(event);
							tr.opUpdate++;
                            LogUtil.devDebug(TAG, "更新本地 :cid="+cid);
						} else {
							Long newCid = dao.insertEvent(event);
							// The mapping is stored only when the insert returns a non-negative
							// id, but opAdd is counted either way.
							if(newCid >= 0) {
                                PrivateDBHelper.setEventSID(currentUser, newCid, event.getSid());
							}
							LogUtil.devDebug(TAG, "新增日程项 cid："+cid+"-sid:"+event.getSid());
							tr.opAdd++;
						}
					}catch(Exception e){
                        LogUtil.e(e);
						// A failure on one event sets the whole result to 2, yet traversal goes on
						// with the next event unless the task is cancelled.
						tr.result = 2;
					}
					return !superTask.isCancelled();
				}
			});
		}
		return tr;
	}

}
