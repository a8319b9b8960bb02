/*
 * Worker thread that runs the subscription sync steps in SubscribePrefs and then notifies its
 * listener. On a first run it initialises, requests a token and polls briefly for it. If no token
 * arrives, it stops without notifying; otherwise it pulls the initial data. The channel, content,
 * top-image and notification syncs run on a first run or once the 8-hour interval has passed.
 */
package com.lenovo.calendar.subscription.util;

import android.content.Context;

import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.util.PrefUtils;

public class SubscribeSyncThread extends Thread{
    /**
     * the listener to inform sync complete event
     *
     */
	public interface SyncListener{
		/**
		 * sync complete
		 */
	    public void onSyncFinished();
	}
    
	private SyncListener listener = null;
	private Context context;
	private boolean firstTime;
	public SubscribeSyncThread(Context context,boolean isFirstTime,SyncListener listener){
		
		// Keeping only the application context means the thread does not hold a caller's Activity
		// alive while it runs.
		this.context = context.getApplicationContext();
		this.firstTime = isFirstTime;
		this.listener = listener;
	}
	
	@Override
	public void run(){
	    if(firstTime){
            SubscribePrefs.initSubscription(this.context);
            SubscribePrefs.requestToken(this.context);

            // Counts the checks: the loop sleeps at most twice, 500 ms each, about one second in
            // all, before giving up.
            int count = 1;

            // wait briefly for the token to become available
            while(SubscribePrefs.getString(this.context,"token_str_ssl").equals("")){
                if(count < 3){
                    count++;

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }

            // Without a token the thread ends here, and onSyncFinished is never called.
            if(SubscribePrefs.getString(this.context,"token_str_ssl").equals("")){
                return;
            }

            SubscribePrefs.syncInitialData(this.context);
            SubscribePrefs.putBoolean(this.context,"subscribe_db_cleared",false);
        }
	    
	    // 8 * 3600000 ms is 8 hours; this check also runs on a first run.
	    boolean isSync = PrefUtils.isTimeRangeElapsed(context, "preference_key_subs_8hrs_update", 8*3600000L);
	    
		if(firstTime || isSync){

            Logger.debug("SubscribeBackgroundSyncThread not first time");

			SubscribePrefs.syncChannels(this.context);

			SubscribePrefs.syncChannelContents(this.context);

			SubscribePrefs.syncTopImages(this.context);
            SubscribePrefs.syncNotifications(this.context);
		}
		
		// The listener is called on this worker thread, not on the UI thread.
		if(this.listener != null){
			this.listener.onSyncFinished();
		}
	}
}
