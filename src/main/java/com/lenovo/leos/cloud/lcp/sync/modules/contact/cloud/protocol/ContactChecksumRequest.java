/*
 * Builds the JSON body of a checksum request: the device id, an optional "mc" merge flag and up to
 * three lazily created arrays, "cg" for groups, "ct" for contacts and "pt" for portraits. Each
 * static factory pre-creates one array, so that section is sent even when nothing is added, and
 * the add methods then append entries to it. Each builder method catches JSONException (addContact
 * catches any Exception), prints it and carries on, so a failed step only leaves out that value.
 * toString yields the text to send.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactChecksumRequest extends ContactProtocol {
    JSONObject requestBody = new JSONObject();

    public ContactChecksumRequest(String deviceId) {
        setDeviceId(deviceId);
    }

    /**
     * Among the factories only newContactChecksumRequest uses this constructor, passing true; the
     * public constructor leaves "mc" out unless setMergeFlag is called.
     */
    private ContactChecksumRequest(String deviceId, boolean m) {
        setDeviceId(deviceId);
        setMergeFlag(m);
    }

    public static ContactChecksumRequest newGroupChecksumRequest(String deviceId){
        ContactChecksumRequest requestBody = new ContactChecksumRequest(deviceId);
        requestBody.initGroupArray();
        return requestBody;
    }

    public static ContactChecksumRequest newContactChecksumRequest(String deviceId){
        ContactChecksumRequest requestBody = new ContactChecksumRequest(deviceId,true);
        requestBody.initContactArray();
        return requestBody;
    }

    public static ContactChecksumRequest newPortraitChecksumRequest(String deviceId) {
        ContactChecksumRequest requestBody = new ContactChecksumRequest(deviceId);
        requestBody.initPortaitArray();
        return requestBody;
    }

    public void setMergeFlag(boolean m) {

        try {
            requestBody.put("mc", m);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setDeviceId(String deviceId) {
        try {
            requestBody.put("device_id", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * sid is written as a JSON number only when it is non-null and all digits; otherwise the key
     * is omitted. For example, addGroup(3, "42", "Work") appends {"cid":3,"sid":42,"n":"Work"} to
     * "cg", while addGroup(3, "Work") appends only cid and n.
     */
    public void addGroup(int cid, String sid, String n) {
        try {
            JSONArray groups = getGroupArray();
            JSONObject group = new JSONObject();
            group.put("cid", cid);
            if(sid != null && TextUtils.isDigitsOnly(sid)){
                long s = Long.valueOf(sid);
                group.put("sid",s);
            }
            group.put("n", n);
            groups.put(group);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addGroup(int cid, String n) {
        addGroup(cid, null, n);
    }

    /**
     * A non-null sid is parsed with Long.valueOf before the entry joins the array, so a
     * non-numeric sid raises NumberFormatException, which the broad catch absorbs, and that
     * contact is dropped. The alger argument is written under the key "adler".
     */
    public void addContact(int cid, String sid, String alger, String crc) {
        try {
            JSONArray contacts = getContactArray();
            JSONObject contact = new JSONObject();
            contact.put("cid", cid);
            if (sid != null) {
                contact.put("sid", Long.valueOf(sid));
            }
            contact.put("crc", crc);
            contact.put("adler", alger);
            contacts.put(contact);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String toString() {
        return requestBody.toString();
    }

    private JSONArray initGroupArray() {
        JSONArray array = null;
        try {
            array = getGroupArray();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Returns the existing "cg" array or creates and stores an empty one, so repeated calls share
     * one array; getContactArray and getPortraitArray do the same for "ct" and "pt".
     */
    private JSONArray getGroupArray() throws JSONException {
        JSONArray array = requestBody.optJSONArray("cg");
        if (array == null) {
            array = new JSONArray();
            requestBody.put("cg", array);
        }
        return array;
    }

    private void initContactArray() {
        try {
            getContactArray();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONArray getContactArray() throws JSONException {
        JSONArray array = requestBody.optJSONArray("ct");
        if (array == null) {
            array = new JSONArray();
            requestBody.put("ct", array);
        }
        return array;
    }

    /**
     * The sid is parsed before the array is fetched, so when parsing fails nothing is appended and
     * this call creates no "pt" array.
     */
    public void addPortrait(String sid, int len) {
        try {
            long s = Long.valueOf(sid);
            JSONArray portraits = getPortraitArray();
            JSONObject portrait = new JSONObject();
            portrait.put("sid", s);
            portrait.put("len", len);
            portraits.put(portrait);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initPortaitArray() {
        try {
            getPortraitArray();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONArray getPortraitArray() throws JSONException {
        JSONArray array = requestBody.optJSONArray("pt");
        if (array == null) {
            array = new JSONArray();
            requestBody.put("pt", array);
        }
        return array;
    }
}
