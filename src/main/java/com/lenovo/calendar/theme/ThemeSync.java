/*
 * Fetches the theme list from the sync service and hands it to a background download task.
 * initStaticData sends uptime 0, and updateData sends the uptime stored through ThemeManager2.
 * Both expect a JSON object with ret, msg and a data field holding JSON text. When ret is 0 and
 * msg is "ok", they store the returned uptime and turn each themeList entry into a ThemeItem with
 * parseTheme. They then start one ThemeDownloadTask for the whole list. The attempt time is saved
 * under a preference key whenever ret, msg and data were read without a JSONException, even when
 * ret reports an error.
 */
package com.lenovo.calendar.theme;

import android.content.Context;

import com.lenovo.calendar.util.HttpUtils2;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeSync {

	/**
	 * Any exception from the GET is printed and logged, and leaves the result as "", which callers
	 * treat as nothing to process.
	 */
	private static String fetchResult(String strUrl) {
		String strResult = "";
		try {

			strResult = HttpUtils2.httpGet(strUrl);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.warning("ThemeNetwork", "zzqqww IOException");
		}
		Logger.info("ThemeNetwork", "zzqqww getResultByGet:strResult:" + strResult);
		return strResult;
	}

	/**
	 * All entries are parsed before the task starts, so a JSONException in any entry means no
	 * download task runs for this response.
	 */
	private static void dispatchThemeList(Context context, JSONArray jArrayTheme) throws JSONException {
		ThemeItem themeItem;
		List<ThemeItem> themeList = new ArrayList<ThemeItem>();
		for (int i = 0; i < jArrayTheme.length(); i++) {
			JSONObject jObjTheme = jArrayTheme.getJSONObject(i);

			themeItem = parseTheme(jObjTheme);
			themeList.add(themeItem);
		}

		ThemeDownloadTask task = new ThemeDownloadTask(themeList, context);
		task.execute();
	}
	
	/**
	 * Each key is optional: a missing key leaves the field at 0 or null, while a key present with
	 * an unconvertible value throws JSONException. For example, {"id":5,"rank":2} gives id 5, rank
	 * 2 and a null URL.
	 */
	public static ThemeItem parseTheme(JSONObject jObjTheme) throws JSONException {
		ThemeItem themeItem = new ThemeItem();
		if(jObjTheme.has("id"))
			themeItem.setId(jObjTheme.getInt("id"));
		if(jObjTheme.has("status"))
			themeItem.setStatus(jObjTheme.getInt("status"));
		if(jObjTheme.has("themeUrl"))
			themeItem.setThemeUrl(jObjTheme.getString("themeUrl"));
		if(jObjTheme.has("name"))
			themeItem.setName(jObjTheme.getString("name"));
		if(jObjTheme.has("intro"))
			themeItem.setIntro(jObjTheme.getString("intro"));
		if(jObjTheme.has("startTime"))
			themeItem.setStartTime(jObjTheme.getLong("startTime"));
		if(jObjTheme.has("endTime"))
			themeItem.setEndTime(jObjTheme.getLong("endTime"));
		if(jObjTheme.has("rank"))
			themeItem.setRank(jObjTheme.getInt("rank"));
		
		return themeItem;
	}
	
	public static void initStaticData(Context context) {

		// The request always carries uptime 0 here, whatever uptime is stored.
		String strUrl = "https://calendar.example/hopecard/theme/sync?" + "uptime=" + 0;
		
		Logger.info("ThemeNetwork", "zzqqww  initStaticData:url:" + strUrl);
		String strResult = fetchResult(strUrl);

		if (!"".equals(strResult)) {

			try {
				JSONObject jObj = new JSONObject(strResult);

				// data is read as a string and parsed separately below. A missing data, ret or msg
				// key throws JSONException, which also skips saving the attempt time.
				String strData = jObj.getString("data");

				int ret = jObj.getInt("ret");
				String msg = jObj.getString("msg");

				if (ret == 0 && msg.equals("ok")) {
					JSONObject jObjData = new JSONObject(strData);
					Logger.warning("ThemeNetwork", "zzqqww jobject: " + jObjData.toString());

					// The uptime is stored before themes are dispatched. If it is missing, getLong
					// throws, leaving the stored uptime unchanged and starting no download.
					ThemeManager2.setUptime(context, jObjData.getLong("uptime"));

					if (jObjData.has("themeList")) {
						JSONArray jArrayTheme = jObjData.getJSONArray("themeList");

						dispatchThemeList(context, jArrayTheme);

					}
				} else {
					Logger.warning("ThemeNetwork", "zzqqww http response error:" + String.valueOf(ret));
				}
				
				PrefUtils.putLong(context, "preference_key_theme_12hrs_update", System.currentTimeMillis());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	public static void updateData(Context context) {

		String strUrl = "https://calendar.example/hopecard/theme/sync?" + "uptime=";
		//add last uptime
		long uptime = ThemeManager2.getUptime(context);
		// With a stored uptime of 1500, for example, the query ends in "uptime=1500".
		strUrl += uptime;
		
		Logger.info("ThemeNetwork", "zzqqww  updateData:url:" + strUrl);
		String strResult = fetchResult(strUrl);

		if (!"".equals(strResult)) {

			try {
				JSONObject jObj = new JSONObject(strResult);

				String strData = jObj.getString("data");

				int ret = jObj.getInt("ret");
				String msg = jObj.getString("msg");

				if (ret == 0 && msg.equals("ok")) {
					JSONObject jObjData = new JSONObject(strData);
					Logger.warning("ThemeNetwork", "zzqqww jobject: " + jObjData.toString());

					ThemeManager2.setUptime(context, jObjData.getLong("uptime"));

					if (jObjData.has("themeList")) {
						JSONArray jArrayTheme = jObjData.getJSONArray("themeList");

						dispatchThemeList(context, jArrayTheme);

					}
				} else {
					Logger.warning("ThemeNetwork", "zzqqww http response error:" + String.valueOf(ret));
				}
				
				PrefUtils.putLong(context, "preference_key_theme_12hrs_update", System.currentTimeMillis());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
