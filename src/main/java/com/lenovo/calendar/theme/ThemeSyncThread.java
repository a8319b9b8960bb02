/*
 * Runs one theme sync on its own thread: a full fetch through ThemeSync.initStaticData when
 * firstTime is set, otherwise ThemeSync.updateData from the stored uptime.
 */
package com.lenovo.calendar.theme;

import android.content.Context;

public class ThemeSyncThread extends Thread {
	
	private Context context;
	private boolean firstTime;

	public ThemeSyncThread(Context context, boolean firstTime) {
		this.context = context;
		this.firstTime = firstTime;
	}
	
	@Override
	public void run() {
		if(firstTime) {
			ThemeSync.initStaticData(context);
		} else {
			ThemeSync.updateData(context);
		}
	}

}
