/*
 * Turns a checksum comparison result into one ContentSyncRequest in three passes: server-changed
 * ids, then client-changed ids, then locally added items from the task cache. For each sid it
 * looks up the current user's sync metadata, loads the local row by type code (1 reminder, 2
 * birthday, 3 schedule), and decides whether to upload it, delete it on the cloud, or fetch it.
 * Each visitor returns whether the task is still running. Side effects include deleting stale
 * metadata and local sid links, queuing changed CRC values in
 * CalendarSupportTaskCache.UpdateEx3List, and clearing the add cache.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.CalendarSupportTaskCache;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.BirthDayDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.BirthDayDaoImp;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.LeReminderDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.LeReminderDaoImp;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.ScheduleDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.ScheduleDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.privatedata.CalendarSupportDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.BirthDay;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.LeReminder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.SyncMetadata;
import com.lenovo.leos.cloud.lcp.sync.modules.common.Task;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.util.StringUtils;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.Map;

import org.json.JSONException;

/**
 * 构建日历同步请求实现类
 * */
public class ContentSyncRequestBuilder implements BaseSyncRequestBuilder {
	private static final String TAG = "LcpCalendarTask";
	private Context context = ContextUtil.getContext();
	private String currentUser;
	private Task superTask;
	private LeReminderDao leReminderDao;
	private BirthDayDao birthDayDao;
	private ScheduleDao scheduleDao;

	public ContentSyncRequestBuilder(Task superTask) {
		assert context != null;
		this.superTask = superTask;
		// The user name is read once here; every metadata lookup and delete in this builder uses
		// it.
		this.currentUser = LsfWrapper.getUserName();
		this.leReminderDao = new LeReminderDaoImp();
		this.birthDayDao = new BirthDayDaoImp();
		this.scheduleDao = new ScheduleDaoImpl();
	}

	/**
	 * Server changes go first, so sids whose local row has vanished become "d" records or get
	 * entries before client updates ("u") and new local items ("c") are appended to the same
	 * request.
	 */
	@Override
	public BaseCalendarSupportProtocol buildModifyRequest(
			ContentCheckSumResponse contentCheckSumResponse,
			final StepProgressListener stepProgressListener) {
		final ContentSyncRequest contentModifyRequest = new ContentSyncRequest(currentUser);
		buildServerModify(contentCheckSumResponse, contentModifyRequest,
				stepProgressListener);
		buildClientModify(contentCheckSumResponse, contentModifyRequest,
				stepProgressListener);
		buildClientAdd(contentModifyRequest, stepProgressListener);
		return contentModifyRequest;
	}

