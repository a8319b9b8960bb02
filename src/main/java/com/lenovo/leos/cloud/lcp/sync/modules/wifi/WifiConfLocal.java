package com.lenovo.leos.cloud.lcp.sync.modules.wifi;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.wificfg.WifiConf;
import com.lenovo.leos.cloud.lcp.common.wificfg.WifiConfGroup;
import com.lenovo.leos.cloud.lcp.common.wificfg.WifiConfProp;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.root.RootUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.wifi.exception.WifiConfEx;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.antlr.runtime.RecognitionException;

public class WifiConfLocal extends WifiConfFile{
    int version;
    long lastModify;

    boolean cacheRefreshed=false;

    static String confPath_=null;
    public static String confPath(){
    	if(confPath_==null){
    		confPath_ = Environment.getDataDirectory()+ "/misc/wifi/wpa_supplicant.conf";
    	}
    	return confPath_;
    }

    static String cachePath_=null;
    public static String cachePath(){
    	if(cachePath_==null){
			Context context=ContextUtil.getContext();
			File fileDir = context.getFilesDir();
			cachePath_=fileDir.getAbsolutePath() + "/" + "wpa_supplicant.cache";
    	}
    	return cachePath_;
    }

	@Override
	public long lastModifyTime() throws WifiConfEx {
		try{
			refreshCache();
		} catch (IOException e) {
		}
		return cacheLastModifyTime();
	}

	long persistedTimestamp(){
		return Misc.WifiConfPreference.lastSyncTime();
	}

	void newpersistedTimestamp(long newTimestamp){
		Misc.WifiConfPreference.newLastSyncTime(newTimestamp);
	}

	public boolean isModifed() throws WifiConfEx {
		if( Misc.timeCompare(lastModifyTime(), persistedTimestamp())   >0  ){
			WifiConf lConf = null;
			try {
				lConf = loadFrom(cachePath());
				WifiConf cConf = loadFrom(WifiConfCloud.cloudCachePath());
				if (lConf != null && cConf != null) {
					List<WifiConfGroup> lGroups = lConf.groups();
					List<WifiConfGroup> cGroups = cConf.groups();
					return diffLocalCloudGroups(lGroups,cGroups);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RecognitionException e) {
				e.printStackTrace();
			}

			return true;
		}else{
			return false;
		}
	}

	public long cacheLastModifyTime(){
		File wpafile = new File(cachePath());
		return wpafile.exists() ? wpafile.lastModified() : 0;
	}

	public WifiConf load() throws IOException, RecognitionException, WifiConfEx  {
		refreshCache();
    	return loadFrom(cachePath());
	}

	@Override
	public int lastVersion() throws WifiConfEx {
		return Misc.WifiConfPreference.lastSyncVersion();
	}

	@Override
	public void newVersion(int ver) {
		version=ver;
	}

	@Override
	public void persist(WifiConf obj) throws IOException, WifiConfEx {
		if(obj!=null) {
			persistObjTo(obj, cachePath(),true);
			refreshConfFromCache();
			Misc.WifiConfPreference.newLastSyncVersion(this.version);
			cacheRefreshed=false;
		}
	}

	void  refreshCache() throws IOException, WifiConfEx {
		if(!cacheRefreshed){
			RootUtils.getInstance().runRootCommand("mount -o remount,rw /");
			RootUtils.getInstance().runRootCommand("cp -f -p "+confPath()+ " "+cachePath());
			RootUtils.getInstance().runRootCommand("chmod 666 "+cachePath());
			File cache = new File(cachePath());
			if (!cache.exists()) {
				throw new WifiConfEx(8,"No wpa_supplicant.conf found");
			}
			cacheRefreshed=true;
		}
	}
	
	void refreshConfFromCache() throws IOException{
		RootUtils.getInstance().runRootCommand("mount -o remount,rw /");
		Misc.changeLastModifyTime(cachePath(), lastModify);
		RootUtils.getInstance().runRootCommand("chmod 660 "+cachePath());
		copyCacheToRealConf();
		newpersistedTimestamp(  lastModify );
	}
	
	private void copyCacheToRealConf() throws IOException {
		LogUtil.i("WIFICONF","copyCacheToRealConf");
		Misc.WifiConfSysSettings.prepareDeputy();
		boolean canSet=Misc.WifiConfSysSettings.open();
		try{
			boolean recovery_wifiscan=false;
			boolean recovery_wifion=false;
			boolean val = Misc.WifiConfSysSettings.wifiScanAlwaysEnabled();
			if(val){
				Misc.WifiConfSysSettings.wifiScanAlwaysEnabled(false);
				recovery_wifiscan=true;
			}
			if(Misc.WifiConfSysSettings.wifiOn()){
				Misc.WifiConfSysSettings.wifiOn(false);
				recovery_wifion=true;
			}
			
			RootUtils.getInstance().runRootCommand("cp -f -p "+cachePath()+ " "+confPath());
			LogUtil.i("WIFICONF","copy Cache To wpa_supplicants.conf");
			
			if(recovery_wifion){
				Misc.WifiConfSysSettings.wifiOn(true);
			}
			
			if(recovery_wifiscan){
				try {
					Thread.sleep(10*1000);
				} catch (InterruptedException e) {
				}

				Misc.WifiConfSysSettings.wifiScanAlwaysEnabled(true);
			}
		}finally{
			if(canSet){
				Misc.WifiConfSysSettings.close();
			}
		}
	}

	@Override
	public void newModifyTime(long modifyTime) {
		lastModify=modifyTime;
	}

	boolean diffLocalCloudGroups(List<WifiConfGroup> lGroups,List<WifiConfGroup> cGroups){
		if(lGroups.size()==cGroups.size()){
			HashMap<String, WifiConfGroup> cGroupMap = new HashMap<String, WifiConfGroup>();
			for(WifiConfGroup cG:cGroups){
				cGroupMap.put(cG.ssid, cG);
			}
			for(WifiConfGroup lGroup : lGroups){
				WifiConfGroup cGroup = cGroupMap.get(lGroup.ssid);
				if(cGroup == null){
					return true;
				}
				if(lGroup.properties != null && cGroup.properties != null){
					Collection<WifiConfProp> ls = lGroup.properties.values();
					for(WifiConfProp lProp:ls){
						WifiConfProp cProp = cGroup.properties.get(lProp.key);
						if(cProp == null || !TextUtils.equals(cProp.value,lProp.value)){
							return true;
						}
					}
				}else if(lGroup.properties != cGroup.properties){
					return true;
				}
			}
		}else{
			return true;
		}
		return false;
	}
}
