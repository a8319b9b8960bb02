package com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.protocol;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The abstract JSONObject wrapper of recevied response json,
 * through this, user can traverse 'result' object and handle error
 * according to error code 
 * @see JSONObject
 */
public class AbsResultJson implements AppProtocol {

    protected JSONObject root = null ;
    
    /**
     * Invalid JSON surfaces as an unchecked IllegalStateException, so a successful constructor
     * always leaves root set.
     */
    public AbsResultJson(String bodyString) {
        try {
            root = new JSONObject(bodyString);
        } catch (JSONException e) {
            throw new IllegalStateException("Unexcepted JSONException occured", e);
        }
    }
    
    /**
     * Returns -1 when the response has no "result" field, which keeps it apart from the success
     * value 0.
     */
    public int getResult() {
        return (root == null || !root.has(KEY_RESULT)) ? -1 : root.optInt(KEY_RESULT);
    }
    
    /**
     * optString yields an empty string, not null, when "error" is missing.
     */
    public String getError() {
        return root == null ? null : root.optString(KEY_ERROR) ;
    }

    @Override
    public byte[] toBytes() {
        String s = root.toString() ;
        try {
            return s.getBytes("UTF-8") ;
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
            throw new IllegalArgumentException(e) ;
        }
    }

}
