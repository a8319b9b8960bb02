/*
 * Base class for request beans; each request carries a message id, which is a random UUID unless
 * one is passed in.
 */
package com.lenovo.token.http.message.bean.send;

import java.util.UUID;

/**
 * 所有请求的基类
 */
public class LPBaseReq {

    /** 消息ID */
    public String msgid;

    public LPBaseReq(String msgid) {
        super();
        this.msgid = msgid;
    }

    public LPBaseReq() {
        super();
        this.msgid = UUID.randomUUID().toString();
    }
}
