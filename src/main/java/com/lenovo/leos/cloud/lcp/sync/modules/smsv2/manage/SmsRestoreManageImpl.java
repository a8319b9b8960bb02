package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.manage;

import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.SmsConversation;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conversations the cloud holds, one per address, newest first.
 */
public class SmsRestoreManageImpl {
	private HttpRequestMachine httpMachine;

	public SmsRestoreManageImpl(HttpRequestMachine httpMachine) {
		this.httpMachine = httpMachine;
	}

	/**
	 * A limit of -1 lists all of them.
	 */
	public List<SmsConversation> queryConversation(int limit, int offset) throws IOException {
		String text = httpMachine.getForText(SmsUtil.getSmsURIRoller("pcs/v3/conversation?limit=" + limit + "&offset=" + offset));
		List<SmsConversation> list = new ArrayList<SmsConversation>();
		try {
			JSONArray data = new JSONObject(text).optJSONArray("data");
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				SmsConversation conversation = new SmsConversation();
				conversation.setAddress(item.optString("address"));
				conversation.setCount(item.optInt("count"));
				conversation.setContent(item.optString("body"));
				conversation.setSmsDate(item.optLong("date"));
				list.add(conversation);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return list;
	}
}
