package com.lenovo.leos.cloud.lcp.sync.modules.mms.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.lenovo.leos.cloud.lcp.common.util.DBUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.dao.vo.RequestMmsEntity;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.util.MmsFileUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.util.ZipManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MMS on the system's provider: content://mms (pdu rows), content://mms/ID/addr and
 * content://mms/ID/part, part data through content://mms/part/ID. A message travels as a zip of
 * "pdu.json" (the rows' columns) and one "part_N" entry per part's data.
 */
public class MmsDaoImpl implements MmsDao {
	private static final Uri MMS_URI = Uri.parse("content://mms");
	private static final int ADDR_FROM = 137;
	private static final int ADDR_TO = 151;
	private static final String PDU_JSON = "pdu.json";

	@Override
	public List<RequestMmsEntity> getMmsEntities(Context context) {
		List<RequestMmsEntity> list = new ArrayList<RequestMmsEntity>();
		Cursor c = context.getContentResolver().query(MMS_URI, new String[] { "_id", "date", "msg_box", "locked" }, null,
				null, "date");
		try {
			while (c != null && c.moveToNext()) {
				String id = c.getString(0);
				list.add(new RequestMmsEntity(id, queryAddress(context, id, c.getInt(2)), c.getLong(1), c.getInt(2), c.getInt(3)));
			}
		} finally {
			DBUtil.close(c);
		}
		return list;
	}

	/**
	 * The sender of a received message, the recipient of any other.
	 */
	private String queryAddress(Context context, String pduId, int box) {
		Cursor c = context.getContentResolver().query(Uri.parse("content://mms/" + pduId + "/addr"),
				new String[] { "address" }, "type=?",
				new String[] { String.valueOf(box == Telephony.Mms.MESSAGE_BOX_INBOX ? ADDR_FROM : ADDR_TO) }, null);
		try {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		} finally {
			DBUtil.close(c);
		}
	}

	@Override
	public Integer doQueryLocalMmsNumber(Context context) {
		Cursor c = context.getContentResolver().query(MMS_URI, new String[] { "_id" }, null, null, null);
		try {
			return c == null ? null : c.getCount();
		} finally {
			DBUtil.close(c);
		}
	}

	@Override
	public String doZipSelectedEntityByPduId(Context context, String pduId) {
		ContentResolver resolver = context.getContentResolver();
		try {
			JSONObject pdu = new JSONObject();
			pdu.put("pdu", rows(resolver, Uri.parse("content://mms/" + pduId)).optJSONObject(0));
			pdu.put("addr", rows(resolver, Uri.parse("content://mms/" + pduId + "/addr")));
			JSONArray parts = rows(resolver, Uri.parse("content://mms/" + pduId + "/part"));
			Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
			for (int i = 0; i < parts.length(); i++) {
				JSONObject part = parts.getJSONObject(i);
				if (part.has("_data")) {
					String name = "part_" + i;
					entries.put(name, read(resolver.openInputStream(Uri.parse("content://mms/part/" + part.getString("_id")))));
					part.put("file", name);
				}
			}
			pdu.put("part", parts);
			entries.put(PDU_JSON, pdu.toString().getBytes(Charset.forName("UTF-8")));
			File zip = new File(MmsFileUtil.getMmsCacheDir(), pduId + ".zip");
			new ZipManager().zip(entries, zip);
			return zip.getAbsolutePath();
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	private JSONArray rows(ContentResolver resolver, Uri uri) throws JSONException {
		JSONArray rows = new JSONArray();
		Cursor c = resolver.query(uri, null, null, null, null);
		try {
			while (c != null && c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++) {
					if (!c.isNull(i)) {
						row.put(c.getColumnName(i), c.getString(i));
					}
				}
				rows.put(row);
			}
		} finally {
			DBUtil.close(c);
		}
		return rows;
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	@Override
	public boolean exists(Context context, RequestMmsEntity entity, List<RequestMmsEntity> localEntities) {
		return findLocal(entity.getDate(), entity.getType(), entity.getAddress(), localEntities) != null;
	}

	private RequestMmsEntity findLocal(long date, int type, String address, List<RequestMmsEntity> localEntities) {
		for (RequestMmsEntity local : localEntities) {
			if (local.getDate() == date && local.getType() == type && address != null && address.equals(local.getAddress())) {
				return local;
			}
		}
		return null;
	}

	@Override
	public void createMms(Context context, RequestMmsEntity entity, File dir) throws IOException, JSONException {
		ContentResolver resolver = context.getContentResolver();
		JSONObject pdu = new JSONObject(new String(ZipManager.read(new File(dir, PDU_JSON)), "UTF-8"));
		ContentValues values = values(pdu.getJSONObject("pdu"));
		values.put("thread_id", Telephony.Threads.getOrCreateThreadId(context, entity.getAddress()));
		Uri uri = resolver.insert(MMS_URI, values);
		if (uri == null) {
			throw new IOException("MMS insert failed");
		}
		JSONArray addrs = pdu.getJSONArray("addr");
		for (int i = 0; i < addrs.length(); i++) {
			ContentValues addr = values(addrs.getJSONObject(i));
			addr.remove("msg_id");
			resolver.insert(Uri.withAppendedPath(uri, "addr"), addr);
		}
		JSONArray parts = pdu.getJSONArray("part");
		for (int i = 0; i < parts.length(); i++) {
			JSONObject part = parts.getJSONObject(i);
			String file = (String) part.remove("file");
			part.remove("_data");
			ContentValues partValues = values(part);
			partValues.remove("mid");
			Uri partUri = resolver.insert(Uri.withAppendedPath(uri, "part"), partValues);
			if (file != null && partUri != null) {
				OutputStream out = resolver.openOutputStream(partUri);
				try {
					out.write(ZipManager.read(new File(dir, file)));
				} finally {
					out.close();
				}
			}
		}
	}

	private ContentValues values(JSONObject row) {
		ContentValues values = new ContentValues();
		for (java.util.Iterator<String> keys = row.keys(); keys.hasNext();) {
			String key = keys.next();
			values.put(key, row.optString(key));
		}
		values.remove("_id");
		values.remove("thread_id");
		return values;
	}

	@Override
	public void removeDamagedDataAfterException(Context context, RequestMmsEntity entity) {
		RequestMmsEntity local = findLocal(entity.getDate(), entity.getType(), entity.getAddress(), getMmsEntities(context));
		if (local != null) {
			context.getContentResolver().delete(Uri.withAppendedPath(MMS_URI, local.getPduId()), null, null);
		}
	}

	@Override
	public void updateMms(Context context, long date, int type, String address) {
		RequestMmsEntity local = findLocal(date, type, address, getMmsEntities(context));
		if (local != null) {
			ContentValues values = new ContentValues();
			values.put("locked", 1 - local.getLocked());
			context.getContentResolver().update(Uri.withAppendedPath(MMS_URI, local.getPduId()), values, null, null);
		}
	}
}
