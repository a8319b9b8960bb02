/*
 * Parses a JSON response whose "data" array holds app records into AppInfo2 objects, one per array
 * element, kept in array order.
 */
package com.lenovo.calendar.extentions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo2 {
    public String versionCode;
    public String appId;
    public String packageName;
    public String downloadUrl;
    public String appName;

    /**
     * Only downloadUrl, packageName and versionCode are filled from each element, all read as
     * strings; a missing key or an element that is not an object throws JSONException out of the
     * method.
     */
    public static List<AppInfo2> parseAppList(String json)
            throws JSONException {
        List<AppInfo2> itemList = new ArrayList<AppInfo2>();
        JSONObject appDataJson = new JSONObject(json);
        JSONArray appList = appDataJson.getJSONArray("data");

        if (appList != null) {
            for (int i = 0; i < appList.length(); i++) {

                JSONObject tempObject = appList.getJSONObject(i);
                AppInfo2 item = new AppInfo2();
                item.downloadUrl = tempObject.getString("downloadUrl");
                item.packageName = tempObject.getString("packageName");
                item.versionCode = tempObject.getString("versionCode");
                itemList.add(item);
            }
        }
        return itemList;
    }

}
