package com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.task.backup;

import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotAPI;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotFuture;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.FileBaseBreakpointSupport;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.FileInputPipe;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.protocol.AbsResultJson;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.protocol.AppProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.task.AbsAppTask;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.util.AppChooserUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppStatus;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.LocalAppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.root.RootUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils.AppUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.pilot.LeSyncPilotApi;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.NetworkTaskExecutor;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.BreakpointFileUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.UploadRuleUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs up the chosen apps. The cloud first says which APKs it has: those are linked to the user
 * (v3/applink), the others are uploaded in blocks. With root, each app's data folder is packed and
 * uploaded through the pilot as well.
 */
public class AppBackupTask extends AbsAppTask {

	private List<LocalAppInfo> backupAppList;
	private PilotAPI pilot;
	private long backupTime;

	public AppBackupTask() {
		super(TaskID.BackupTaskID.APP);
		breakFilePath = BreakpointFileUtil.getBreakFilePath("app") + "backup" + File.separator;
		File breakfile = new File(breakFilePath);
		if (!breakfile.exists()) breakfile.mkdirs();
	}

	@Override
	protected void initAppList(List<AppInfo> list) {
		backupAppList = new ArrayList<LocalAppInfo>(list.size());
		for (AppInfo info : list) {
			backupAppList.add((LocalAppInfo) info);
		}
		checkListIsNull(backupAppList);
	}

	@Override
	protected void startTask() throws BusinessException, IOException, JSONException {
		start = System.currentTimeMillis();
		backupTime = start;
		notifySubProgress(backupAppList.get(0), 0);
		networkExecutor.init(UploadRuleUtil.justWifi(UploadRuleUtil.APP));
		setProgressStep(ONGOING_CHECKSUM_NET);
		networkExecutor.execute(new NetworkTaskExecutor.Executer() {
			@Override
			public Object execute() throws IOException, UserCancelException, AuthenticationException {
				AppBackupTaskUtil.doCheckSumByLocalNewApp(backupAppList);
				pilot = LeSyncPilotApi.getIntance().createPilotApi("appdata");
				return null;
			}
		});
		appTaskDBUtil.addLocalListAndDeleteOld(backupAppList);
		checkCancelOperation();
		linkCloudApps();
		setProgressStep(STEP_ONGOING);
		for (LocalAppInfo app : backupAppList) {
			checkCancelOperation();
			notifySubProgress(app, 1);
			backupOneApp(app);
			if (result != 0) {
				break;
			}
			appTaskDBUtil.remove(app.getPackageName());
			AppChooserUtils.removeApp(app);
			notifySubProgress(app, 100);
			countOfAdd++;
		}
	}

	/**
	 * APKs the cloud has already need no upload, only a link to this user; a refused link fails
	 * the backup.
	 */
	private void linkCloudApps() throws IOException, JSONException, BusinessException {
		final JSONObject body = AppBackupTaskUtil.buildAppLinkBody(backupAppList);
		if (body != null) {
			String reply = (String) networkExecutor.execute(new NetworkTaskExecutor.Executer() {
				@Override
				public Object execute() throws IOException {
					return postForText(AppUtil.getAppURIRoller("v3/applink"), AppUtil.getBytes(body), false);
				}
			});
			if (new AbsResultJson(reply).getResult() != AppProtocol.KEY_SUCCESS) {
				throw new BusinessException("applink failed: " + reply);
			}
		}
	}

	private void backupOneApp(LocalAppInfo app) throws IOException, UserCancelException {
		if (app.getAppStatus() != AppStatus.EXISTS && app.getAppStatus() != AppStatus.BACKUPED) {
			File apk = app.asFile();
			if (apk == null || !apk.isFile()) {
				result = 8;
				return;
			}
			FileInputPipe pipe = new FileInputPipe(apk, "application/vnd.android.package-archive",
					new FileBaseBreakpointSupport(AppBackupTaskUtil.getAppBreakpointFile(breakFilePath, app)));
			if (!upload(app, pipe, AppUploadAPI.getInstance().upload(pipe, AppBackupTaskUtil.buildUploadHeaders(app)))) {
				return;
			}
			realFlow += apk.length();
		}
		if (RootUtils.getInstance().isRooted() && app.getAppInfo() != null && !TextUtils.isEmpty(app.getAppInfo().dataDir)) {
			backupAppData(app);
		}
	}

	private void backupAppData(LocalAppInfo app) throws IOException, UserCancelException {
		app.setAppDataSize(sizeOf(new File(app.getAppInfo().dataDir)));
		if (!AppBackupTaskUtil.checkZipSpace(operationStorage, app)) {
			result = 7;
			return;
		}
		File dataFile = AppBackupTaskUtil.zipAppdata(backupUtil, app, backupTime);
		try {
			checkCancelOperation();
			FileInputPipe pipe = new FileInputPipe(dataFile, "application/x-gzip",
					new FileBaseBreakpointSupport(AppBackupTaskUtil.getAppBreakpointFile(breakFilePath, app) + ".data"));
			if (upload(app, pipe, pilot.upload(pipe, AppBackupTaskUtil.buildCallbackArgs(app)))) {
				realFlow += dataFile.length();
			}
		} finally {
			backupUtil.recycleDataFile(app, dataFile);
		}
	}

	private boolean upload(LocalAppInfo app, FileInputPipe pipe, PilotFuture future) {
		pipe.setProgressListener(new AppProgressListener(app));
		PilotFuture.PilotResult res = startFuture(future);
		if (!res.isOK()) {
			result = resolveFailedResult(res);
			addErrorCode(result);
			failedNum++;
		}
		return res.isOK();
	}

	private static long sizeOf(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File child : files) {
			size += sizeOf(child);
		}
		return size;
	}

	@Override
	protected String getDefaultTrackType() {
		return "V1_APP_BACKUP_DEFAULT_FINISH";
	}

	@Override
	protected void setTrackFinishEventByData(AppInfo appInfo) {
		if (!TextUtils.isEmpty(trackType) && appInfo.getAppDataSize() > 0) {
			trackType = trackType.replaceFirst("APP_BACKUP", "APP_DATA_BACKUP");
		}
	}

	@Override
	protected void notifyFinish() {
		cost = System.currentTimeMillis() - start;
		UploadRuleUtil.restore(UploadRuleUtil.APP);
		networkExecutor.release();
		super.notifyFinish();
	}

	private class AppProgressListener implements ProgressListener {
		private final AppInfo app;

		AppProgressListener(AppInfo app) {
			this.app = app;
		}

		@Override
		public void onStart(Bundle bundle) {
		}

		@Override
		public void onProgress(long current, long total, Bundle bundle) {
			if (total > 0) {
				notifySubProgress(app, (int) (1 + current * 98 / total));
			}
		}

		@Override
		public void onSubProgress(long current, long total, Bundle bundle) {
		}

		@Override
		public void onFinish(Bundle bundle) {
		}
	}
}
