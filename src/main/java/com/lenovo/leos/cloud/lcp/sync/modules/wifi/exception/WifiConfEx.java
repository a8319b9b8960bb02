/*
 * Business exception for Wi-Fi configuration failures that carries an int result code along with a
 * message, a cause or both. Each constructor hands message and cause to the parent and then stores
 * the code.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.wifi.exception;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;

public class WifiConfEx extends BusinessException {

    public WifiConfEx(int resultCode, String message) {
        super(message);
        this.resultCode = resultCode;
    }

    public WifiConfEx(int resultCode, Exception e) {
        super(e);
        this.resultCode = resultCode;
    }

    public WifiConfEx(int resultCode, String message, Exception e) {
        super(message, e);
        this.resultCode = resultCode;
    }

}
