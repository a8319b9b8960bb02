package com.lenovo.leos.cloud.lcp.sync.modules.appv2.manager;

import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.protocol.AppChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.protocol.AppProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppStatus;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.LocalAppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils.AppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the app server (v3/backupcheck) how the local apps stand in the cloud.
 */
public class CloudAppManagerImpl {

	/**
	 * Sorts copies of the given apps by their cloud status: NOT_EXISTS (no APK in the cloud),
	 * EXISTS (the APK is there, not linked to this user) and BACKUPED (with the data backup
	 * time).
	 */
	public Map<AppStatus, List<AppInfo>> queryCheksumLocalNewAppList(List<LocalAppInfo> apps) throws IOException {
		final Map<String, LocalAppInfo> byName = new HashMap<String, LocalAppInfo>();
		JSONObject request = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (LocalAppInfo app : apps) {
				byName.put(app.getPackageName(), app);
				array.put(app.asJson());
			}
			request.put(AppProtocol.KEY_APPLIST, array);
			request.put(AppProtocol.KEY_DATA_LIST, false);
		} catch (JSONException e) {
			throw new IllegalStateException("Unexcepted JSONException occured", e);
		}
		AppChecksumResponse response = new AppChecksumResponse(
				new HttpRequestMachine().postForText(AppUtil.getAppURIRoller("v3/backupcheck"), request.toString()));
		if (response.getResult() != AppProtocol.KEY_SUCCESS) {
			throw new IOException("backupcheck failed, result=" + response.getResult());
		}
		final Map<AppStatus, List<AppInfo>> result = new HashMap<AppStatus, List<AppInfo>>();
		response.traverseAppNotExist(new StatusVisitor(byName, result, AppStatus.NOT_EXISTS));
		response.traverseAppExist(new StatusVisitor(byName, result, AppStatus.EXISTS));
		response.traverseAppBackuped(new StatusVisitor(byName, result, AppStatus.BACKUPED));
		return result;
	}

	private static class StatusVisitor implements AppChecksumResponse.Visitor {
		private final Map<String, LocalAppInfo> byName;
		private final Map<AppStatus, List<AppInfo>> result;
		private final AppStatus status;

		StatusVisitor(Map<String, LocalAppInfo> byName, Map<AppStatus, List<AppInfo>> result, AppStatus status) {
			this.byName = byName;
			this.result = result;
			this.status = status;
		}

		@Override
		public void onVisitPkname(float progress, String pkname) {
			add(pkname, null);
		}

		@Override
		public void onVisitBackuped(float progress, String pkname, String dbt) {
			add(pkname, dbt);
		}

		@Override
		public void onVisitDataDir(float progress, String pn, int vc, String pk, String dir, String exclude) {
		}

		private void add(String pkname, String dataBackupTime) {
			LocalAppInfo local = byName.get(pkname);
			if (local == null) {
				return;
			}
			LocalAppInfo app = new LocalAppInfo(local);
			app.setAppStatus(status);
			app.setDataBackupTime(dataBackupTime);
			List<AppInfo> list = result.get(status);
			if (list == null) {
				list = new ArrayList<AppInfo>();
				result.put(status, list);
			}
			list.add(app);
		}
	}
}