	// 本地add---如果云端不存在就add到云端
	private void buildClientAdd(final ContentSyncRequest contentModifyRequest,
			final StepProgressListener stepProgressListener) {
		// Each cache key pairs a cid with a content type. A type matching none of the three
		// constants leaves leType null; addBackupData then serialises no entity and writes no type
		// key.
		Map<CalendarSupportTaskCache.CidType, Object> addCache = CalendarSupportTaskCache.getClientAddCache();
		for (Map.Entry<CalendarSupportTaskCache.CidType, Object> entry : addCache.entrySet()) {
			CalendarSupportTaskCache.CidType key = entry.getKey();
			Object obj = entry.getValue();
			Long cid = key.getCid();
			int type = key.getType();
			String leType = null;
			if (type == CalendarSupportTaskCache.CidType.CONTENT_TYPE_REMINDER) {
				leType = "reminder";
			} else if (type == CalendarSupportTaskCache.CidType.CONTENT_TYPE_BIRTHDAY) {
				leType = "birthday";
			} else if (type == CalendarSupportTaskCache.CidType.CONTENT_TYPE_SCHEDULE) {
				leType = "schedule";
			}
			try {
				Log.d(TAG, "云端不存在数据[cid="
						+ cid + ", type=" + type
						+ "]，准备备份到云端");
				// A create has no server id yet, so only cid is sent; if cid were null the record
				// would be dropped.
				contentModifyRequest.addBackupData(leType, "c", null, cid, obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The cache is cleared after the loop even when an entry threw, so each cached add is
		// offered to one request only.
		CalendarSupportTaskCache.clearAddCache();
	}

	//本地修改了同步到云端
	private void buildClientModify(ContentCheckSumResponse contentCheckSumResponse,
			final ContentSyncRequest contentModifyRequest,
			final StepProgressListener stepProgressListener) {
		contentCheckSumResponse.tranverseClientModify(new ContentCheckSumResponse.ContentCheckSumVisitor() {
            @Override
            public boolean onVisit(Long sid) {
                // A sid with no local metadata is skipped here.
                SyncMetadata sync = CalendarSupportDBHelper.getSyncMetadataBySid(currentUser, sid);
                if (sync == null) {
                    return !superTask.isCancelled();
                }
                int type = sync.getType();
                Long cid = sync.getCid();
                String leType = null;
                Object obj = null;
                if (type == 1) {
                    obj = leReminderDao.queryLeReminderById(cid);
                    leType = "reminder";
                } else if (type == 2) {
                    obj = birthDayDao.queryBirthDayById(cid);
                    leType = "birthday";
                } else if (type == 3) {
                    obj = scheduleDao.queryScheduleById(cid);
                    leType = "schedule";
                }
                try {
                    // The metadata points to a local row that no longer exists, so the metadata
                    // row is deleted instead of uploading anything.
                    if (obj == null) {
                        Log.d(TAG, "发现一个数据库里面存在相同sid不同cid数据:" + sync.toString());
                        CalendarSupportDBHelper.deleteSyncMetadata(sync);
                    } else {
                        if (checkLocalChanged(type, obj, sync)) {
                            Log.d(TAG, "数据[sid=" + sid + ", cid="
                                    + cid + ", type=" + type
                                    + "]本地较新，准备备份到云端");
                            // Updates identify the record by sid alone; cid is passed as null.
                            contentModifyRequest.addBackupData(leType, "u", sid, null, obj);
                        } else {
                            Log.d(TAG, "数据[sid=" + sid + ", cid="
                                    + cid + ", type=" + type
                                    + "]本地没有更新，不备份到云端");
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                return !superTask.isCancelled();
            }
        });
	}

	/**
	 * Starts as changed. Only reminders and birthdays supply a CRC here, so schedules, blank CRCs
	 * and builds without the ex column always count as changed. Example: stored ex3 "A" and new
	 * CRC "A" returns false; a new CRC "B" sets ex3 to "B", queues the metadata in UpdateEx3List
	 * and returns true.
	 */
	private boolean checkLocalChanged(int type, Object obj, SyncMetadata sync) {
		boolean localChanged = true; // 本地change了
		if (SyncMetadata.HasExColumn) {
			String newCrc = null;
			if (type == 1) {
				LeReminder le = (LeReminder) obj;
				newCrc = le.getContentCrcValue();
			} else if (type == 2) {
				BirthDay b = (BirthDay) obj;
				newCrc = b.getContentCrcValue();
			}
			if (StringUtils.isNotBlank(newCrc)) {
				if (newCrc.equals(sync.getEx3())) {
					localChanged = false;
				} else {
					sync.setEx3(newCrc);
					CalendarSupportTaskCache.UpdateEx3List.add(sync);
				}
			}
		}
		return localChanged;
	}

	private void buildServerModify(ContentCheckSumResponse contentCheckSumResponse,
			final ContentSyncRequest contentModifyRequest,
			final StepProgressListener stepProgressListener) { 
		contentCheckSumResponse.tranverseServerModify(new ContentCheckSumResponse.ContentCheckSumVisitor() {
					@Override
					public boolean onVisit(Long sid) {
						try {
							addRequest(contentModifyRequest, sid);
						} catch (Exception e) {
							LogUtil.e(e);
						}
						return !superTask.isCancelled();
					}

					private void addRequest(
							ContentSyncRequest contentModifyRequest, Long sid)
							throws JSONException {
						// No metadata means the record is new to this device, so its content is
						// requested.
						SyncMetadata sync = CalendarSupportDBHelper
								.getSyncMetadataBySid(currentUser, sid);
						if (sync == null) {
							contentModifyRequest.addGetData(sid);
							return;
						}
						int type = sync.getType();
						Long cid = sync.getCid();
						Object obj = null;
						String leType = null;
						// A null cid means metadata exists without a bound local row, so the code
						// falls through to a fetch.
						if (cid != null) { // cid ! = null =》就是本地数据库有数据
							if (type == 1) {
								obj = leReminderDao.queryLeReminderById(cid);
								leType = "reminder";
							} else if (type == 2) {
								obj = birthDayDao.queryBirthDayById(cid);
								leType = "birthday";
							} else if (type == 3) {
								obj = scheduleDao.queryScheduleById(cid);
								leType = "schedule";
							}
							// The bound local row is gone, so the cloud copy is deleted by sid and
							// the local sid link is removed; returning here keeps the sid out of
							// the get list.
							if (obj == null) {
								// 本地没有数据，通知后台删除
								LogUtil.d(TAG, "数据[sid=" + sid + ", cid=" + cid
										+ ", type=" + type + "]在本地已被删除，"
										+ "准备删除云端");
								contentModifyRequest.addBackupData(leType,
										"d", sid, null, null);
								deleteDBRelation(type, cid);
								return;
							}
						}
						// The local row still exists, so the server version is fetched; this pass
						// never uploads the local copy.
						contentModifyRequest.addGetData(sid);
					}

					private void deleteDBRelation(int type, Long cid) {
						if (type == 1) {
							CalendarSupportDBHelper.delLeReminderSID(currentUser,
									cid);
						} else if (type == 2) {
							CalendarSupportDBHelper.delBirthdaySID(currentUser, cid);
						} else if (type == 3) {
							CalendarSupportDBHelper.delScheduleSID(currentUser, cid);
						}
					}
				});
	}
}
