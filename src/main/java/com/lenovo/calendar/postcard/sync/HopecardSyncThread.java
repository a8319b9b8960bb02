/*
 * Runs one postcard sync pass off the main thread. The first run fetches the initial data and then
 * checks for updates. Later runs send local hit counts with the check, then reset the counts and
 * clean up files.
 */
package com.lenovo.calendar.postcard.sync;

import android.content.Context;
import android.util.Log;

import com.lenovo.calendar.postcard.storage.PostcardManager;

public class HopecardSyncThread extends Thread{
	private Context context;
	private boolean firstTime;//first run
	
	public HopecardSyncThread(Context context, boolean firstTime){
		this.context = context;
		this.firstTime = firstTime;
	}
	@Override
	public void run() {
		if(firstTime){
			Log.i("Hopecard","HopecardBackgroundThread:FirstTime!");
			HopecardConfigSync.initStaticData(context);
			// No lists are passed, so the check URL carries only the uptime.
			HopecardConfigSync.checkUpdateStatus(context,null,null);
		}else{
			PostcardManager localData = new PostcardManager(context);
			String[] lists = localData.getHitCounts();
			// lists[0] is sent as the content list and lists[1] as the hit count list.
			HopecardConfigSync.checkUpdateStatus(context,lists[0],lists[1]);
			// The second reset clears the counts even when the check fails or gets a non-ok reply,
			// because checkUpdateStatus resets only on an ok response.
			localData.resetHitCounts();
			localData.cleanUnusedFiles();
		}
	}
}
