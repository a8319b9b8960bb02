package com.lenovo.token.http.message.annotation;

/**
 * 加密算法类型
 */
public enum LPEncrypt {
    /** 不加密 */
    NONE,
    /* 产生报文摘要 */
    MD5,
    /* 非对称签名 */
    DSA,
    DES
}
