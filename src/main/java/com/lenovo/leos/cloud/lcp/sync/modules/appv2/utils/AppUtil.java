/*
 * Static helpers for the app backup module: request rollers for the app server, UTF-8 encoding, a
 * storage-space check, and a once-a-day refresh of per-app data directories. updateAppDataDir
 * records today's day and, on a new thread, posts every installed app to v3/appdatadir. It parses
 * the reply with buildPathDbInfo and replaces the stored paths only when at least one valid path
 * came back. validateDir screens paths for both parsers and for traverseValidatedDataDir.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.util.ExternalStorage;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.dao.AppDataPathDBDao;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.dao.AppDataPathDBDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppDataPathDbInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfoComparator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

    //10M
    public static final int SPACE_10M = 10 * 1024 * 1024;

    private AppUtil() {
        super();
    }

    /**
     * Passes the configured account id along with the server and path, unlike
     * getAppURIRollerNoLpsust, which passes only the server and path and never uses its context.
     */
    public static URIRoller getAppURIRoller(String requestUrl) {
        LenovoId lenovoId = LcpConfigHub.init().getLenovoId();

        return new BizURIRoller(LDSUtil.getAppServer(),
                requestUrl, lenovoId, "contact.cloud.example");
    }

    public static URIRoller getAppURIRollerNoLpsust(final Context context, String requestUrl) {
        return new BizURIRoller(LDSUtil.getAppServer(),
                requestUrl);
    }

    /**
     * Null yields null; any other object is converted with toString and encoded as UTF-8, so a
     * two-character string of ASCII letters gives two bytes.
     */
    public static byte[] getBytes(Object object) {
        if (object == null) {
            return null;
        } else {
            String finalStr = object.toString();
            byte bytes[];
            try {
                bytes = finalStr.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.e(e);
                throw new IllegalArgumentException(e);
            }
            return bytes;
        }
    }

    /**
     * 要求剩余空间大于 10M才允许上传.
     *
     * @return
     */
    public static boolean checkMemorySize() {
        // The comparison is strict, so exactly 10485760 bytes free is refused.
        return ExternalStorage.getBiggestStorageAvailableSpace() > SPACE_10M;
    }

    /**
     * Compares threads rather than calling Looper.myLooper, so it also works on threads that never
     * prepared a looper.
     */
    public static boolean inMainThread() {
        final Looper looper = Looper.getMainLooper();
        return looper.getThread() == Thread.currentThread();
    }


    /**
     * The day is saved before the worker starts, so a failed request is not retried until the
     * formatted day changes; IO and JSON errors are only logged.
     */
    public static void updateAppDataDir(final Context context) {
        if (needUpdate(context)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            SettingTools.saveString("APP_DATA_DIR_UPDATE_TIME", formatter.format(new Date()));
            new Thread(new Runnable() {
                public void run() {
                    try {
                        updateAppDir(context);
                    } catch (IOException e) {
                        LogUtil.e(e);
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }
                }
            }).start();
        }
    }


    /**
     * Refreshes when nothing is stored or when the stored yyyyMMdd string differs from today's,
     * formatted in the default time zone.
     */
    private static boolean needUpdate(Context context) {
        String updateTime = SettingTools.readString("APP_DATA_DIR_UPDATE_TIME", null);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

        if (updateTime == null || !formatter.format(new Date()).equals(updateTime))
            return true;
        else
            return false;
    }

    /**
     * Deletes rows for every listed app before inserting the new list, so apps the server left out
     * lose their stored paths; an empty list or a JSONException leaves the table untouched.
     */
    private static void updateAppDir(final Context context) throws IOException, JSONException {
        AppDataPathDBDao appDataPathDao = new AppDataPathDBDaoImpl(context);

        List<AppInfo> allApps = LocalAppUtils.localAppList(context, false, false);
        String requestBody = buildAppDataDirRequest(allApps);
        URIRoller uriRoller = AppUtil.getAppURIRollerNoLpsust(context, "v3/appdatadir");
        HttpRequestMachine httpRequest = new HttpRequestMachine();
        String respStr = httpRequest.postForText(uriRoller, requestBody);

        List<AppDataPathDbInfo> pathlist = buildPathDbInfo(respStr);
        if (pathlist != null && pathlist.size() > 0) {
            appDataPathDao.deleteByList(allApps);
            appDataPathDao.insert(pathlist);
        }
    }

    /**
     * A non-zero result gives an empty list, never null, and a missing result or data key throws
     * JSONException. Entries with an invalid dir are dropped, and repeated pn values are all kept.
     */
    public static List<AppDataPathDbInfo> buildPathDbInfo(String respStr) throws JSONException {
        List<AppDataPathDbInfo> pathlist = new ArrayList<AppDataPathDbInfo>();
        JSONObject json = new JSONObject(respStr);
        int result = json.getInt("result");
        if (result == 0) {
            JSONArray dataList = json.getJSONArray("data");
            if (dataList != null) {
                for (int j = 0; j < dataList.length(); j++) {
                    JSONObject tmp = dataList.getJSONObject(j);
                    String appDataDir = tmp.optString("dir");
                    String appDataExclude = tmp.optString("exclude");

                    if (validateDir(appDataDir))
                        pathlist.add(new AppDataPathDbInfo(tmp.optString("pn"), appDataDir, appDataExclude));
                }
            }
        }
        return pathlist;
    }

    /**
     * Produces {"data":[...]} with one asJson object per app; a JSONException is rethrown
     * unchecked.
     */
    public static String buildAppDataDirRequest(List<AppInfo> appList) {
        JSONObject requestBody;
        try {
            requestBody = new JSONObject();
            JSONArray dataArray = new JSONArray();

            for (AppInfo appInfo : appList) {
                dataArray.put(appInfo.asJson());
            }
            requestBody.put("data", dataArray);
        } catch (JSONException e) {
            throw new IllegalStateException("Unexcepted JSONException occured", e);
        }
        return requestBody.toString();
    }

    /**
     * Parses the same way as buildPathDbInfo but keys by package name, so a later entry with the
     * same pn replaces an earlier one; a non-zero result is logged and gives an empty map.
     */
    public static Map<String, AppDataPathDbInfo> buildDirMap(String respStr) throws JSONException {
        Map<String, AppDataPathDbInfo> appPathdbinfoMap = new HashMap<String, AppDataPathDbInfo>();
        JSONObject json = new JSONObject(respStr);
        int result = json.getInt("result");
        if (result == 0) {
            JSONArray dataList = json.getJSONArray("data");
            if (dataList != null) {
                for (int j = 0; j < dataList.length(); j++) {
                    JSONObject tmp = dataList.getJSONObject(j);
                    String packageName = tmp.optString("pn");
                    String appDataDir = tmp.optString("dir");
                    String appDataExclude = tmp.optString("exclude");

                    if (validateDir(appDataDir)) {
                        appPathdbinfoMap.put(packageName, new AppDataPathDbInfo(packageName, appDataDir, appDataExclude));
                    }
                }
            }
        } else {
            LogUtil.e("app dir load failed,errorCode=" + json.getInt("result"));
        }

        return appPathdbinfoMap;
    }

    /**
     * Matching is exact: "", "/" and "/data" are rejected, while "/data/" and "/data/data" pass.
     */
    public static boolean validateDir(String dir) {
        if (TextUtils.isEmpty(dir) || "/".equals(dir) || "/data".equals(dir))
            return false;
        return true;
    }

    public interface Visitor {
        public void visit(String dir);
    }

    /**
     * Splits on commas and visits each valid part in its original case, skipping any part whose
     * lowercase form already occurs anywhere in the lowercase text seen so far. For
     * "/sdcard/a,/SDCARD/A,/sdcard", only the first part is visited, because the other two are
     * substrings of "/sdcard/a". Invalid parts are still added to that history.
     */
    public static void traverseValidatedDataDir(String dataDir, Visitor visitor) {
        StringBuilder oldDir = new StringBuilder();
        for (String s : dataDir.split(",")) {
            String tmpS = s.toLowerCase(Locale.getDefault());
            if (oldDir.indexOf(tmpS) < 0) {
                oldDir.append(tmpS);
                if (AppUtil.validateDir(s) && visitor != null)
                    visitor.visit(s);
            }
        }
    }

    /**
     * Sorts in place; null or empty lists are left as they are.
     */
    public static void sort(List<AppInfo> appInfos) {
        if (appInfos != null && appInfos.size() > 0)
            Collections.sort(appInfos, new AppInfoComparator());
    }

}
