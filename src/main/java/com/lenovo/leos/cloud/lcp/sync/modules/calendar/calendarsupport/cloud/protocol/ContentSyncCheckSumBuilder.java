/*
 * Builds the checksum request for the reminders and birthdays stored on the device, removing local
 * duplicates on the way. Both lists are loaded from the DAOs and cleaned by
 * CalendarIndenticalCleaner, which deletes duplicate rows and fills the CRC maps in
 * CalendarSupportTaskCache. The lists are then walked, adding one item for each record that has a
 * server sid. Records without a sid go into the task cache as client additions instead. Progress
 * is reported per record through a counter shared by both walks, so total and cur are reset before
 * either walk starts.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.CalendarSupportTaskCache;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.BirthDayDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.BirthDayDaoImp;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.LeReminderDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.LeReminderDaoImp;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.BirthDay;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.LeReminder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ContentSyncCheckSumBuilder implements BaseSyncCheckSumBuilder{

    private LeReminderDao leReminderDao=new LeReminderDaoImp();
    private BirthDayDao birthDayDao=new BirthDayDaoImp();
    /**
     * total is the sum of both cleaned list sizes, and cur is the running index passed to the
     * listener; both are instance state shared by the two walks.
     */
    private int total,cur;
	@Override
	public ContentCheckSumRequest buildChecksumRequest(StepProgressListener stepProgressListener)
			throws JSONException {
		ContentCheckSumRequest checkSumRequest=new ContentCheckSumRequest();
		// Creates the data array up front, so the request carries an empty array even when no item
		// is added.
		checkSumRequest.getDataRoot();
		List<LeReminder> leReminders=leReminderDao.queryAllLeReminders();
		List<BirthDay> birthDays=birthDayDao.queryAllBirthDays();
		// Cleaning deletes duplicate rows from local storage before any checksum is built;
		// birthdays are cleaned first, although reminders are added to the request first.
		birthDays=getCleanBirthDays(birthDays);
		leReminders=getCleanLeReminders(leReminders);
		// Counted after cleaning, so removed duplicates are not part of the progress total.
		total=leReminders.size()+birthDays.size();
		cur=0;
		buildLereminderCheckSum(stepProgressListener,checkSumRequest,leReminders);
		buildBirthdayChecksum(stepProgressListener,checkSumRequest,birthDays);
		return checkSumRequest;
	}

	private void buildBirthdayChecksum(StepProgressListener stepProgressListener,
			ContentCheckSumRequest checkSumRequest,
			List<BirthDay> birthDays) throws JSONException {
		if(birthDays==null||birthDays.size()<=0){//保证存在一个空的data节点
			checkSumRequest.getDataRoot();
		}else{
			for(BirthDay birthDay:birthDays){
				// Progress advances for every birthday, including deleted ones skipped below, so
				// cur ends equal to total.
				stepProgressListener.onStepProgress(cur++, total, null);
				if(birthDay.getIsDeleted()>0){//已经删除的跳过
					continue;
				}
				Long sid=birthDay.getSid();
				// A birthday with a sid of null or 0 is queued as a client addition, keyed by its
				// local id and the birthday type, and no checksum item is sent for it.
				if(sid==null||sid==0){//不在服务器端的直接加到缓存里面
					CalendarSupportTaskCache.CidType cidType=new CalendarSupportTaskCache.CidType(birthDay.getId(),CalendarSupportTaskCache.CidType.CONTENT_TYPE_BIRTHDAY);
					CalendarSupportTaskCache.putClientAdd(cidType, birthDay);
					continue;
				}
				// Birthdays report their net last-modify time, whereas reminders report
				// getLastModifyTime.
				checkSumRequest.addItem(sid, birthDay.getNetLastModifyTime());
			}
		}
	}

	private void buildLereminderCheckSum(StepProgressListener stepProgressListener,
			ContentCheckSumRequest checkSumRequest, List<LeReminder> leReminders) throws JSONException {
		if(leReminders==null||leReminders.size()<=0){//保证存在一个空的data节点
			checkSumRequest.getDataRoot();
		}else{
			for(LeReminder leReminder:leReminders){
				stepProgressListener.onStepProgress(cur++, total, null);
				Long sid=leReminder.getSid();
				// Reminders have no deleted-flag check here, so every reminder with a nonzero sid
				// is sent.
				if(sid==null||sid==0){//不在服务器端的直接加到缓存里面
					CalendarSupportTaskCache.CidType cidType=new CalendarSupportTaskCache.CidType(leReminder.getId(),CalendarSupportTaskCache.CidType.CONTENT_TYPE_REMINDER);
					CalendarSupportTaskCache.putClientAdd(cidType, leReminder);
					continue;
				}
				checkSumRequest.addItem(sid, leReminder.getLastModifyTime());
			}
		}
	}

	private List<BirthDay> getCleanBirthDays(List<BirthDay> data) {
		// The callbacks group birthdays by main-field checksum, delete extras through birthDayDao,
		// and map each checksum to the kept birthday's local id in Crc2BirthDayCid.
		CalendarIndenticalCleaner<BirthDay> cleaner=new CalendarIndenticalCleaner<BirthDay>(new CalendarIndenticalCleaner.DeleteMethod<BirthDay>(){

			@Override
			public String makeChecksum(
					BirthDay t) {
				return t.getMainFieldChecksum();
			}

			@Override
			public long getSid(
					BirthDay t) {
				return t.getSid();
			}

			@Override
			public void delete(
					List<BirthDay> delData) {
				birthDayDao.batchDeleteBirthDays(delData);
			}

			@Override
			public void putToCrcCache(
					String crc,
					BirthDay t) {
				CalendarSupportTaskCache.Crc2BirthDayCid.put(crc, t.getId());
			}
			
		});
		return cleaner.getCleanData(data);
	}

	private List<LeReminder> getCleanLeReminders(List<LeReminder> data) {
		// Same cleaning as for birthdays, using leReminderDao and Crc2LeReminderCid.
		CalendarIndenticalCleaner<LeReminder> cleaner=new CalendarIndenticalCleaner<LeReminder>(new CalendarIndenticalCleaner.DeleteMethod<LeReminder>(){

			@Override
			public String makeChecksum(
					LeReminder t) {
				return t.getMainFieldChecksum();
			}

			@Override
			public long getSid(
					LeReminder t) {
				return t.getSid();
			}

			@Override
			public void delete(
					List<LeReminder> delData) {
				leReminderDao.batchDeleteLeReminders(delData);
			}

			@Override
			public void putToCrcCache(
					String crc,
					LeReminder t) {
				CalendarSupportTaskCache.Crc2LeReminderCid.put(crc, t.getId());
			}
			
		});
		return cleaner.getCleanData(data);
	}

	static class CalendarIndenticalCleaner<T>{
		
		/**algorithm
		 * 1 按checksum把sourceData分组为Map<crc,List<T>>
		 * 2 对每个分组
		 * 		只有一项时直接保留，并放入crc缓存
		 * 		多项时保留有sid的那一项（没有则保留第一项），删除其余的
		 */
		private DeleteMethod<T> method;
		
		public CalendarIndenticalCleaner(DeleteMethod<T> m){
			this.method=m;
		}
		
		/**
		 * Returns one survivor per checksum group, in HashMap order rather than input order.
		 * Example: reminders A (sid 0), B (sid 5) and C (sid 0) share a checksum; B is kept and
		 * cached under that checksum, and A and C are passed to delete together. A null or empty
		 * input gives an empty list and deletes nothing.
		 */
		public List<T> getCleanData(List<T> sourceData){
			List<T> cleanData;
			if (method == null||sourceData==null) {
				cleanData = new ArrayList<T>();
			} else {
				Map<String,List<T>> checksum2Group = new HashMap<String, List<T>>();// 本地crc分组
				for (T cal : sourceData) {// 初步按照crc分组
					String itemChk=method.makeChecksum(cal);
					// A record with a null checksum is dropped from the result but is neither
					// deleted nor cached.
					if(itemChk==null){
						continue;
					}
					List<T> group = checksum2Group.get(itemChk);
					if (group == null) {
						group = new ArrayList<T>();
						checksum2Group.put(itemChk, group);
					}
					group.add(cal);
				}
				cleanData = new ArrayList<T>();
				List<T> willDeleteCids = new ArrayList<T>();// 待删除数据
				T theFindOne;
				Set<Map.Entry<String,List<T>>> entris=checksum2Group.entrySet();
				for (Map.Entry<String,List<T>> entry : entris) {
					List<T> group = entry.getValue();
					if (group.size() == 1) {//当分组只有一个的时候，可以重用
						cleanData.add(group.get(0));
						method.putToCrcCache(entry.getKey(), group.get(0));
					} else {// 多了，重复利用了
						// The copy, minus the survivor, becomes this group's share of the records
						// to delete.
						List<T> tmp = new ArrayList<T>(group);
						theFindOne=null;
						for (T tocheck : group) {
							// Only a positive sid counts, so a group whose sids are all 0 falls
							// back to its first record.
							if (method.getSid(tocheck) > 0) {
								theFindOne = tocheck;// 直接挑选有sid的
								break;
							}
						}
						if (theFindOne==null) {// 如果没有sid，那么就选第一个吧
							theFindOne=group.get(0);
						}
						// remove uses equals, so it drops the first element equal to the survivor.
						tmp.remove(theFindOne);
						willDeleteCids.addAll(tmp);
						cleanData.add(theFindOne);
						method.putToCrcCache(entry.getKey(), theFindOne);
					}
				}
				// Duplicates from every group go to the DAO in a single batch call, after every
				// survivor has been cached.
				if (!willDeleteCids.isEmpty()) {
					method.delete(willDeleteCids);
				}
			}
			return cleanData;
		}
		
		/**
		 * Per-type callbacks: a checksum for grouping, a sid for choosing the survivor, batch
		 * deletion of duplicates, and caching the survivor under its checksum.
		 */
		static interface DeleteMethod<T>{
			String makeChecksum(T t);
			long getSid(T t);
			void delete(List<T> delData);
			void putToCrcCache(String crc,T t);
		}
	}

}
