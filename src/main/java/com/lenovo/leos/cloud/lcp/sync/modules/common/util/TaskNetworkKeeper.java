/*
 * Shares one connectivity watcher and one wait point among network tasks. A broadcast receiver,
 * registered while at least one observer listens, notifies all observers when the connection state
 * string changes. waitTask starts a thread that checks the server every ACTIVE_LISTEN_TIME ms and
 * notifies observers once it answers, then blocks the caller on waitObject until notifyTask or the
 * timeout.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.Observable;
import java.util.Observer;

public class TaskNetworkKeeper {
	public static final String NETWORK_STATE_NOTFOUND = "networknotfound";
	protected static final long ACTIVE_LISTEN_TIME = 1000 * 60;
	public static final String TAG = "TaskNetworkKeeper";
	private static TaskNetworkKeeper instance = null;
	private Object waitObject = new Object();
	private Thread activeListenThread;
	/**
	 * Starts empty, so the first broadcast always differs and notifies observers.
	 */
	private  String lastConnectState = "";

	/**
	 * Observable notifies only when its changed flag is set, and setChanged is protected.
	 * Returning true here lets every notifyObservers call reach the observers.
	 */
	private static Observable observable = new Observable() {

		@Override
		public boolean hasChanged() {
			return true;
		}

	};
	private TaskNetworkKeeper() {
	}

	private String checkConnectState(Context context) {
		String connectState = NETWORK_STATE_NOTFOUND;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			if (activeNetwork != null) {
				// The state reads like "true_<type>_<subtype>", so losing the connection or moving
				// to another network type or subtype changes the string.
				connectState = (activeNetwork.getState() == NetworkInfo.State.CONNECTED)
						+ "_" + activeNetwork.getType() + "_" + activeNetwork.getSubtype();
			}
		}
		return connectState;
	}

	public static synchronized TaskNetworkKeeper getInstance() {
		if (instance == null) {
			instance = new TaskNetworkKeeper();
		}
		return instance;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String curConnectState = checkConnectState(context);
			LogUtil.devDebug("Cai","net onReceive:"+lastConnectState+"/"+curConnectState);
			// Repeated broadcasts for an unchanged state are dropped.
			if (!lastConnectState.equals(curConnectState)) {
				lastConnectState = curConnectState;
				observable.notifyObservers();
			}
		}
	};

	public synchronized void startListen(Observer observer) {
		LogUtil.devDebug(TAG, "startListen");
		// The receiver is registered only with the first observer and unregistered in stopListen
		// when the last one leaves. The catch there covers an unregister when no receiver was
		// registered.
		if (observable.countObservers() == 0) {
			ContextUtil.getContext().registerReceiver(
					receiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		observable.addObserver(observer);
	}

	public synchronized void stopListen(Observer observer) {
		LogUtil.devDebug(TAG, "stopListen");
		observable.deleteObserver(observer);
				
		if (observable.countObservers() == 0) {
			try {
				ContextUtil.getContext().unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				LogUtil.w(e);
			}
		}
	}

	public synchronized void startActiveListen() {
		LogUtil.devDebug(TAG, "try start active listen");
		// start listen
		if ((activeListenThread != null && activeListenThread.isAlive())) {
			// has started
			LogUtil.devDebug(TAG, "start active listen failed,is listenning");
			return;
		}

		activeListenThread = new Thread(new Runnable() {

			@Override
			public void run() {

				while (true) {
					// check server
					LogUtil.devDebug(TAG, "try to check isServerReachable");
					if (NetWorkUtil.isServerReachable()) {
						observable.notifyObservers();
						return;
					}

					try {
						// An interrupt is printed and polling goes on.
						Thread.sleep(ACTIVE_LISTEN_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		
		activeListenThread.start();
		LogUtil.devDebug(TAG, "start active listen success");
	}
	
	/**
	 * Starts polling, then waits on waitObject until notifyTask, an interrupt or ACTIVE_LISTEN_TIME ms pass.
	 */
	public void waitTask() {

		TaskNetworkKeeper.getInstance().startActiveListen();

		synchronized (waitObject) {
			try {
				// No condition is checked here, so callers recheck their own after it returns, as
				// NetworkTaskExecutor.waitNetworkConnected does.
				waitObject.wait(ACTIVE_LISTEN_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void notifyTask() {
		synchronized (waitObject) {
			// Wakes every thread blocked in waitTask, not just one.
			waitObject.notifyAll();
		}
	}
}
