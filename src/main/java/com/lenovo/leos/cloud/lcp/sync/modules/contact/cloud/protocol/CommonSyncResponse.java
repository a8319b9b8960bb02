package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Contact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Field;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.GroupMembership;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact backup or restore reply: "ct" lists {op, cid, sid, st, fs, cg} entries. Each is
 * visited as a Bundle with "op", "cid" (int), "sid" (long) and "ct", the Contact it describes;
 * its groups ("cg", server ids) become GROUP fields.
 */
public class CommonSyncResponse extends ContactProtocol {

	public CommonSyncResponse(String json) throws JSONException {
		root = new JSONObject(json);
	}

	public void traverseContact(Visitor visitor) {
		JSONArray array = root.optJSONArray("ct");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null) {
				continue;
			}
			Bundle b = new Bundle();
			b.putString("op", item.optString("op"));
			b.putInt("cid", item.optInt("cid"));
			b.putLong("sid", item.optLong("sid"));
			b.putSerializable("ct", toContact(item));
			if (!visitor.onVisit(b)) {
				break;
			}
		}
	}

	private Contact toContact(JSONObject item) {
		Contact c = new Contact();
		c.cid = item.optInt("cid");
		c.op = item.optString("op");
		c.sourceid = item.has("sid") ? item.optString("sid") : null;
		c.starred = item.optBoolean("st") ? 1 : 0;
		JSONArray fs = item.optJSONArray("fs");
		for (int i = 0; fs != null && i < fs.length(); i++) {
			Field f = Field.newInstance(fs.optJSONObject(i));
			if (f != null) {
				f.sid = c.sourceid;
				f.stared = c.starred;
				c.fields.add(f);
			}
		}
		JSONArray cg = item.optJSONArray("cg");
		for (int i = 0; cg != null && i < cg.length(); i++) {
			Field g = new GroupMembership();
			g.value = cg.optString(i);
			c.fields.add(g);
		}
		return c;
	}
}
