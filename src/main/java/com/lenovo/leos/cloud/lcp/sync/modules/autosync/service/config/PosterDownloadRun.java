/*
 * Decides when to fetch the auto-backup configuration again from the activities server, and hands
 * the reply to AutoTaskService. start fetches once at least twelve hours (43200000 ms) have passed
 * since the stored request time; otherwise it only calls checkAndstart on the stored settings. The
 * fetch runs under a ReentrantLock taken with tryLock, so an overlapping call returns false at
 * once instead of waiting.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.autosync.service.config;

import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.configure.service.ConfigBaseService;
import android.content.Context;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.autosync.util.AutoBackupConstants;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.NetWorkUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class PosterDownloadRun {
	
	private static final String TAG = "PosterDownloadTask";
	private Context context = ContextUtil.getContext();
	private HttpRequestMachine httpMachine;
	/**获取服务器配置的互斥锁*/
	private ReentrantLock lock;
	
	/**配置请求时间间隔(ms)*/
	public static final long CONFIG_REQUEST_INTERVAL = 43200000L;
	/**请求时间*/
	public static final String REQUEST_BEGIN_TIME = "request_begin_time";

	public static final String KEY_STORE_ID = "lenovo:channel";
	
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile PosterDownloadRun instance;
	
	public static PosterDownloadRun getInstance(Context con){
		if(instance == null){
			synchronized (PosterDownloadRun.class){
				if(instance == null){
					instance = new PosterDownloadRun();
				}
			}
		}
		return instance;
	}

	private PosterDownloadRun() {
		assert (context != null);
		httpMachine = new HttpRequestMachine();
		lock = new ReentrantLock();
	}

	public boolean start(){
		long nowTime = System.currentTimeMillis();
		// With no stored time, the default 0 makes the difference exceed the interval, so the
		// first call always fetches.
		long beginTime = SettingTools.readLong(REQUEST_BEGIN_TIME, 0L);
		if (nowTime - beginTime >= CONFIG_REQUEST_INTERVAL){
			Log.d(TAG, "第一次进入或超过12小时，重新获取服务器自动备份配置");
			return startDowload();
		} 
		return checkAndRestartTask();
	}
	
	/**
	 * 检查并重新闹铃或重启服务
	 * @param jsonObj 服务器返回的数据
	 * @return 
	 */
	private boolean checkAndRestartTask(JSONObject jsonObj){
		ConfigBaseService autoTaskService = AutoTaskService.getInstance(context);
		if (null != jsonObj) {
			autoTaskService.resolveJson(jsonObj);
			Log.d(TAG, "服务器自动备份配置已成功保存");
		}
		return autoTaskService.checkAndstart();
	}
	
	/**
	 * 重新闹铃或重启服务
	 * @return 
	 */
	private boolean checkAndRestartTask(){
		return checkAndRestartTask(null);
	}

	/**
	 * 加锁后获取服务器配置
	 * @return 
	 */
	private boolean startDowload() {
		boolean result = false;
		// Any exception from the fetch is printed and the method returns false. The finally block
		// always releases the lock.
		if (lock.tryLock()) {
			try {
				result = fetchServerConfig();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				lock.unlock();
			}
		} else {
			Log.d(TAG, "获取锁失败，上次触发获取服务器配置线程在30s内都还没有结束");
		}
		return result;
	}
	
	/**
	 * 读取服务器配置
	 */
	public boolean fetchServerConfig() throws Exception{
		// When the server is unreachable, no request time is saved, so the next start tries again
		// instead of waiting twelve hours.
		if (NetWorkUtil.isServerReachable()){
			JSONObject jsonObj = getConfigJson();
			if(null!=jsonObj){
				// The time is saved before the reply is applied, so a failure inside
				// checkAndRestartTask still postpones the next fetch by twelve hours.
				SettingTools.saveLong(REQUEST_BEGIN_TIME, System.currentTimeMillis());
				return checkAndRestartTask(jsonObj);
			}
			SettingTools.saveLong(REQUEST_BEGIN_TIME, System.currentTimeMillis());
		}
		return false;

	}
	
	/**
	 * 获取分布式配置信息
	 * 
	 * @return
	 */
	private JSONObject getConfigJson() throws Exception {
		final String uriExt = AutoBackupConstants.APP_RECOMMEND_SYNC_SERVICE_CONFIG;
		BizURIRoller bizUriRoller = new BizURIRoller(LDSUtil.getActivitiesServer(), uriExt);
		String strJson = httpMachine.getForText(bizUriRoller);
		// If the body is not a JSON object, the constructor throws JSONException. It propagates to
		// startDowload before any request time is saved.
		JSONObject jsonObj = new JSONObject(strJson);
		Log.d(TAG, "当前服务器自动备份配置为：" + jsonObj.toString());
		return jsonObj;
	}

}
