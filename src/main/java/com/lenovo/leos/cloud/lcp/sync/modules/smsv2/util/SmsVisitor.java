package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util;

import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.Sms;

import java.io.IOException;

public interface SmsVisitor {
	/**
	 * @return false to stop the traversal
	 */
	boolean onVisit(Sms sms, int cur, int total, int offset) throws IOException;
}
