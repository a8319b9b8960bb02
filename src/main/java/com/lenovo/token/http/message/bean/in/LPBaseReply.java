/*
 * Base class for reply beans, carrying message id, source, original request, result code and
 * message, and able to serialize itself to JSON with Gson.
 */
package com.lenovo.token.http.message.bean.in;

import com.google.gson.Gson;
import com.lenovo.token.util.LPLogUtil;

/**
 * 所有返回值的基类
 */
public class LPBaseReply {

	/** 消息ID */
	public String _msgId;
	public String _source;
	public Object _req;

	public int result;
	/** 具体错误提示 */
	public String msg;

	public LPBaseReply() {
		super();
	}

	public LPBaseReply(String msgId, int errorcode) {
		super();
		this._msgId = msgId;
		this.result = errorcode;
	}

	public String toJson() {
		// Stays null if Gson throws, since the error is only logged.
		String json = null;
		try {
			json = new Gson().toJson(this);
		} catch (Exception e) {
			LPLogUtil.error(getClass(), "toJson", e);
		}
		return json;
	}


}
