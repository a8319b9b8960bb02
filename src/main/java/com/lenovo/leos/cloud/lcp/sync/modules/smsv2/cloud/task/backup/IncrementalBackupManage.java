package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.backup;

import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.SmsDaoV2;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.SmsDaoV2Impl;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.SmsStateDao;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.SmsStateDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.Sms;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.SmsConversation;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.SmsStateModel;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Remembers which messages were backed up, with their lock flag, so that a later backup sends only
 * new or changed ones. The state belongs to one user: another user's sign-in drops it.
 */
public class IncrementalBackupManage {
	private static final String KEY_STATE_USER = "SMS_BACKUP_STATE_USER";
	private static IncrementalBackupManage instance;

	private SmsStateDao stateDao = new SmsStateDaoImpl();
	private HashMap<String, Integer> backedUpSmsUids;

	public static synchronized IncrementalBackupManage getInstance() {
		if (instance == null) {
			instance = new IncrementalBackupManage();
		}
		return instance;
	}

	/**
	 * Releases the cached state; the next getInstance reads it again.
	 */
	public static synchronized void clear() {
		instance = null;
	}

	public void checkIncremental() {
		String user = String.valueOf(LsfWrapper.getUserName());
		if (!user.equals(SettingTools.readString(KEY_STATE_USER, null))) {
			stateDao.deleteAll();
			SettingTools.saveString(KEY_STATE_USER, user);
		}
		backedUpSmsUids = null;
	}

	public HashMap<String, Integer> getBackedUpSmsUids() {
		if (backedUpSmsUids == null) {
			backedUpSmsUids = stateDao.queryBy(null);
		}
		return backedUpSmsUids;
	}

	public void batchSaveSmsState(List<Sms> smsList) {
		List<SmsStateModel> states = new ArrayList<SmsStateModel>();
		for (Sms sms : smsList) {
			states.add(toState(sms));
		}
		stateDao.insert(states);
	}

	/**
	 * Records every message of the conversations but the excluded ones (already recorded). When
	 * the server already held all of them (fullBackup), the old state is replaced.
	 */
	public void saveSmsConversationList(List<SmsConversation> conversations, List<Integer> excludeIds, boolean fullBackup) {
		if (conversations == null) {
			return;
		}
		if (fullBackup) {
			stateDao.deleteAll();
		}
		SmsDaoV2 smsDao = new SmsDaoV2Impl();
		List<SmsStateModel> states = new ArrayList<SmsStateModel>();
		for (SmsConversation conversation : conversations) {
			for (Sms sms : smsDao.getSmsListByThreadId(conversation.getThreadId())) {
				if (fullBackup || excludeIds == null || !excludeIds.contains(sms.getId())) {
					states.add(toState(sms));
				}
			}
		}
		stateDao.insert(states);
	}

	public void asyncDeleteSmsState(List<String> smsUids) {
		for (String smsUid : smsUids) {
			stateDao.deleteBySmsUid(smsUid);
		}
	}

	private SmsStateModel toState(Sms sms) {
		SmsStateModel state = new SmsStateModel();
		state.smsUid = SmsUtil.getSmsUid(sms);
		state.type = sms.getLocked();
		state.threadId = sms.getThreadId();
		return state;
	}
}
