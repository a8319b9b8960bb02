/*
 * Holds one portrait's sid, path and length and turns them into a JSONObject.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream;

import org.json.JSONException;
import org.json.JSONObject;

public class PortraitInfo {

    private String sid;

    private String path;

    private long length;

    public PortraitInfo(String sid, String path, long length) {
        this.sid = sid;
        this.path = path;
        this.length = length;
    }

    /**
     * The length is written under the key "photolength", not "length".
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sid", sid);
        json.put("path", path);
        json.put("photolength", length);
        return json;
    }

}
