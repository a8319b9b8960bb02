/*
 * Runtime annotation for a request class that names its endpoint and the reply type to parse, and
 * picks an LPEncrypt mode for the request, the reply and the signature.
 */
package com.lenovo.token.http.message.annotation;

import com.lenovo.token.http.message.bean.in.LPBaseReply;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求配置
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LPRequestConfig {

	String url(); // 请求路径

	Class<? extends LPBaseReply> replyClass(); // 返回的类名

	LPEncrypt reqEncrypt() default LPEncrypt.NONE; // 默认不加密

	LPEncrypt replyEncrypt() default LPEncrypt.NONE; // 默认不加密

	LPEncrypt sign() default LPEncrypt.NONE; // 默认不签名

}
