/*
 * Turns a checksum comparison for the "event" category into a sync request: for backup, a
 * MainEventBackupRequest listing local events to add, modify and delete on the server; for
 * restore, a CommonRestoreRequest listing server ids to fetch. Each build method reloads the local
 * events through the DAO, resets the shared progress counters, then walks the checksum groups in a
 * fixed order with visitor callbacks. Every visitor reports one progress step through the shared
 * cur and total fields and returns false once the task is cancelled. Some visitors also change
 * local state directly while the request is being built: dup pairs store local-to-server id
 * mappings, and server deletions remove local events.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.impl;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cache.TaskCache;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.BaseCalendarProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.CommonRestoreRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.MainEventBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.SyncRequestBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.privatedata.PrivateDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Event;
import com.lenovo.leos.cloud.lcp.sync.modules.common.Task;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * 具体构造 Main Event同步请求的Builder
 *
 */
public class MainEventSyncRequestBuilder implements SyncRequestBuilder {
	private CalendarDao dao;
	private Context context = ContextUtil.getContext();
	/**
	 * Snapshot of local events, reloaded at the start of each build call and scanned linearly by
	 * getEventById.
	 */
	private List<Event> events;
	private Task superTask;
    /**
     * Progress counters shared by all visitors of the current build; total is the sum of the group
     * sizes and cur is post-incremented, so the first step reports 0 of total.
     */
    private int total;
    private int cur;
    /**
     * User name read once at construction; every PrivateDBHelper mapping write and delete in this
     * builder is keyed by it.
     */
    private String currentUser;

    public MainEventSyncRequestBuilder(Context context, Task task) {
        assert(context != null);
        dao = new CalendarDaoImpl();
        this.superTask = task;
        currentUser = LsfWrapper.getUserName();
    }

