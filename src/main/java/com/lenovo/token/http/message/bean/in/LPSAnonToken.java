package com.lenovo.token.http.message.bean.in;

public class LPSAnonToken {
	public String uid; // 匿名用户id
	public String token; // 匿名用户的token
	public String server; // socketserver的地址，e.g. ip:port
}
