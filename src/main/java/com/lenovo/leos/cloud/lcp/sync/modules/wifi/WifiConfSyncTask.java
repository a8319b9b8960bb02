package com.lenovo.leos.cloud.lcp.sync.modules.wifi;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.TimeSpan;
import com.lenovo.leos.cloud.lcp.common.wificfg.WifiConf;
import com.lenovo.leos.cloud.lcp.common.wificfg.WifiConfGroup;
import com.lenovo.leos.cloud.lcp.common.wificfg.WifiConfProp;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.root.RootUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.wifi.exception.WifiConfEx;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.antlr.runtime.RecognitionException;

public class WifiConfSyncTask extends CloudTask {

	public WifiConfSyncTask() {
		super(TaskID.SyncTaskID.WIFICONF);
	}

	@Override
	protected void startTask() throws BusinessException, ClientDbException, IOException {
		TimeSpan span=TimeSpan.start();
		LogUtil.i("WIFICONF", "start wificonf sync {{{---");
		setProgressStep(1);
		try {

			LogUtil.i("WIFICONF", "checking root ...");
			if(! RootUtils.getInstance().isRootRunning()){
				if(RootUtils.getInstance().isRooted()) {
					LogUtil.i("WIFICONF", "rooted device, do wifi sync.");
					doSync();
				}else{
					result=43;
					LogUtil.i("WIFICONF", "no root, can't r/w the wpa_supplicant.conf file");
				}
			}else{
				result = 44;
				LogUtil.i("WIFICONF", "Processing root right now. Sync the wificonf later!");
			}

		} catch (RecognitionException ex) {
			LogUtil.w(ex);
			LogUtil.i("WIFICONF", "parse error");
			result = 40;
		} catch (BusinessException ex){
			result=ex.getResultCode();
			throw ex;
		} finally {
			span.stop();
			LogUtil.i("WIFICONF", "end wificonf sync  ---}}} result:" + result +  " timecost:" + span.wholeSpan());
			this.setProgressStep(Integer.MAX_VALUE); // 结束后必须设置进度为最大值
		}
	}

	void doSync() throws IOException, WifiConfEx, RecognitionException {
		final WifiConfLocal local = new WifiConfLocal();
		final WifiConfCloud cloud = new WifiConfCloud();
		MergeResult mergeResult = null;

		if (local.lastVersion() == cloud.lastVersion() && local.lastVersion() != 0) {
			LogUtil.i("WIFICONF", "time local:" + local.cacheLastModifyTime() + " cloud:"
					+ cloud.lastModifyTime() + " && same version:" + local.lastVersion());
			if (local .lastModifyTime() > cloud.lastModifyTime()
					&&  local.isModifed()) {
				// 如果时间相同或云端时间大于本地时间那么取云端的数据
				// 本地时间大于云端且修改了则取本地数据 反之取云端数据
				mergeResult = mergeConf(local, cloud);
			}
		} else {
			LogUtil.i("WIFICONF", "time local:" + local.cacheLastModifyTime() + " cloud:"
					+ cloud.lastModifyTime() + " && diff version local:" + local.lastVersion()
					+ " cloud:" + cloud.lastVersion());
			mergeResult = mergeConf(local, cloud);
		}

		if (mergeResult == null) {
			return;
		}
		
		LogUtil.i("WIFICONF", "merged wifi config. cloud changed:" + mergeResult.cloudChanged);
		if (mergeResult.cloudChanged) {
			int maxVer = Math.max(local.lastVersion(), cloud.lastVersion());
			long modifyTime = System.currentTimeMillis();
			// 取本地和云端版本号中较大者递增1
			++maxVer;
			LogUtil.i("WIFICONF", "persisting wifi config: ver=" + maxVer + " , modifyTime=" + modifyTime);
			persistConf(cloud, mergeResult.mergedConf, maxVer, modifyTime);
			persistConf(local, mergeResult.mergedConf, maxVer, modifyTime);
		} else if (cloud.lastVersion() != 0 && cloud.lastModifyTime() > 0) {
			LogUtil.i("WIFICONF", "persisting local wifi config: ver=" + cloud.lastVersion() + " , modifyTime="
					+ cloud.lastModifyTime());
			persistConf(local, mergeResult.mergedConf,  cloud.lastVersion(), cloud.lastModifyTime());
		}
	}
	
	private void persistConf(final WifiConfFile cfg, final WifiConf conf, final int version, final long modifyTime) throws IOException, WifiConfEx {
		cfg.newVersion(version);
		cfg.newModifyTime(modifyTime);
		cfg.persist(conf);
	}

	private MergeResult mergeConf(final WifiConfLocal local, final WifiConfCloud cloud)
			throws IOException, RecognitionException, WifiConfEx {
		final MergeResult result = new MergeResult();
		final WifiConf confLocal = local.load();
		WifiConf confCloud = cloud.load();
		if (confCloud == null) {
			confCloud = new WifiConf();
		}
		LogUtil.i("WIFICONF", "merging local & cloud wifi config.");
		result.mergedConf = confCloud;
		List<WifiConfGroup> lGroups = confLocal.groups();
		List<WifiConfProp> lLinePorps = confLocal.lineProps();
		for (WifiConfProp lProp : lLinePorps) {
			confCloud.properties.put(lProp.key, lProp);
		}
		
		for (WifiConfGroup lGroup : lGroups) {
			if (TextUtils.isEmpty(lGroup.ssid)) {
				// ssid为空的group为无效group。
				continue;
			}
			WifiConfProp cProp = confCloud.properties.get(lGroup.ssid);
			if (cProp == null) {
				confCloud.properties.put(lGroup.ssid, lGroup);
				result.cloudChanged = true;
				continue;
			}
			WifiConfGroup cGroup = (WifiConfGroup) cProp;

			if (!TextUtils.equals(cGroup.toString(), lGroup.toString())) {
				int timeComparison = Misc.timeCompare(local.lastModifyTime(), cloud.lastModifyTime());
				if (timeComparison <= 0) {
					mergeGroup(result, lGroup, cGroup, false);
				} else {
					mergeGroup(result, lGroup, cGroup, true);
				}
			}
		}
		return result;
	}

	/**
	 * 合并group。本地和云端取并集，当同个prop出现在本地和云端且值不同时保留哪个的策略.
	 * @param preferLocal true：当本地和云端conflict时保留本地；false：保留云端
	 */
	private void mergeGroup(MergeResult result, WifiConfGroup localGroup,
			WifiConfGroup cloudGroup, boolean preferLocal) {
		if(cloudGroup.properties == null){
			cloudGroup.properties = new HashMap<String, WifiConfProp>();
		}
		if(localGroup.properties != null){
			Collection<WifiConfProp> ls = localGroup.properties.values();
			for (WifiConfProp localProp : ls) {
				WifiConfProp cloudProp = cloudGroup.properties.get(localProp.key);
				if(cloudProp == null){
					cloudGroup.properties.put(localProp.key, localProp);
					result.cloudChanged = true;
				}
				if (cloudProp != null && preferLocal) {
					if(!TextUtils.equals(cloudProp.value, localProp.value)){
						cloudGroup.properties.put(localProp.key, localProp);
						result.cloudChanged = true;
					}
				}
			}
		}
	}

	class MergeResult {
		WifiConf mergedConf = null;
		boolean cloudChanged = false;
	}

	@Override
	protected boolean isTrackEvent() {
		return true;
	}
}
