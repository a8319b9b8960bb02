package com.lenovo.leos.cloud.lcp.sync.modules.wifi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.leos.cloud.deputy.setting.ILcpSettings;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.installer.AppInstallerProxy;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class WifiConfDeputy {

	public static void prepareDeputy() {
		if(!isDeputyInstalled()){
			Context context = ContextUtil.getContext();
			File fileDir = context.getFilesDir();
			String deputyApk = fileDir.getAbsolutePath() + "/" + "lcpdeputy.apk";
			copyAssetTo("lcpdeputy.apk" , deputyApk );
			AppInstallerProxy installer = new AppInstallerProxy();
			File deputy = new File(deputyApk);
			installer.slientInstallApk(context,deputy);
		}
	}
	
	public static boolean isDeputyInstalled() {
		Context context = ContextUtil.getContext();
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo("com.lenovo.leos.cloud.deputy", 0);
			return ai != null;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}
	
	public static void copyAssetTo(String name, String dest){
		AssetManager assetManager = ContextUtil.getContext().getAssets();  
	    InputStream in = null;  
	    RandomAccessFile out = null;  
	    File f = new File(dest);  
	    try {  
	    	out = new RandomAccessFile(f,"rw");
	        in = assetManager.open(name);  
            byte[] buffer = new byte[1024];  
            int read;  
            while ((read = in.read(buffer)) > 0) {  
                out.write(buffer, 0, read);  
            }  
            in.close();
            in = null;  
	    } catch (Exception e) {  
	    	e.printStackTrace();
	    }finally {  
	        if (in != null) {  
	            try {  
	                in.close();  
	            } catch (IOException e) {  
	            	e.printStackTrace();
	            }  
	        }  
	        if (out != null) {  
	            try {  
	            	out.close();  
	            } catch (IOException e) {  
	            	e.printStackTrace();
	            }  
	        }  
	    }
	}
	
	static class LCPSettings implements ServiceConnection {
		ILcpSettings settingsService = null;
		boolean bindSucc = false;
		ConditionVariable bindWaiter = new ConditionVariable();
		
		public static LCPSettings connect() {
			LCPSettings conn = new LCPSettings();
			Intent intent = new Intent();
			intent.setClassName("com.lenovo.leos.cloud.deputy","com.lenovo.leos.cloud.deputy.setting.SettingService");
			intent.setAction("com.lenovo.leos.cloud.deputy.setting.ILcpSettings");
			if (ContextUtil.getContext().bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
				LogUtil.i("WIFICONF", " LCPSettings service bind success, waiting for connect");
				conn.bindSucc=true;
			}else {
				LogUtil.i("WIFICONF", " LCPSettings service bind failed");
				conn=null;
			}
			return conn;
		}
		
		public void close(){
			ContextUtil.getContext().unbindService(this);
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			this.settingsService = ILcpSettings.Stub.asInterface(service);
			LogUtil.i("WIFICONF", "Connect to ILcpSettings service");
			synchronized(bindWaiter){
				this.bindWaiter.open();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			this.settingsService = null;
			this.bindSucc=false;
			synchronized(bindWaiter){
				this.bindWaiter.close();
			}
		}
		
		boolean bindFinishedWithWaiting() {
			boolean succ=false;
			if(bindSucc){
				synchronized(bindWaiter){
					if(bindWaiter.block(5000)){
						succ = this.settingsService !=null;						
					}else {
						this.bindSucc=false;
						LogUtil.i("WIFICONF", "5 sec later, binded ILcpSettings service still NOT be connected.  " );
					}
				}
			}
			return succ;
		}
		
		public boolean getWifiScanAlwaysEnabled() {
			if(bindFinishedWithWaiting()) {
				try {
					return this.settingsService.getWifiScanAlwaysEnabled();
				} catch (RemoteException e) {
					LogUtil.w(e);
				}
			}
			return false;
		}
		
		void setWifiScanAlwaysEnabled(boolean val) {
			if(bindFinishedWithWaiting()) {
				try {
					this.settingsService.setWifiScanAlwaysEnabled(val);
				} catch (RemoteException e) {
					LogUtil.w(e);
				}
			}
		}
		
		public boolean getWifiOn() throws RemoteException{
			if(bindFinishedWithWaiting()) {
				try {
					return this.settingsService.getWifiOn();
				} catch (RemoteException e) {
					LogUtil.w(e);
				}
			}
			return false;
		}
		public void setWifiOn(boolean val) throws RemoteException {
			if(bindFinishedWithWaiting()) {
				try {
					this.settingsService.setWifiOn(val);
				} catch (RemoteException e) {
					LogUtil.w(e);
				}
			}
		}
	}
}
