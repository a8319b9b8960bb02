package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.privatedata;

import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.SyncMetadata;

import java.util.HashMap;
import java.util.Map;

/**
 * One user's links of local reminders, birthdays and to-dos to their server ids, held in memory
 * while a sync runs, with the changes still to be written.
 */
public class CalendarSupportDatabase {

	/**
	 * Local id to server id, looked up either way.
	 */
	public static class Cid2Sid {
		private final Map<Long, Long> sids = new HashMap<Long, Long>();
		private final Map<Long, Long> cids = new HashMap<Long, Long>();

		public Long getValue(Long cid) {
			return sids.get(cid);
		}

		public Long getKey(Long sid) {
			return cids.get(sid);
		}

		public void put(Long cid, Long sid) {
			removeByKey(cid);
			Long oldCid = cids.remove(sid);
			if (oldCid != null) {
				sids.remove(oldCid);
			}
			sids.put(cid, sid);
			cids.put(sid, cid);
		}

		public void removeByKey(Long cid) {
			Long sid = sids.remove(cid);
			if (sid != null) {
				cids.remove(sid);
			}
		}
	}

	public String currentUser;
	public Cid2Sid ReminderCid2Sid = new Cid2Sid();
	public Cid2Sid BirthDayCid2Sid = new Cid2Sid();
	public Cid2Sid ScheduleCid2Sid = new Cid2Sid();
	public Map<Long, SyncMetadata> Sid2Metas = new HashMap<Long, SyncMetadata>();
	public Map<Long, SyncMetadata> Sid2AddOrUpdateMetas = new HashMap<Long, SyncMetadata>();
	public Map<Long, SyncMetadata> Sid2DeleteMetas = new HashMap<Long, SyncMetadata>();

	public CalendarSupportDatabase(String currentUser) {
		this.currentUser = currentUser;
	}
}