    /**
     * Linear search of the cached events for a matching local _id; returns null for a null id or
     * no match, and needs events to have been loaded by a build method first or the iterator call
     * fails on a null list.
     */
    private Event getEventById(Long eid) {
		if (eid != null) {
			Iterator<Event> iterator = events.iterator();
			while (iterator.hasNext()) {
				Event e = iterator.next();
				if(eid.equals(e.get_id())) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public BaseCalendarProtocol buildBackupRequest(
			final EventChecksumResponse checksumResp,
			final StepProgressListener stepProgressListener) throws Exception {
		final MainEventBackupRequest backupRequest = new MainEventBackupRequest();
        int cAddSize = checksumResp.getCAddSize("event");
        int dupSize = checksumResp.getDupSize("event");
        int cDiffSize = checksumResp.getCDiffSize("event");
        int cDelSize = checksumResp.getCDeleteSize("event");

        // Example: 3 adds, 1 delete, 2 diffs and 4 dups give total 10, and cur runs from 0 to 9 if
        // every group is walked to the end.
        total = cAddSize + cDelSize + cDiffSize + dupSize;
        cur = 0;

		// Reloaded here so lookups see the database as it is now, not as it was for an earlier
		// build.
		events = dao.queryEvents();

        // Groups are walked add, dup, diff, delete; cur keeps increasing across all four, so
        // progress never restarts between groups.
        buildBackupCAddOperation(checksumResp, stepProgressListener, backupRequest);
        buildBackupDupOperation(checksumResp, stepProgressListener);
        buildBackupCDiffOperation(checksumResp, stepProgressListener, backupRequest);
        buildBackupCDeleteOperation(checksumResp, stepProgressListener, backupRequest);
		return backupRequest;
	}

    private void buildBackupCAddOperation(final EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener, final MainEventBackupRequest backupRequest) {
        checksumResp.tranverseCAdd("event", new EventChecksumResponse.ChecksumVisitor(){
            @Override
            public boolean onVisit(Long eid, Long sid) {
                // The add group's first id is a local event id; an id missing from the snapshot is
                // skipped but still counted as a progress step.
                Event event =
                        getEventById(eid);
                if (event != null) {
                    try {
                        backupRequest.addEvent(event);
                    } catch (JSONException e) {
                        // A JSON error drops only this event from the request; the step still
                        // counts.
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                stepProgressListener.onStepProgress(cur++, total, null);
                return !superTask.isCancelled();
            }
        });
    }

    /**
     * Dup pairs already match on both sides, so nothing goes into the request; only the
     * local-to-server mapping is stored.
     */
    private void buildBackupDupOperation(final EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener) {
        checksumResp.tranverseDup("event", new EventChecksumResponse.ChecksumVisitor(){
            @Override
            public boolean onVisit(Long cid, Long sid) {
                PrivateDBHelper.setEventSID(currentUser, cid, sid);
                stepProgressListener.onStepProgress(cur++, total, null);
                return !superTask.isCancelled();
            }
        });
    }

    private void buildBackupCDiffOperation(final EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener, final MainEventBackupRequest backupRequest) {
        checksumResp.tranverseCDiff("event", new EventChecksumResponse.ChecksumVisitor(){
            @Override
            public boolean onVisit(Long cid, Long sid) {
                // The local event is found from the server id via TaskCache rather than from cid;
                // when no cached event matches, nothing is added but the step still counts.
                Event event = getEventById(TaskCache.getEventCid(sid));
                if (event != null) {
                    try {
                        backupRequest.modifyEvent(sid, event);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                stepProgressListener.onStepProgress(cur++, total, null);
                return !superTask.isCancelled();
            }
        });
    }

    private void buildBackupCDeleteOperation(final EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener, final MainEventBackupRequest backupRequest) {
        checksumResp.tranverseCDelete("event", new EventChecksumResponse.ChecksumVisitor(){
            @Override
            public boolean onVisit(Long cid, Long sid) {
                try {
                    // A deletion needs only the server id; any exception is logged and the step
                    // still counts.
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
	public BaseCalendarProtocol buildRestoreRequest(
			final EventChecksumResponse checksumResp,
			final StepProgressListener stepProgressListener) throws Exception {
		final CommonRestoreRequest restoreRequest = new CommonRestoreRequest();
        int dupSize = checksumResp.getDupSize("event");
        int sDiffSize = checksumResp.getSDiffSize("event");
        int sDelSize = checksumResp.getSDeleteSize("event");
        int sAddSize = checksumResp.getSAddSize("event");

        // Same counting scheme as backup, over the dup and server-side diff, delete and add
        // groups.
        total = dupSize + sDiffSize + sDelSize + sAddSize;
        cur = 0;

		events = dao.queryEvents();

        // Dup mappings are stored first, server diffs and adds both become sids to fetch, and
        // server deletions are applied to the local calendar right away instead of going into the
        // request.
        buildRestoreDupOperation(checksumResp, stepProgressListener);
        buildRestoreDiffOperation(checksumResp, stepProgressListener, restoreRequest);
        buildRestoreSDeleteOperation(checksumResp, stepProgressListener);
        buildRestoreSAddOperation(checksumResp, stepProgressListener, restoreRequest);
		return restoreRequest;
	}

    private void buildRestoreDupOperation(final EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener) {
        checksumResp.tranverseDup("event", new EventChecksumResponse.ChecksumVisitor(){
            @Override
            public boolean onVisit(Long cid, Long sid) {
                PrivateDBHelper.setEventSID(currentUser, cid, sid);
                stepProgressListener.onStepProgress(cur++, total, null);
                return !superTask.isCancelled();
            }
        });
    }

    private void buildRestoreDiffOperation(final EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener, final CommonRestoreRequest restoreRequest) {
        checksumResp.tranverseSDiff("event", new EventChecksumResponse.ChecksumVisitor(){
            @Override
            public boolean onVisit(Long cid, Long sid) {
                // A changed server event is fetched whole by sid; MainEventSyncResponseHandler
                // then updates the local row because its sid already maps to a local id.
                restoreRequest.addSID(sid);
                stepProgressListener.onStepProgress(cur++, total, null);
                return !superTask.isCancelled();
            }
        });
    }

    private void buildRestoreSDeleteOperation(final EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener) {
        checksumResp.tranverseSDelete("event", new EventChecksumResponse.ChecksumVisitor(){
            @Override
            public boolean onVisit(Long cid, Long sid) {
                // Resolves the local id from the sid, deletes that local event, then removes its
                // mapping, all before the request is sent.
                Long localCid = TaskCache.getEventCid(sid);
                dao.deleteEventById(localCid);
                PrivateDBHelper.delEventSID(currentUser, localCid);
                stepProgressListener.onStepProgress(cur++, total, null);
                return !superTask.isCancelled();
            }
        });
    }

    private void buildRestoreSAddOperation(final EventChecksumResponse checksumResp, final StepProgressListener stepProgressListener, final CommonRestoreRequest restoreRequest) {
        checksumResp.tranverseSAdd("event", new EventChecksumResponse.ChecksumVisitor(){
            @Override
            public boolean onVisit(Long cid, Long sid) {
                // New server events are fetched the same way as changed ones; the response handler
                // inserts them since no local id is mapped yet.
                restoreRequest.addSID(sid);
                stepProgressListener.onStepProgress(cur++, total, null);
                return !superTask.isCancelled();
            }
        });
    }

}
