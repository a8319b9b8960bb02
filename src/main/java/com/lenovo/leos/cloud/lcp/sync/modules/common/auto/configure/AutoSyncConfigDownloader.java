/*
 * Builds a JSON description of the device and app and posts it to the "v2/terminalconfig" path on
 * the activities server. The JSON reply goes to AutoSyncServerConfigService, which applies it and
 * then starts tasks through checkAndstart. start() downloads only when 12 hours have passed since
 * the last successful download. Otherwise it just reruns checkAndstart with the config the service
 * already holds. A ReentrantLock lets one download run at a time through start(); a second caller
 * gets false immediately instead of waiting. The singleton reads the application context once,
 * when it is built.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.auto.configure;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.configure.service.AutoSyncServerConfigService;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.configure.service.ConfigBaseService;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.NetWorkUtil;
import com.lenovo.leos.cloud.lcp.wrap.Context4BindServiceUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

import java.lang.reflect.Field;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoSyncConfigDownloader {
    private static final String TAG = "CalendarAutoSyncTask";
    /**
     * Settings key for the time of the last download that returned a reply. It is written only in
     * fetchServerConfig.
     */
    public static final String REQUEST_BEGIN_TIME = "request_begin_time";
    private static AutoSyncConfigDownloader instance;
    public static final String KEY_STORE_ID = "lenovo:channel";
    private Context mContext = null;
    private HttpRequestMachine httpMachine;
    private ReentrantLock lock;
    /**
     * 12 hours, which is 43,200,000 ms.
     */
    public static final long CONFIG_REQUEST_INTERVAL = 12 * 60 * 60 * 1000;
    public static synchronized AutoSyncConfigDownloader getInstance(){
        if(instance == null){
            instance = new AutoSyncConfigDownloader();
        }
        return instance;
    }
    private AutoSyncConfigDownloader(){
        mContext = ContextUtil.getContext();
        httpMachine = new HttpRequestMachine();
        lock = new ReentrantLock();
    }

    public boolean start(){
        // 默认12小时询问一次服务器,配置重置
        long nowTime = System.currentTimeMillis();
        long beginTime = SettingTools.readLong(REQUEST_BEGIN_TIME, 0);
        // With no stamp, the default 0 forces a download. For example, a stamp at hour 0 and a
        // time at hour 11 reuses the held config, while hour 12 (exactly equal) downloads. A clock
        // set back gives a negative difference, so the held config is reused.
        if (nowTime - beginTime >= CONFIG_REQUEST_INTERVAL) {
            Log.d(TAG, "第一次进入或超过12小时，重新获取服务器自动备份配置");
            return startDowload();
        } else {
            return checkAndRestartTask();
        }
        
    }
    
    /**
     * A null config leaves the service's current settings untouched. Otherwise resolveJson runs
     * before checkAndstart so the new values are used.
     */
    private boolean checkAndRestartTask(JSONObject defaultConfig){
        ConfigBaseService autoTaskService = AutoSyncServerConfigService.getInstance();
        if(defaultConfig != null){
            autoTaskService.resolveJson(defaultConfig);
        } 
        return autoTaskService.checkAndstart();

    }
    
    private boolean checkAndRestartTask(){
        return checkAndRestartTask(null);
    }

    /**
     * 在持有锁的情况下获取服务器配置，锁被占用时直接返回
     */
    private boolean startDowload() {
        // tryLock does not wait. Any exception from the download is logged and turned into false,
        // and the finally block always releases the lock.
        if(lock.tryLock()){
            try{
                return fetchServerConfig();
            }catch(Exception e){
                Log.e(TAG, "获取服务器自动备份配置", e);
            }finally{
                lock.unlock();
            }
        }else{
            Log.d(TAG, "获取锁失败，上次触发获取服务器配置线程在30s内都还没有结束");
        }
        return false;
    }
    
    /**
     * This method is public and takes no lock, so a direct caller bypasses the one-at-a-time guard
     * in startDowload.
     */
    public boolean fetchServerConfig() throws Exception{
        // When the server is unreachable it returns false without writing the stamp, so the next
        // start() tries again.
        if(NetWorkUtil.isServerReachable()){
            JSONObject configJson = getConfigJson();
            if (configJson != null) {
                // 记录本次请求时间
                SettingTools.saveLong(REQUEST_BEGIN_TIME, System.currentTimeMillis());
                return checkAndRestartTask(configJson);
            } 
        }
        return false;
    }

    /*
     * 获取服务器配置
     */
    private JSONObject getConfigJson() throws Exception {
        // Exceptions from gathering device info propagate to the caller.
        JSONObject postObj = getSystemInfo(mContext);

        BizURIRoller roller = new BizURIRoller(LDSUtil.getActivitiesServer(),
                "v2/terminalconfig", LcpConfigHub.init().getLenovoId(), "sync-api.example");

        String respStr = httpMachine.postForText(roller, postObj.toString());
        // The reply body must parse as a JSON object, or JSONException propagates. A parsed reply
        // is always returned non-null.
        JSONObject json = new JSONObject(respStr);
        //测试打印日志
        LogUtil.devDebug(TAG, "当前服务器自动备份配置为：" + json.toString());

        return json;
    }

    private JSONObject getSystemInfo(Context context) throws JSONException,
            PackageManager.NameNotFoundException {

        // Top-level fields describe the device, build, locale, display and package. The nested
        // "properties" object holds the SIM, operator, cell and account fields.
        JSONObject info = new JSONObject();

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        info.put("device_id", tm.getDeviceId());

        info.put("device_model", Build.MODEL);
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);

        info.put("lang", getLanguage(context));

        info.put("android_version", Build.VERSION.SDK_INT);
        info.put("version_release", Build.VERSION.RELEASE);
        info.put("android_sdk", Build.VERSION.SDK);

        String macAddr = getMacAddr(context);
        info.put("mac", macAddr);
        
        JSONObject props = new JSONObject();
        // SIM and cell fields are added only when the SIM is ready. If something fails partway,
        // the fields already put stay and the rest are skipped. A cell location that is not a
        // GsmCellLocation fails the cast, which is also caught.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            try {
                props.put("phone_line_1", tm.getLine1Number());
                props.put("network", tm.getNetworkOperator());
                props.put("network_name", tm.getNetworkOperatorName());
                props.put("sim_operator", tm.getSimOperator());
                props.put("sim_serial_number", tm.getSimSerialNumber());
                props.put("sim_subscriber_id", tm.getSubscriberId());
                GsmCellLocation gsmLocal = (GsmCellLocation) tm.getCellLocation();
                if (gsmLocal != null) {
                    int cid = gsmLocal.getCid();
                    int lac = gsmLocal.getLac();
                    props.put("gsm_location_cid", cid);
                    props.put("gsm_location_lac", lac);
                }
            } catch (Exception ex) {
            }
        }

        // If the user name lookup fails, the field is left out and the request goes ahead.
        try {
            String userName = LsfWrapper.getUserName(Context4BindServiceUtil.getReference().get());
            props.put("lenovo_user_name", userName);
        } catch (Exception e) {
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm != null) {
            info.put("dpi", dm.densityDpi);
            // Written as width*height, for example 1080*1920.
            String screen = String.format("%d*%d", dm.widthPixels, dm.heightPixels);
            info.put("screen", screen);
        }

        ApplicationInfo appInfo = context.getApplicationInfo();
        info.put("package_name", appInfo.packageName);

        PackageManager manger = context.getPackageManager();
        PackageInfo pInfo = manger.getPackageInfo(appInfo.packageName, 0);
        // True when the FLAG_SYSTEM bit is set in the app flags.
        info.put("in_system", (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        info.put("version_code", pInfo.versionCode);
        info.put("version_name", pInfo.versionName);

        // getField throws when the field does not exist, so the catch supplies the current time as
        // install_time.
        try {
            Class<? extends PackageInfo> clazz = pInfo.getClass();
            Field field = clazz.getField("firstInstallTime");
            if (field != null) {
                info.put("install_time", field.getLong(pInfo));
            }
        } catch (Exception ex) {
            info.put("install_time", System.currentTimeMillis());
        }
        // 根据META-DATA中配置的lenovo:channel对应的值来上传推广渠道id
        PackageManager pckMan = context.getPackageManager();
        ApplicationInfo appInfo1 = pckMan.getApplicationInfo(appInfo.packageName,
                PackageManager.GET_META_DATA);
        Bundle bundle = appInfo1.metaData;
        if (bundle != null) {
            String metaSpreadChannelId = bundle.getString(KEY_STORE_ID);
            // spread_channel_id is sent only when the meta-data value is non-empty.
            if (!TextUtils.isEmpty(metaSpreadChannelId)) {
                info.put("spread_channel_id", metaSpreadChannelId);
            }
            // A missing SUS_VERTYPE is null, and JSONObject.put with a null value removes the key,
            // so "channel" is then absent.
            String susVerType = bundle.getString("SUS_VERTYPE");
            info.put("channel", susVerType);
        }

        // Attached last, after all of its fields have been set.
        info.put("properties", props);

        return info;
    }

    /**
     * Returns "unknown" when there is no connection info or the address is empty. Otherwise the
     * address is upper-cased and every run of colons, dots or spaces is removed, so "ab:cd"
     * becomes "ABCD".
     */
    private String getMacAddr(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "unknown";
        }
        final String macStr = wifiInfo.getMacAddress();

        return TextUtils.isEmpty(macStr) ? "unknown" : macStr.toUpperCase().replaceAll("[:\\. ]+",
                "");
    }

    /**
     * The locale's toString has "_" replaced by "-", so "en_US" becomes "en-US". If reading the
     * configuration throws, the default "zh-CN" is kept.
     */
    private String getLanguage(Context ctx) {
        String lang = "zh-CN";
        try {
            Configuration config = ctx.getResources().getConfiguration();
            lang = config.locale.toString().replace('_', '-');
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return lang;
    }
}
