/*
 * Cloud-backed WifiConf store: load downloads the attachment of the latest profile into a private
 * cache file and parses it with the inherited loadFrom, and persist writes the config to that file
 * and uploads it. The latest profile's metadata is fetched lazily and cached in lastMeta, and its
 * JSON data value fills lastModify and version. newModifyTime and newVersion change those fields
 * in memory, and buildUploadMeta sends them with the next upload.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.wifi;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.wificfg.WifiConf;
import com.lenovo.leos.cloud.lcp.file.entity.Entity;
import com.lenovo.leos.cloud.lcp.file.entity.FileEntity;
import com.lenovo.leos.cloud.lcp.file.entity.MetaInfo;
import com.lenovo.leos.cloud.lcp.file.entity.MetadataEntity;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesBackupInfo;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesFileAPIImpl;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesFileQueryAPI;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesMetaInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.wifi.exception.WifiConfEx;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.IOException;

import org.antlr.runtime.RecognitionException;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiConfCloud extends WifiConfFile {
	/**
	 * Built lazily as "wpa_supplicant.cloud" under the app's private files directory and reused by
	 * both load and persist.
	 */
	static String cloudCachePath_=null;
		public static String cloudCachePath(){
			if(cloudCachePath_ == null){
				
				File privDir = ContextUtil.getContext().getFilesDir();
				cloudCachePath_ = new StringBuilder().append(privDir.getAbsolutePath()).append("/").append("wpa_supplicant.cloud").toString();
			}
			return cloudCachePath_;
		}
	ProfilesBackupInfo lastMeta = null;
	/**
	 * Synchronized so that concurrent callers share one query; a non-null result is cached for
	 * good, while a null one (no profile yet) makes the next call query again.
	 */
	synchronized ProfilesBackupInfo getLastMeta() throws WifiConfEx{
		if(lastMeta==null ){
			
			ProfilesFileQueryAPI queryAPI = ProfilesFileQueryAPI.getInstance(
					ContextUtil.getContext());
			lastMeta =  queryAPI.queryLatestProfile("LeSyWifiKey",
						"LeSyWifiGroup");
			int resultcode = queryAPI.getLastError();
			// Any non-zero error code from the query is thrown as WifiConfEx.
			if(resultcode!=0){
				throw new WifiConfEx(resultcode,"get lastmeta error , result code="
						+ resultcode);
			}
			if (resultcode == 0 && lastMeta != null) {
				// MetaJson reads lastMeta, so it may only be built after lastMeta is assigned.
				MetaJson metaJson= new MetaJson();
				lastModify=metaJson.lastModifyTime();
				version=metaJson.version();
			}
		}
		return lastMeta;
	}
	long lastModify = 0;
	int version = 0;

	/**
	 * A parse failure is logged and leaves an empty object, so both getters then return 0.
	 */
	class MetaJson {
		JSONObject jObj = new JSONObject();
		public MetaJson(){
			try {
				jObj = new JSONObject(lastMeta.getDataValue());
			} catch (JSONException e) {
				LogUtil.w(e);
			}
		}
		public long lastModifyTime() {
			long val = 0L;
			try {
				val = jObj.getLong("confMetaLastModify");
			} catch (JSONException e) {
				LogUtil.w(e);
			}
			return val;

		}
		public int version() {
			int val = 0;
			try {
				val = jObj.getInt("confMetaVersion");
			} catch (JSONException e) {
				LogUtil.w(e);
			}
			return val;
		}
	};

	@Override
	public long lastModifyTime() throws WifiConfEx {
		getLastMeta();
		return lastModify;
	}

	@Override
	public int lastVersion() throws WifiConfEx {
		getLastMeta();
		return version;
	}

	@Override
	public void newModifyTime(long modifyTime) {
		lastModify = modifyTime;
	}

	@Override
	public void newVersion(int ver) {
		version = ver;
	}

	@Override
	public WifiConf load() throws IOException, RecognitionException, WifiConfEx {
		WifiConf result = null;
		removeCache(cloudCachePath());
		int code  = downloadCacheFromCloud();
		if(code == 0 ){
			result = loadFrom(cloudCachePath());
		}
		return result;
	}

	@Override
	public void persist(WifiConf obj) throws IOException, WifiConfEx {
		// A null config is ignored; the upload carries the current lastModify and version, so set
		// those first.
		if(obj!=null){
			persistObjTo(obj,cloudCachePath(),false);
			uploadCache2Cloud();
		}
	}

	int downloadCacheFromCloud()  throws WifiConfEx{
		// 8 is returned when there is no profile metadata, and load reads any non-zero code as
		// having no data.
		int result=8;
		ProfilesBackupInfo meta =getLastMeta();
		if(meta!=null){
			ProfilesFileAPIImpl<Entity<MetaInfo>> syncAPI = ProfilesFileAPIImpl
					.getInstance(ContextUtil.getContext());
			syncAPI.setDefaulTimeout(20000);
			UpDownEvent downEve = new UpDownEvent();
			result = syncAPI.download2File(meta.getAttachment(), meta
					.getSize(), cloudCachePath(), downEve, null);
			// A failed download is logged and thrown, so load never parses a partial file.
			if(result!=0){
				LogUtil.i("WIFICONF", "download wifi conf from cloud resultcode:"+result);
				throw new WifiConfEx(result, "download wifi conf from cloud resultcode:"+result);
			}
		}
		return result;
	}
	void uploadCache2Cloud() throws WifiConfEx{
		UpDownEvent upEve = new UpDownEvent();
		ProfilesFileAPIImpl<Entity<MetaInfo>> syncAPI = ProfilesFileAPIImpl
				.getInstance(ContextUtil.getContext());
		syncAPI.setDefaulTimeout(20000);
		ProfilesMetaInfo metaInfo = buildUploadMeta();
		new MetadataEntity<MetaInfo>(metaInfo);
		File uploadFile = new File(cloudCachePath());
		// Nothing is uploaded and no error is raised when the cache file does not exist.
		if(uploadFile.exists()){
			Entity<MetaInfo> entity = new FileEntity<MetaInfo>(uploadFile,
					metaInfo);
			int uploadResult = syncAPI.upload(upEve, entity);
			if(uploadResult != 0){
				LogUtil.i("WIFICONF", "upload wifi conf failed:"+uploadResult);
				throw new WifiConfEx(uploadResult,"uploadCache2Cloud failed with code:"+uploadResult);
			}
		}
	}
	/**
	 * Records the "result" int from the finish bundle; progress and start callbacks do nothing,
	 * and sub-progress is forwarded to onProgress.
	 */
	public static class UpDownEvent implements ProgressListener {
		int resultCode;
		@Override
		public void onFinish(Bundle bundle) {
			resultCode = bundle.getInt("result");
		}
		@Override
		public void onProgress(long current, long total, Bundle bundle) {
			
			
		}
		@Override
		public void onStart(Bundle bundle) {
			
			
		}
		@Override
		public void onSubProgress(long current, long total, Bundle bundle) {
			onProgress(current, total, bundle);
			
		}
		
	}
	ProfilesMetaInfo buildUploadMeta(){
		// The key and category match those queried in getLastMeta, and the field names match what
		// MetaJson reads, so the uploaded values come back as the latest profile.
		ProfilesMetaInfo metaInfo = new ProfilesMetaInfo("LeSyWifiKey");
		metaInfo.setCategory("LeSyWifiGroup");
		metaInfo.set("confMetaLastModify", lastModify);
		metaInfo.set("confMetaVersion", version);
		return metaInfo;
	}
}
