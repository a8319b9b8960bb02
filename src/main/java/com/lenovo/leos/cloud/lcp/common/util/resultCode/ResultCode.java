package com.lenovo.leos.cloud.lcp.common.util.resultCode;

/**
 * Marks the classes that turn exceptions and answers into task result codes.
 */
public interface ResultCode {
}
