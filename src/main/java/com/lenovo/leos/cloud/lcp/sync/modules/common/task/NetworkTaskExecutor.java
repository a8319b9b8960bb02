/*
 * Retries a network call until it succeeds, fails with a non-network error, or is cancelled, and
 * blocks between attempts until connectivity returns. init registers this object with the shared
 * TaskNetworkKeeper so that connectivity broadcasts reach update, which checks that the server
 * answers before waking waiters; release unregisters it. cancel sets the flag and wakes any
 * blocked wait, so execute ends with a UserCancelException.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.task;

import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.util.resultCode.ResultCodeUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.NetWorkUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.TaskNetworkKeeper;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.UploadRuleUtil;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * 网络任务的执行器。
 *
 */
public class NetworkTaskExecutor implements Observer {

	public static final String TAG = "NetworkTaskExecutor";
	
	private ExecutorService notifyThreadPool = Executors.newCachedThreadPool();
	
	/**
	 * Read by the retry loop in execute and the wait loop in waitNetworkConnected; once it is set,
	 * no further attempt starts.
	 */
	private boolean isCancel = false; 
	
	
	private ExecuteListener mListener;
	
	/**
	 * Chooses the rule passed to UploadRuleUtil.isConnection: true requires WiFi, and false
	 * accepts a connected 2G, 3G or WiFi network.
	 */
	private boolean justWifi = true;

	
	public interface Executer {
		public Object execute() throws IOException, UserCancelException,
				AuthenticationException, BusinessException, JSONException;
	}

	public interface ExecuteListener {
		void onWait();
		void onDisconnected();
	}
	
	public NetworkTaskExecutor(ExecuteListener listener){
		this.mListener = listener;
	}

	public void init(boolean justWifi){
		this.justWifi = justWifi;
		TaskNetworkKeeper.getInstance().startListen(NetworkTaskExecutor.this);

	}
	
	public void release(){
		 TaskNetworkKeeper.getInstance().stopListen(
					NetworkTaskExecutor.this);
	}
	
	public Object execute(Executer executer) throws IOException,
			 BusinessException, JSONException {
		
		while (!isCancel) {
			try {
				return executer.execute();
			} catch (IOException e) {
				// Only IOExceptions whose parsed code is a network error are retried. Other codes
				// and all other exception types reach the caller.
				if (ResultCodeUtil.isResultNetErr(ResultCodeUtil
						.parseResultCode(e))) {
					
					// Blocks until notifyTask (or a timed wake with the connection rule met), then
					// the loop tries again.
					waitNetworkConnected();

				} else {
					throw e;
				}
			}
		}
		
		// Reached when cancel was called before an attempt or between attempts.
		throw new UserCancelException();
	}
	
	protected void waitNetworkConnected(){

		
		// waiting for connect!

		if (!isCancel) {
			if(mListener != null){
				mListener.onWait();
			}
			do {
				// Each waitTask returns after a notifyTask or at most ACTIVE_LISTEN_TIME ms, so
				// the rule is rechecked at least once a minute even with no broadcasts.
				TaskNetworkKeeper.getInstance().waitTask();
			} while (!isCancel && !UploadRuleUtil.isConnection(justWifi));
		}
	}
	
	public void cancel(){
		this.isCancel = true;
		TaskNetworkKeeper.getInstance().notifyTask();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (UploadRuleUtil.isConnection(justWifi)) {
			// The reachability check is an HTTP request, so it runs on a pool thread rather than
			// the thread that delivers the broadcast. Waiters are woken only if the server
			// answers.
			notifyThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					boolean connected = NetWorkUtil.isServerReachable();
					if (connected) {
						TaskNetworkKeeper.getInstance().notifyTask();
					}
				}
			});
		}else{
			if(mListener != null){
				mListener.onDisconnected();
			}
		}
	}
}
