/*
 * Starts a calendar auto-sync on a broadcast, but only after a chain of gates all pass. The gates
 * are: the auto-sync switch is on, the platform is ICE_CREAM_SANDWICH or later, at least 60
 * seconds have passed since the last accepted broadcast, an account is logged in, none of the
 * packages in PhotoSettingManager.LENOVO_SYNC_PACKAGE_NAME is installed, and the ActivityManager
 * is available. The first gate that fails returns early. Only the throttle writes state: it stamps
 * the time when it passes or when the clock has gone backwards.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.auto;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.util.PhotoSettingManager;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

public class SignalChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "CalendarAutoSyncTask";
    /**
     * Settings key that holds the time, in milliseconds, of the last broadcast the throttle let
     * through.
     */
    private static final String LAST_CHECK_TIME = "LAST_SCREEM_OFF_TIME";
    //每两次解锁间隔时间
    private static final int SCREEM_OFF_INTERVAL = 60 * 1000; 
    
    /**
     * Kept for checkLeSyncAppInstalled and overwritten on every onReceive.
     */
    private Context context = null;
    @Override
    public void onReceive(Context context, Intent intent) {
    	this.context = context;
        Log.d(TAG, "sdk:检测到用户解锁操作");
        if(!CalendarAutoSyncController.IsAutoSyncSwitchOn){
            Log.d(TAG, "sdk:日历自动同步开关没有打开，退出自动同步");
            return;
        }
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            Log.d(TAG, "sdk:系统不支持同步日历，退出自动同步");
            return;
        } 
        
        // The throttle runs before the login and installed-app gates. A broadcast that passes it
        // stamps the time even if a later gate stops the sync, and the next broadcast within 60 s
        // is then rejected.
        if(!checkCondition(intent)){
            return;
        }
        

        if(!LsfWrapper.isUserLogin()){
            Log.d(TAG, "sdk:用户没有登录，退出自动同步");
            return;
        } 
        
        if(checkLeSyncAppInstalled()){
        	 Log.d(TAG, "sdk:检测到有云服务，退出自动同步");
        	 return;
        }

        ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager == null) {
            Log.d(TAG, "sdk:未知异常情况下获取的activityManager为null，退出自动同步");
            return;
        } 
        
        // Reached only when every gate above has passed.
        CalendarAutoSyncTask.getIntance().execute();
        
    }
    
    private boolean checkCondition(Intent intent){
        boolean result = false;
        // TAG is a static constant, so every receiver instance shares this lock and the read,
        // compare and write of the stamp happen as one step.
        synchronized (TAG) {
            long curr = System.currentTimeMillis();
            // The default is 0, so the very first check always passes because the difference is
            // huge.
            long lastCheckTime = SettingTools.readLong(LAST_CHECK_TIME, 0L);
            long screenoffInternal = curr - lastCheckTime;
            // For example, a stamp of 1,000,000 and a current time of 990,000 gives -10,000. The
            // stamp is reset to now and this broadcast is rejected.
            if(screenoffInternal<0){
                Log.d(TAG, "当前时间小于上次检查时间，说明系统时间有修改，退出检查");
                SettingTools.saveLong(LAST_CHECK_TIME, curr);
                return false;
            }
            // For example, with a stamp of 1,000,000, a time of 1,030,000 gives 30,000 and is
            // rejected without changing the stamp. A time of 1,060,000 gives 60,000 and passes.
            if(screenoffInternal < SCREEM_OFF_INTERVAL){
                Log.d(TAG, "2次解锁屏幕(通知)时间间隔小于60S，退出自动备份");
                return false;
            }
            SettingTools.saveLong(LAST_CHECK_TIME, curr);
            result = true;

        }
        return result;
    }
    
    private boolean checkLeSyncAppInstalled(){
    	 boolean result = false;
    	  // Stops at the first installed package. An empty list returns false.
    	  for (String packageName : PhotoSettingManager.LENOVO_SYNC_PACKAGE_NAME) {
              if (PhotoSettingManager.isAppInstalled(context, packageName, null)) {
            	  result = true;
            	  break;
              }
          }
    	  return result;
    }
}
