package com.lenovo.token.http.message.bean.in;

/**
 * 匿名登录的回复
 */
public class LPReplyAnonLogin extends LPBaseReply {

	/**
	 * 匿名登录的数据
	 */
	public LPSAnonToken data;
}
