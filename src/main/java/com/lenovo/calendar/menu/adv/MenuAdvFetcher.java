/*
 * Fetches menu advertisement entries of a given type by HTTP GET, sending the last stored update
 * time, and turns the JSON reply into MenuAdvItem objects. queryAdvertisements drives the fetch:
 * it stores the server's new update time, then passes the content list to parseAdvJsonArray. That
 * method validates each entry through parseAdvObject and caches the raw array in preferences when
 * any entry is valid. parseAdvList applies the same parsing to an array given as text.
 */
package com.lenovo.calendar.menu.adv;

import android.content.Context;

import com.lenovo.calendar.util.HttpUtils2;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuAdvFetcher {

    /**
     * Any exception from the GET is logged and swallowed, leaving the empty string, which
     * queryAdvertisements treats as no response.
     */
    private String fetchUrl(String url) {

        String strResult = "";
        try {
            strResult = HttpUtils2.httpGet(url);
        } catch (Exception e1) {
            e1.printStackTrace();
            Logger.debug("MenuAdvNetwork","yyll IOException");
        }
        Logger.debug("MenuAdvNetwork","yyll getResultByGet:strResult:"+strResult);
        
        return strResult;
    }
    
    
	public boolean queryAdvertisements(Context context, int type) {
		boolean queryResult = false;
		String url = "https://calendar.example/snatchserver/alm/sy?type="
				+ type + "&uptime=";
		// A stored 0 and a missing value both send uptime=0; otherwise the last uptime returned by
		// the server is sent.
		if (PrefUtils.getLong(context,
				"preference_menu_adv_cesuan_updatetime", 0L) == 0L) {
			url += "0";
		} else {
			url += PrefUtils.getLong(
					context, "preference_menu_adv_cesuan_updatetime", 0L);
		}

		String result = fetchUrl(url);
		if (!"".equals(result)) {
			try {
				final JSONObject jobject = new JSONObject(result);
				// The reply must carry data, ret and msg. A missing key throws JSONException,
				// which is caught below, so the method returns false.
				final String data = jobject.getString("data");
				final int ret = jobject.getInt("ret");
				final String msg = jobject.getString("msg");
				if (ret == 0 && msg.equals("ok")) {

					// data is read as a string and then parsed again as an object.
					final JSONObject jObjData = new JSONObject(data);
					Logger.debug("MenuAdvNetwork",
							"yyll jobject: " + jObjData.toString());
					
					// The update time is stored before the content list is checked, so it advances
					// even when the list is absent or no entry is valid.
					PrefUtils.putLong(context,
		    				"preference_menu_adv_cesuan_updatetime", jObjData.getLong("uptime"));
					
					if (jObjData.has("Content-list")) {
						final JSONArray contentList = jObjData
								.getJSONArray("Content-list");
						// The result is true only when at least one entry parsed successfully.
						if (parseAdvJsonArray(context, contentList, type).size() > 0) {
							queryResult = true;
						}
					}
				} else {
					Logger.debug("MenuAdvNetwork",
							"yyll http response error:" + String.valueOf(ret));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return queryResult;
	}

	
    /**
     * Parses array text in the same format as the server's content list; when any entry is valid,
     * this also rewrites the cached array string.
     */
    public List<MenuAdvItem> parseAdvList(Context context, String jsonText, int type) throws JSONException {
        final JSONArray jsonArray = new JSONArray(jsonText);
        return parseAdvJsonArray(context, jsonArray, type);
    }

    /**
     * A non-object element throws out of the loop. Objects that lack required keys are logged and
     * skipped.
     */
    private List<MenuAdvItem> parseAdvJsonArray(Context context, JSONArray jArray, int type) throws JSONException {
        final List<MenuAdvItem> advList = new ArrayList<MenuAdvItem>();
        for (int i = 0; i < jArray.length(); i++) {
            final JSONObject obj = jArray.getJSONObject(i);
            final MenuAdvItem advObject = parseAdvObject(obj, type);
            if (advObject != null) {
            	advList.add(advObject);
            } else {
            	Logger.debug("MenuAdvNetwork","yyll adv parse failed:" + obj.toString());
            }
        }
        // The whole array, skipped entries included, is cached, and only when at least one entry
        // is valid, so an all-invalid reply keeps the previous cache.
        if (advList.size() > 0) {
        	PrefUtils.putString(context,
                    "preference_menu_adv_cesuan_json_str", jArray.toString());
        }
        return advList;
    }

    /**
     * image, slot, uuid and status are required, name is optional, and type comes from the caller.
     * Any missing required key yields null, and a slot or status that is not an int throws.
     */
    private MenuAdvItem parseAdvObject(JSONObject obj, int type) throws JSONException {
        boolean success = true;
        MenuAdvItem adv = new MenuAdvItem();
        adv.setType(type);
        if (obj.has("image")) {
            adv.setImage(obj.getString("image"));
        } else {
            success = false;
        } 	
        if (obj.has("name")) {
            adv.setName(obj.getString("name"));
        }         
        if (obj.has("slot")) {
            adv.setSlot(obj.getInt("slot"));
        } else {
            success = false;
        } 
        if (obj.has("uuid")) {
            adv.setUuid(obj.getString("uuid"));
        } else {
           success = false;
        }      
        if (obj.has("status")) {
            adv.setStatus(obj.getInt("status"));
        } else {
           success = false;
        }
                  
        return (success? adv : null);
    }
	
}
