package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.Sms;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.SmsConversation;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsVisitor;

import java.util.List;

public interface SmsDaoV2 {
	Uri SMS_URI = Uri.parse("content://sms");

	Cursor getSmsCursor(String[] selections, String where, String[] params, String orderBy);

	int getSmsSize(String where, String[] params);

	boolean traverseSms(SmsVisitor visitor, String where, String[] params, String orderBy, int limit, int offset);

	List<SmsConversation> queryConversation(Long startTime, Long endTime, int limit, int offset);

	List<SmsConversation> queryConversation(int limit, int offset);

	void buildDeleteSms2Opertions(List<ContentProviderOperation> ops, int smsId);

	int asycDeleteSms(List<Integer> delSmsList);

	void buildInsertSms2Opertions(List<ContentProviderOperation> ops, Sms sms);

	void buildUpdateSms2Opertions(List<ContentProviderOperation> ops, Sms sms);

	int queryThreadIdByPhoneNumber(String phoneNumber);

	int querySmsColumn();

	String getAddressesByThreadId(int threadId);

	List<Sms> getSmsListByThreadId(int threadId);
}
