/*
 * Builds the JSON body of a call-log checksum request and serializes it to UTF-8 bytes. The
 * constructor fills device_id and a fixed pid of "-1", and addType sets one type, replacing any
 * earlier one. Each addMonthData call appends one phone entry to a per-month holder inside the
 * top-level "data" array, creating the array and the holder on first use.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calllog.cloud.protocol;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.CalllogProtocol;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalllogChecksumRequest implements CalllogProtocol {
	/**
	 * Mutable body shared by every add method; toString and toBytes read whatever it holds at call
	 * time, so call them after all additions.
	 */
	JSONObject requestBody = new JSONObject();
	
	public CalllogChecksumRequest(String deviceId) {
		try {
			requestBody.put("device_id", deviceId);
			requestBody.put("pid", "-1");
		} catch (JSONException e) {
			// JSON errors surface to callers as IllegalArgumentException rather than a checked
			// exception.
			throw new IllegalArgumentException(e);
		}
	}

	public void addType(String type) {
		try {
			requestBody.put("type", type);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	@Override
	public String toString() {
		return this.requestBody.toString();
	}

	@Override
	public byte[] toBytes() {
		String s = toString();
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e);
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Repeated calls with the same month append to the same holder. "locked" is written only when
	 * the list is non-empty, so a null list and an empty list give the same JSON.
	 */
	public void addMonthData(String month, String phone, int count,
			long timesum, List<Long> locked) {
		try {
			JSONObject item = getMonthDataHolder(month);

			JSONObject itemData = new JSONObject();
			itemData.put("phone", phone);
			itemData.put("nums", count);
			itemData.put("timesum", timesum);
			if(locked != null && locked.size() > 0){
				JSONArray lockeds = new JSONArray();
				for(Long l : locked){
					lockeds.put(l);
				}
				itemData.put("locked", lockeds);
			}
			// The holder always has a "data" array, because getMonthDataHolder creates one with
			// every new holder.
			JSONArray itemDatas = item.optJSONArray("data");
			itemDatas.put(itemData);
		} catch (JSONException je) {
			throw new IllegalArgumentException(je);
		}

	}

	/**
	 * 返回指定月份的holder，不存在时创建
	 */
	private JSONObject getMonthDataHolder(String month) throws JSONException {
		// Linear scan by month string; a month seen for the first time is appended as {"month": m,
		// "data": []}.
		JSONArray items = getDataArray();

		int size = items.length();
		for (int i = 0; i < size; i++) {
			JSONObject item = items.getJSONObject(i);
			String m = item.optString("month");
			if (m != null && m.equals(month)) {
				return item;
			}
		}

		JSONObject item = new JSONObject();
		item.put("month", month);
		item.put("data", new JSONArray());

		items.put(item);

		return item;
	}

	private JSONArray getDataArray() throws JSONException {
		JSONArray data = requestBody.optJSONArray("data");
		if (data == null) {
			data = new JSONArray();
			requestBody.put("data", data);
		}
		return data;
	}
}
