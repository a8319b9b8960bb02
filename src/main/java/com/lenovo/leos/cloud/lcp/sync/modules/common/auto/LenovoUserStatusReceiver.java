/*
 * Runs in the background when a broadcast arrives and checks whether the account is logged in. On
 * logout it resets the saved "version" setting to 0, clears TaskCache and the private calendar
 * data, then tells every registered observer onLsfLogout. On login it only tells observers
 * onLsfLogin. Observers implement LsfUserStatusObservable and register with the
 * LsfUserStatusObserver singleton. Their callbacks run on the receiver's worker thread while that
 * singleton's lock is held.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.auto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cache.TaskCache;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.privatedata.PrivateDBHelper;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LenovoUserStatusReceiver  extends BroadcastReceiver{
    
    private final static String TAG = "LenovoUserStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored. Any other intent triggers the same check whatever its action,
        // because the action is only logged.
        if(intent != null){
            Log.d(TAG,"sdk onReceive : "+intent.getAction());
            onUserStatusChanged(context);
        }
    }
    
    /**
     * 登陆或退出
     * @param context
     */
    private void onUserStatusChanged(final Context context){
        // Each broadcast starts its own thread, so the data clearing and the observer callbacks do
        // not run on the thread that delivered the broadcast. Two close broadcasts can therefore
        // be handled at the same time.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
		            if (!LsfWrapper.isUserLogin()){
		                Log.d(TAG,"sdk 检测到帐号登出");
		                // A failure while clearing local data is only logged, and the logout
		                // notification below is still sent.
		                try {
		                    SettingTools.saveInt("version", 0);
		                    TaskCache.clear();
		                    
		                    PrivateDBHelper.clearData();
		                    Log.d(TAG,"sdk 已清空日程私有数据");
		                } catch (Exception e) {
		                    Log.d(TAG,"sdk 清空日程私有数据失败");
		                }
		                
		                // Observers are told of the logout only after the clearing has been
		                // attempted, so they see the local data already reset.
		                LsfUserStatusObserver.getInstance().notifyObservable(false);
		            } else {
		                Log.d(TAG,"sdk 检测到帐号登录");
		                LsfUserStatusObserver.getInstance().notifyObservable(true);
		            }
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}).start();
    }
    
    public static class LsfUserStatusObserver {
        
        /**
         * Set only by getInstance, and the constructor is private, so it is non-null whenever an
         * instance method runs and locks on it.
         */
        private static LsfUserStatusObserver selfInstance;
        private List<LsfUserStatusObservable> observables;
        
        private LsfUserStatusObserver(){
            observables = Collections.synchronizedList(new ArrayList<LsfUserStatusObservable>());
        }
        
        /**
         * The instance is created lazily under the class lock. The methods below lock on this
         * instance.
         */
        public static synchronized LsfUserStatusObserver getInstance(){
            if(selfInstance == null){
                selfInstance = new LsfUserStatusObserver();
            } 
            return selfInstance;
        }
        
        public void addObservable(LsfUserStatusObservable lsfUserStatusOberver){
            synchronized (selfInstance) {
                // contains uses equals, so registering the same observer twice keeps a single
                // entry and it is notified once.
                if(!observables.contains(lsfUserStatusOberver)){
                    observables.add(lsfUserStatusOberver);
                }
            }
        }
        
        public void removeObservable(LsfUserStatusObservable lsfUserStatusOberver){
            synchronized (selfInstance) {
                observables.remove(lsfUserStatusOberver);
            }
        }
        
        public void notifyObservable(boolean isLogin){
            synchronized (selfInstance) {
                // The callbacks run while the lock is held, so add and remove calls from other
                // threads wait until every observer has returned.
                for(LsfUserStatusObservable obsver : observables){
                    if(isLogin){
                        obsver.onLsfLogin();
                    } else {
                        obsver.onLsfLogout();
                    }
                }
            }
        }
        
    }
    
    /**
     * Implemented by anyone who wants to hear about account changes. Exactly one of the two
     * methods is called per broadcast.
     */
    public interface LsfUserStatusObservable {
        
        public void onLsfLogin();
        
        public void onLsfLogout();
        
    }

}
