/*
 * Parses a server restore reply from JSON text and exposes the result code, error text, counters
 * and the returned call entries. A malformed reply fails at construction. The entry list starts
 * empty and is filled only when getAllCalllog is called, and getCalllogList returns that same
 * list.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calllog.protocol;

import com.lenovo.leos.cloud.lcp.sync.modules.calllog.CalllogProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.dao.po.Calllog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalllogRestoreResponse implements CalllogProtocol {
  JSONObject root = null;

  public CalllogRestoreResponse(String string) {
    try {
      this.root = new JSONObject(string);
    } catch (JSONException e) {
      // Malformed JSON becomes an unchecked exception, so callers need not handle JSONException.
      throw new IllegalStateException("Unexcepted JSONException occured", e);
    }
    // Guarantees getCalllogList returns an empty list rather than null before getAllCalllog runs.
    calllogList = instanceCalllog();
  }
  
  private List<Calllog> calllogList;
  
  public List<Calllog> getCalllogList() {
    return calllogList;
  }
  
  private List<Calllog> instanceCalllog() {
    if (calllogList == null) {
      calllogList = new ArrayList<Calllog>();
    }
    return calllogList;
  }
  
  public int getResult() {
    // Returns -1 when the key is absent, which callers can tell apart from a real 0.
    return root != null && root.has("result") ? root.optInt("result") : -1;
  }
  
  public String getError() {
    return root == null ? null : root.optString("error");
  }

  public int getAddNum() {
    // Each counter reads 0 when its key is missing.
    return root.optInt("add_num");
  }

  public int getUpdateNum() {
    return root.optInt("update_num");
  }

  public int getLocalNumber() {
    return root.optInt("local_number");
  }

  /**
   * Each call appends to the shared list. Missing fields take the opt defaults, so presentation
   * becomes 0 rather than the class default. If a JSON element fails to parse, the stack trace is
   * printed and the entries parsed so far are returned.
   */
  public List<Calllog> getAllCalllog() {
    try {
      JSONArray data = getDataArray();

      for (int i = 0, count = data.length(); i < count; i++) {
        JSONObject item = data.getJSONObject(i);
        Calllog calllog = new Calllog();
        calllog.number = item.optString("number");
        calllog.date = item.optLong("date");
        calllog.type = item.optInt("type");
        calllog.duration = item.optLong("duration");
        calllog.isNew = item.optInt("new");
        calllog.isRead = item.optInt("is_read");
        calllog.presentation = item.optInt("presentation");
        calllogList.add(calllog);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return calllogList;
  }

  private JSONArray getDataArray() throws JSONException {
    return root.optJSONArray("data");
  }

  @Override
  public byte[] toBytes() {
    return null;
  }
}
