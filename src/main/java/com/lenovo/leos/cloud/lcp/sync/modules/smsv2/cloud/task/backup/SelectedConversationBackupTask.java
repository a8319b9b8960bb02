/*
 * Backs up selected SMS conversations, either passed in or resolved from parameters, defaulting to
 * every conversation from the dao. It merges the ids of excluded messages with those returned by
 * the checksum step. When the checksum reports added or differing data, it uploads the matching
 * messages and records the backed-up set in IncrementalBackupManage. Visitors from the checksum
 * response receive month and phone groups; each group is turned into a thread_id and date filter
 * and the matching messages are traversed into one shared request body. Progress is computed
 * against the message count of all selected conversations.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.backup;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.ChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.SmsBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.Sms;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.SmsConversation;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsVisitor;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedConversationBackupTask extends SmsBackupTaskAdapter {

	/**
	 * Ids of messages the SMS visitor skips. It can start null, and the ids from the checksum
	 * response are appended to it.
	 */
	private List<Integer> excludeIds;

	private List<SmsConversation> conversationList;
	/**
	 * Maps each formatted conversation phone to its thread ids; one phone can map to several
	 * threads. It is filled once in resolveSmsPhone2ThreadIdsMap and read when the visitor builds
	 * thread_id filters.
	 */
	private Map<String, List<Integer>> phone2ThreadIds = new HashMap<String, List<Integer>>();

	public SelectedConversationBackupTask(TaskID taskId) {
		super(taskId);
	}
	public SelectedConversationBackupTask() {
		super(TaskID.BackupTaskID.SMS);
	}

	/**
	 * Values passed here take priority, because resolveSmsData asks the resolver only for fields
	 * that are still null.
	 */
	public SelectedConversationBackupTask(List<SmsConversation> conversationList, List<Integer> excludeIds) {
		this(TaskID.BackupTaskID.SMS);
		this.conversationList = conversationList;
		this.excludeIds = excludeIds;
	}

	@Override
	protected void startTaskWithSmoothProgress() throws BusinessException, IOException {
		start = System.currentTimeMillis();
		resolveSmsData();
		StepProgressListener checksumListener = initStepProgressListener();
		ChecksumResponse smsChecksumResp = startChecksumTask(conversationList, checksumListener, false);
		if(smsChecksumResp.getExcludeIds() != null && smsChecksumResp.getExcludeIds().size()>0){
			if(excludeIds == null){
				excludeIds = new ArrayList<Integer>();
			}
			// addAll writes into the same list object that was given to the constructor or
			// returned by the resolver.
			excludeIds.addAll(smsChecksumResp.getExcludeIds());
		}
		LogUtil.devDebug("IncrementalBackupManage","Get Checksum time:"+(System.currentTimeMillis()-start));
		checkCancelOperation();
		boolean needBackup = startActionTask(smsChecksumResp);
		// The success save runs only after an actual upload; the no-change case is handled inside
		// startActionTask.
		if(result == 0 && needBackup){
			IncrementalBackupManage.getInstance().saveSmsConversationList(conversationList, excludeIds, false);
		}
		IncrementalBackupManage.clear();
		cost = System.currentTimeMillis() - start;
		LogUtil.devDebug("IncrementalBackupManage","Start backup Total time:"+cost);
	}
	private StepProgressListener initStepProgressListener() {
		return new StepProgressListener() {
			@Override
			public boolean onStepProgress(int cur, int total, Bundle params) {
				// Maps the step count to a fraction, for example 30 of 120 gives 0.25. Returning
				// false after cancel tells the caller to stop.
				notifyStepProgress(cur * 1f / total);
				return !isCancelled();
			}
		};
	}
	/**
	 * Conversations come first from the constructor, then from the resolver, and last from all
	 * conversations in the dao. Exclude ids come only from the constructor or resolver and may
	 * remain null.
	 */
	private void resolveSmsData() throws UserCancelException {
		checkCancelOperation();
		if (this.conversationList == null) {
			Object param = getParamList(PROBLEM_GET_SMS_CONVERSATION);
			if (param instanceof List) {
				this.conversationList = (List<SmsConversation>) param;
			}
		}
		
		checkCancelOperation();
		if (this.conversationList == null) {
			this.conversationList = getAllConversation();
		}
		checkCancelOperation();
		if (this.excludeIds == null) {
			Object param = getParamList(PROBLEM_GET_SMS_EXCLUDE_IDS);
			if (param instanceof List) {
				this.excludeIds = (List<Integer>) param;
			}
		}
		resolveSmsPhone2ThreadIdsMap();
	}
	
	private void resolveSmsPhone2ThreadIdsMap() {
		for (SmsConversation convers : conversationList) {
			String conversPhone = SmsUtil.formatPhone(convers.getAddress());
			// Conversations whose address formats to null are left out of the map.
			if (conversPhone != null) {
				List<Integer> threadIds = phone2ThreadIds.get(conversPhone);
				if (threadIds == null) {
					threadIds = new ArrayList<Integer>();
					phone2ThreadIds.put(conversPhone, threadIds);
				}
				threadIds.add(convers.getThreadId());
			}
		}
	}
	private List<SmsConversation> getAllConversation() {
		return dao.queryConversation(-1, 0);
	}

	private boolean startActionTask(ChecksumResponse smsChecksumResp) throws BusinessException, IOException {
		boolean needBackup = true;
		// With no added and no differing data, the task succeeds without uploading and returns
		// false, so the caller skips its own save.
		if (!smsChecksumResp.hasCAdd() && !smsChecksumResp.hasDiff()) {// no add
			result = 0;
			if(!smsChecksumResp.isLocalIncremental){//不是本地增量,需要将本次备份的会话以及排除Id信息进行存储.
				IncrementalBackupManage.getInstance().saveSmsConversationList(conversationList, excludeIds, true);
			}
			needBackup = false;
		} else {
			mockProgress();
			batchUploadSms(smsChecksumResp);
		}
		return needBackup;
	}

	/**
	 * One request body collects messages from the added groups first and then from the differing
	 * groups. singleBackup then sends what is still in the body, and progress is set to complete.
	 */
	private void batchUploadSms(ChecksumResponse smsChecksumResp) throws UserCancelException, IOException {
		checkCancelOperation();
		SmsBackupRequest requestBody = getDefSmsBackupRequest();
		SmsBackupContactVisitor backupContactVisitor = initBackupVisitor(requestBody);
		smsChecksumResp.traverseContactCAdd(backupContactVisitor);
		checkCancelOperation();
		smsChecksumResp.traverseContactDiff(backupContactVisitor);
		checkCancelOperation();
		singleBackup(requestBody);
		notifyProgress(1);
	}
	private SmsBackupContactVisitor initBackupVisitor(SmsBackupRequest requestBody) {
		SmsBackupContactVisitor backupContactVisitor = new SmsBackupContactVisitor();
		String conversWhere = SmsUtil.buildSmsConversWhere(conversationList);
		// Counts every message in the selected conversations, including excluded ones, as the
		// denominator for step progress.
		int allTotal = dao.getSmsSize(conversWhere, null);
		backupContactVisitor.setAllTotal(allTotal);
		backupContactVisitor.setRequestBody(requestBody);
		return backupContactVisitor;
	}

	public class SmsBackupContactVisitor implements ChecksumResponse.Visitor {
		private SmsBackupRequest requestBody;
		private SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
		private int allTotal = 0;
		/**
		 * Running total of messages from earlier onVisit calls. It offsets progress so the
		 * fraction keeps growing across months instead of restarting at each month.
		 */
		private int lastQueryTotal = 0;

		public void setLastQueryTotal(int lastQueryTotal) {
			this.lastQueryTotal = lastQueryTotal;
		}

		@Override
		public void onVisit(final float progress, String month, final String... phoneList) {
			if (isCancelled()) {
				return;
			}
			long start = System.currentTimeMillis();
			Arrays.sort(phoneList);
			String monthDateWhere = buildMonthDateWhere(month);
			String cWhere = buildSmsPhoneWhereByConvers(conversationList, phoneList);
			String where = new StringBuilder(cWhere).append(monthDateWhere).toString();

			int ontimeTotal = dao.getSmsSize(where, null);

			dao.traverseSms(visitor, where, null, null, -1, 0);

			LogUtil.devDebug("IncrementalBackupManage","construct Requestbody cost:"+(System.currentTimeMillis()-start)+" size="+ontimeTotal);
			lastQueryTotal += ontimeTotal;

		}
		/**
		 * Produces a filter such as " thread_id in ( '12','15' ) " for the given phones.
		 */
		private String buildSmsPhoneWhereByConvers(List<SmsConversation> smsConversation, String[] phoneList) {
			if (smsConversation != null || phoneList != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(" thread_id in ( ");
				for (String phone : phoneList) {
					findThreadId(smsConversation, sb, phone);
				}
				// Drops the trailing comma that each appended thread id leaves.
				if (",".equals(sb.substring(sb.length() - 1, sb.length()))) {
					sb = sb.delete(sb.length() - 1, sb.length());
				}
				sb.append(" ) ");
				return sb.toString();
			}
			return " 1=1 ";
		}
		private void findThreadId(List<SmsConversation> smsConversation, StringBuilder sb, String phone) {
			if (smsConversation == null) {
				getThreadIdByPhone(sb, phone);
			} else {
				getThreadIdByConversation(smsConversation, sb, phone);
			}
		}

		/**
		 * Uses the prebuilt map first and queries the dao by phone number only when the map has no
		 * thread for that phone.
		 */
		private void getThreadIdByConversation(List<SmsConversation> smsConversation, StringBuilder sb, String phone) {
			boolean isFindThreadId = false;
			List<Integer> threadIds = phone2ThreadIds.get(phone);
			if (threadIds != null) {
				for (Integer threadId : threadIds) {
					sb.append("'");
					sb.append(threadId);
					sb.append("',");
					isFindThreadId = true;
				}
			}
			if (!isFindThreadId) {
				getThreadIdByPhone(sb, phone);
			}
		}
		
		private void getThreadIdByPhone(StringBuilder sb, String phone) {
			// An empty phone adds nothing to the filter.
			if (!TextUtils.isEmpty(phone)) {
				int threadId = dao.queryThreadIdByPhoneNumber(phone);
				sb.append("'");
				sb.append(threadId);
				sb.append("',");
			}
		}
		/**
		 * Turns a yyyyMM month into the range from the first millisecond of that month up to, but
		 * not including, the first millisecond of the next month, in the device's time zone.
		 */
		private String buildMonthDateWhere(String month) {
			Calendar cal = Calendar.getInstance();
			try {
				cal.setTime(df.parse(month));
			} catch (ParseException e) {
				Log.w("SmsTaskAdapter", e);
			}
			// 构造where条件
			String beginTime = String.valueOf(cal.getTimeInMillis());
			cal.add(Calendar.MONTH, 1);
			String endTime = String.valueOf(cal.getTimeInMillis());
			return " and date>=" + beginTime + " and date<" + endTime;
		}
		private SmsVisitor visitor = new SmsVisitor() {
			@Override
			public boolean onVisit(final Sms sms, final int cur, int total, int offset) throws IOException {
				// Excluded messages return true before progress is updated and are not added to
				// the body.
				if (excludeIds != null) {
					if (excludeIds.contains(sms.getId())) {
						return true;
					}
				}
				// For example, with allTotal 200, lastQueryTotal 50, cur 10 and offset 0, realCur
				// is 60 and the reported fraction is 0.3.
				int realCur = cur + offset + lastQueryTotal;
				notifyStepProgress(realCur * 1f / allTotal);
				String phoneNum = SmsUtil.formatPhone((sms.getAddress() == null) ? "" : sms.getAddress());
				// 如果短信的电话为空则直接过滤
				if (!TextUtils.isEmpty(phoneNum)) {
					requestBody.addSms(sms);
				}
				// 达到上传条件，则进行上传
				return batchUploadSms(requestBody) && !isCancelled();
			}
		};
		public void setRequestBody(SmsBackupRequest requestBody) {
			this.requestBody = requestBody;
		}
		public void setAllTotal(int allTotal) {
			this.allTotal = allTotal;
		}
	}
}
