/*
 * Keeps one process-wide holder for shared settings: the application context, an identity object,
 * an account service and an optional tracking service. init() creates the instance lazily with
 * double-checked locking on the class, and the volatile field makes the fully built instance
 * visible to other threads. The constructor installs a default account service, which callers may
 * replace through the setter. The tracking service stays null until it is set.
 */
package com.lenovo.leos.cloud.lcp;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.DefaultLenovoPsService;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.track.TrackService;
import com.lenovo.leos.cloud.lcp.common.util.lsf.LenovoPsService;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

/**
 * @description
 * 统一配置中心
 */
public final class LcpConfigHub {
	
	public static final String CLOUD_SERVER = "https://sync-api.example";
	
	private boolean inited = false;
	
	private Context context;
	private LenovoId lenovoId;
	private LenovoPsService lenovoPsService;
	private TrackService trackService;

	
	/* ***
	 * 单例模式
	 * 
	 */
	private static volatile LcpConfigHub instance = null;
	
	private LcpConfigHub(){
		lenovoId = new LenovoId.LenovoIdImpl();
		context = ContextUtil.getContext();
		assert context != null;
		inited = true;
		
		lenovoPsService = new DefaultLenovoPsService();  //使用默认提供的服务类
	}
	
	public Context getContext() {
		return context;
	}

	public LenovoPsService getLenovoPsService() {
		return lenovoPsService;
	}

	public void setLenovoPsService(LenovoPsService lenovoPsService) {
		this.lenovoPsService = lenovoPsService;
	}

	public TrackService getTrackService() {
		return trackService;
	}

	public void setTrackService(TrackService trackService) {
		this.trackService = trackService;
	}

	public LenovoId getLenovoId() {
		return lenovoId;
	}

	public static LcpConfigHub init(){
		if(instance == null || !instance.inited){
			synchronized (LcpConfigHub.class) {
				// The check is repeated inside the lock so that two threads that both passed the
				// first check do not each build an instance.
				if(instance == null || !instance.inited){
					instance = new LcpConfigHub();
				}
			}
		}
		return instance;
	}
}
