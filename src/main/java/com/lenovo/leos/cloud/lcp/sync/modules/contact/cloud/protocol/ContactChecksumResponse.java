/*
 * Parses the server's checksum reply and exposes it through read-only accessors. The reply holds
 * an overall result, error text and merge count, plus "ct", "cg" and "pt" objects, each holding
 * lists. "c_add" entries are read as ints and passed under "cid", "dup" entries are objects giving
 * both "cid" and "sid", and "diff", "s_delete" and "s_add" entries are passed as strings under
 * "sid". Each traverse method wraps every entry in a fresh Bundle, hands it to the visitor and
 * stops as soon as onVisit returns false. The size methods count a list without visiting it, and a
 * missing section or list means no visits and a count of 0.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactChecksumResponse extends ContactProtocol {
    /**
     * Parsed response: "result", "error", "mcc" (merge cloud count) and the
     * "cg" (groups), "ct" (contacts) and "pt" (portraits) sections.
     */
    JSONObject root = null;

    /**
     * Malformed JSON throws JSONException out of the constructor, so construction either yields a
     * parsed root or fails.
     */
    public ContactChecksumResponse(String json) throws JSONException {
        root = new JSONObject(json);
    }

    /**
     * -1 marks a missing "result" key; a value that is present but not numeric reads as 0 through
     * optInt.
     */
    public int getResult() {
        return root != null && root.has("result") ? root.optInt("result") : -1;
    }

    /**
     * optString gives an empty string rather than null when "error" is absent, so null comes back
     * only when root itself is null.
     */
    public String getError() {
        return root == null ? null : root.optString("error");
    }

    /**
     * A missing or non-numeric "mcc" reads as 0.
     */
    public int getCloudMergeCount(){
        int ret = 0;
        try {
            ret = root.optInt("mcc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void traverseContactCAdd(Visitor visitor) {
        // optJSONObject returns null when "ct" is absent or is not an object, and then the walk
        // ends with no visits.
        JSONObject cc = root.optJSONObject("ct");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("c_add");
            if(array != null){
                // The size is read once before the loop. A false return from the visitor breaks
                // out, so later entries are never seen; for example, returning false on the second
                // of five entries visits exactly two.
                for (int i = 0, size = array.length(); i < size; ++i) {
                    int cid = array.optInt(i);
                    // A new Bundle for each entry means a visitor can keep one it received without
                    // later entries overwriting it.
                    Bundle b = new Bundle();
                    b.putInt("cid", cid);
                    if (!visitor.onVisit(b)) {
                        break;
                    }
                }
            }
        }
    }

    public int contactCAddSize() {
        int size = 0;
        JSONObject cc = root.optJSONObject("ct");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("c_add");
            if(array != null){
                size = array.length();
            }
        }
        return size;
    }

    /**
     * Each "dup" entry is read as an object. Its sid is read as a string, so a numeric sid of 42
     * reaches the visitor as "42", and a missing cid or sid shows up as 0 or as the empty string.
     */
    public void traverseContactDup(Visitor visitor) {
        JSONObject cc = root.optJSONObject("ct");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("dup");
            if(array != null){
                for (int i = 0, size = array.length(); i < size; ++i) {
                    JSONObject obj = array.optJSONObject(i);
                    Bundle b = new Bundle();
                    b.putInt("cid", obj.optInt("cid"));
                    b.putString("sid", obj.optString("sid"));
                    if (!visitor.onVisit(b)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * "diff" entries are passed one by one as strings under "sid"; contactDiffSize below counts
     * the same list.
     */
    public void traverseContactDiff(Visitor visitor) {
        JSONObject cc = root.optJSONObject("ct");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("diff");
            if(array != null){
                for (int i = 0, size = array.length(); i < size; ++i) {
                    Bundle b = new Bundle();
                    b.putString("sid", array.optString(i));
                    if (!visitor.onVisit(b)) {
                        break;
                    }
                }
            }
        }
    }

    public int contactDiffSize() {
        int size = 0;
        JSONObject cc = root.optJSONObject("ct");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("diff");
            if(array != null){
                size = array.length();
            }
        }
        return size;
    }

    /**
     * Same walk over "s_delete", in array order; contactSDeleteSize gives its length.
     */
    public void traverseContactSDelete(Visitor visitor) {
        JSONObject cc = root.optJSONObject("ct");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("s_delete");
            if(array != null){
                for (int i = 0, size = array.length(); i < size; ++i) {
                    Bundle b = new Bundle();
                    b.putString("sid", array.optString(i));
                    if (!visitor.onVisit(b)) {
                        break;
                    }
                }
            }
        }
    }

    public int contactSDeleteSize() {
        int size = 0;
        JSONObject cc = root.optJSONObject("ct");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("s_delete");
            if(array != null){
                size = array.length();
            }
        }
        return size;
    }

    /**
     * Same walk over "s_add"; contactSAddSize gives its length without visiting.
     */
    public void traverseContactSAdd(Visitor visitor) {
        JSONObject cc = root.optJSONObject("ct");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("s_add");
            if(array != null){
                for (int i = 0, size = array.length(); i < size; ++i) {
                    Bundle b = new Bundle();
                    b.putString("sid", array.optString(i));
                    if (!visitor.onVisit(b)) {
                        break;
                    }
                }
            }
        }
    }

    public int contactSAddSize() {
        int size = 0;
        JSONObject cc = root.optJSONObject("ct");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("s_add");
            if(array != null){
                size = array.length();
            }
        }
        return size;
    }

    /**
     * The group walks mirror the contact walks key for key but read the "cg" object, so a Bundle
     * from traverseGroupDup has the same cid/sid layout as one from traverseContactDup.
     */
    public void traverseGroupCAdd(Visitor visitor) {
        JSONObject cc = root.optJSONObject("cg");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("c_add");
            if (array != null) {
                for (int i = 0, size = array.length(); i < size; ++i) {
                    int cid = array.optInt(i);
                    Bundle b = new Bundle();
                    b.putInt("cid", cid);
                    if (!visitor.onVisit(b)) {
                        break;
                    }
                }
            }
        }
    }

    public void traverseGroupDup(Visitor visitor) {
        JSONObject cc = root.optJSONObject("cg");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("dup");
            if (array != null) {
                for (int i = 0, size = array.length(); i < size; ++i) {
                    JSONObject obj = array.optJSONObject(i);
                    Bundle b = new Bundle();
                    b.putInt("cid", obj.optInt("cid"));
                    b.putString("sid", obj.optString("sid"));
                    if (!visitor.onVisit(b)) {
                        break;
                    }
                }
            }
        }
    }

    public void traverseGroupDiff(Visitor visitor) {
        JSONObject cc = root.optJSONObject("cg");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("diff");
            if(array != null) {
                for (int i = 0, size = array.length(); i < size; ++i) {
                    Bundle b = new Bundle();
                    b.putString("sid", array.optString(i));
                    if (!visitor.onVisit(b)) {
                        break;
                    }
                }
            }
        }
    }

    public void traverseGroupSDelete(Visitor visitor) {
        JSONObject cc = root.optJSONObject("cg");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("s_delete");
            if(array != null) {
                for (int i = 0, size = array.length(); i < size; ++i) {
                    Bundle b = new Bundle();
                    b.putString("sid", array.optString(i));
                    if (!visitor.onVisit(b)) {
                        break;
                    }
                }
            }
        }
    }

    public void traverseGroupSAdd(Visitor visitor) {
        JSONObject cc = root.optJSONObject("cg");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("s_add");
            if(array != null) {
                for (int i = 0, size = array.length(); i < size; ++i) {
                    Bundle b = new Bundle();
                    b.putString("sid", array.optString(i));
                    if (!visitor.onVisit(b)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Portrait lists carry only sids, and there is no "c_add" or "dup" walk for "pt".
     */
    public void traversePortraitDiff(Visitor visitor) {
        JSONObject cc = root.optJSONObject("pt");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("diff");
            if(array != null) {
                for (int i = 0, size = array.length(); i < size; ++i) {
                    // optString turns a numeric entry into its decimal text, so 42 and "42" both
                    // reach the visitor as "42".
                    String sid = array.optString(i);
                    Bundle b = new Bundle();
                    b.putString("sid", sid);
                    if (!visitor.onVisit(b)) {
                        break;
                    }
                }
            }
        }
    }

    public void traversePortraitSDelete(Visitor visitor) {
        JSONObject cc = root.optJSONObject("pt");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("s_delete");
            if(array != null) {
                for (int i = 0, size = array.length(); i < size; ++i) {
                    String sid = array.optString(i);
                    Bundle b = new Bundle();
                    b.putString("sid", sid);
                    if (!visitor.onVisit(b)) {
                        break;
                    }
                }
            }
        }
    }

    public void traversePortraitSAdd(Visitor visitor) {
        JSONObject cc = root.optJSONObject("pt");
        if (cc != null) {
            JSONArray array = cc.optJSONArray("s_add");
            if(array != null) {
                for (int i = 0, size = array.length(); i < size; ++i) {
                    String sid = array.optString(i);
                    Bundle b = new Bundle();
                    b.putString("sid", sid);
                    if (!visitor.onVisit(b)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sums the lengths of the three "pt" lists without visiting them; for example, 2 in diff, 1 in
     * s_delete and 3 in s_add give 6. An absent list adds nothing, and a missing "pt" gives 0.
     */
    public int getPortraitNumber(){
        int ret = 0;
        JSONObject cc = root.optJSONObject("pt");
        if (cc != null) {

            JSONArray array = cc.optJSONArray("diff");
            JSONArray array1 = cc.optJSONArray("s_delete");
            JSONArray array2 = cc.optJSONArray("s_add");

            if(array != null) {
                ret += array.length();
            }
            if(array1 != null){
                ret += array1.length();
            }
            if(array2 != null){
                ret += array2.length();
            }
        }
        return ret;
    }
}
