package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.lenovo.leos.cloud.lcp.sync.modules.common.persist.DBModel;

/**
 * A backed-up message: its uid (SmsUtil.getSmsUid), its lock flag (type) and its thread.
 */
@Table(name = "sms_state")
public class SmsStateModel extends DBModel<SmsStateModel> {
	@Column(name = "sms_uid")
	public String smsUid;
	@Column(name = "type")
	public int type;
	@Column(name = "thread_id")
	public int threadId;

	@Override
	public SmsStateModel clone() {
		SmsStateModel model = new SmsStateModel();
		model.smsUid = smsUid;
		model.type = type;
		model.threadId = threadId;
		return model;
	}
}
