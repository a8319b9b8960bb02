/*
 * Wraps the server's checksum reply as JSON and reports which months and phones need work. Three
 * arrays are read: s_add, c_add and diff. Each array holds items of the form {month, phone:
 * [...]}. The traverse methods walk one array and call a Visitor with a progress fraction, the
 * month and the phones after SmsUtil.formatPhone. SmsBackupContactVisitor is one such visitor; it
 * turns each call into an SMS query.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChecksumResponse implements SmsProtocol {

    JSONObject root = null;
    List<Integer> excludeIds = new ArrayList<Integer>();
    /**
     * Set only through the constructor here, but public and so writable by callers.
     */
    public boolean isLocalIncremental = false;
    
    public ChecksumResponse(String bodyString) {
        this(bodyString, null, false);
    }

    public ChecksumResponse(String bodyString, List<Integer> excludeIds) {
        this(bodyString, excludeIds, false);
    }

    /**
     * Malformed JSON is rethrown as IllegalStateException; a null excludeIds leaves the default
     * empty list in place.
     */
    public ChecksumResponse(String bodyString, List<Integer> excludeIds, boolean isLocalIncremental) {
        try {
            root = new JSONObject(bodyString);
        } catch (JSONException e) {
            throw new IllegalStateException("Unexcepted JSONException occured", e);
        }
        if (excludeIds != null) {
            this.excludeIds = excludeIds;
        }
        this.isLocalIncremental = isLocalIncremental;
    }
    
    /**
     * -1 signals that the body has no "result" key; otherwise optInt returns the stored value or 0
     * if it is not numeric.
     */
    public int getResult() {
        if (root != null && root.has("result")) {
            return root.optInt("result");
        } else {
            return -1;
        }
    }
    //排除的短信Ids
    public List<Integer> getExcludeIds() {
        return excludeIds;
    }
    
    public String getError() {
        if (root == null) {
            return null;
        } else {
            // optString yields "" when "error" is missing.
            return root.optString("error");
        }
    }
    
    @Override
    public byte[] toBytes() {
        String s = root.toString();
        byte[] result;
        try {
            result = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
            throw new IllegalArgumentException(e);
        }
        return result;
    }
    
    /**
     * True only for a present, non-empty array; the same rule holds for c_add and diff.
     */
    public boolean hasSAdd() {
        JSONArray sadd = root.optJSONArray("s_add");
        return sadd != null && sadd.length() > 0;
    }
    
    public boolean hasCAdd() {
        JSONArray cadd = root.optJSONArray("c_add");
        return cadd != null && cadd.length() > 0;  
    }
    
    public boolean hasDiff() {
        JSONArray diff = root.optJSONArray("diff");
        return diff != null && diff.length() > 0;
    }
    
    public boolean isLocalIncremental() {
        return isLocalIncremental;
    }

    public void traverseContactSAdd(Visitor v) {
        // A missing array makes traverse a no-op.
        traverse(root.optJSONArray("s_add"), v);
    }
    
    public void traverseContactDiff(Visitor v) {
        traverse(root.optJSONArray("diff"), v);
    }
    
    public void traverseContactCAdd(Visitor v) {
        traverse(root.optJSONArray("c_add"), v);
    }
    
    public JSONArray getSAdd() {
        return root.optJSONArray("s_add");
    }
    
    public JSONArray getCAdd() {
        return root.optJSONArray("c_add");  
    }
    
    public JSONArray getDiff() {
        return root.optJSONArray("diff");
    }

    private void traverse(JSONArray arr, Visitor v) {
        if (arr != null) {
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                JSONObject itm = arr.optJSONObject(i);
                if (itm == null) {
                    continue;
                }
                String month = itm.optString("month");
                JSONArray phones = itm.optJSONArray("phone");
                // Items without a month or with an empty phone array are skipped silently but
                // still count toward the position used for progress.
                if (TextUtils.isEmpty(month) || phones == null || phones.length() == 0) {
                    continue;
                }
                String[] phoneList = new String[phones.length()];
                for (int j = 0; j < phoneList.length; j++) {
                    String phoneNum = phones.optString(j);
                    // Formatted here so that visitors can compare against SmsUtil.formatPhone of
                    // local addresses.
                    phoneNum = SmsUtil.formatPhone(phoneNum);
                    phoneList[j] = phoneNum;
                }
                // Progress is the 1-based position over the array length: with 4 items the calls
                // report 0.25, 0.5, 0.75 and 1.0, fewer if some items are skipped.
                v.onVisit((1f * (i+1)) / len, month, phoneList);
            }
        }
    }
    
    public interface Visitor {
        
        void onVisit(float progress, String month, String ... phoneList);
    }
}
