package com.lenovo.leos.cloud.lcp.sync.modules.photo.util;

import android.util.Log;

import org.json.JSONObject;

/**
 * HTTP 工具类
 * @Package com.lenovo.leos.cloud.lcp.sync.modules.photo.util
 */
public final class HttpUtils {

    /**
     * 判断返回的结果是否成功
     * @param jo 返回的结果
     * @return 是否成功
     */
    public static boolean isSuccess(JSONObject jo) {
        if (jo == null) {
            return false;
        }

        // optInt returns 0 when "result" is missing or not numeric, so such a response counts as
        // success.
        int result = jo.optInt("result");

        return result == 0;
    }

    /**
     * 调试用
     * @param jo 返回的结果
     */
    public static void trace(JSONObject jo) {
        // jo must not be null; a missing "error" logs an empty string.
        String errors = jo.optString("error");
        Log.w("HttpUtils", "response: " + errors);
    }

}
