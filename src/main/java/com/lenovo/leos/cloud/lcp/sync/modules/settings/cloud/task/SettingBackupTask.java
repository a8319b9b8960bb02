/*
 * Backs up the device's setting values to the cloud. It collects them into a JSON object plus a
 * zip package file and uploads both as one profiles file entity, deleting the local package in a
 * finally block. The task moves through the step statuses of SettingTaskAdapter. notifySubProgress
 * maps each step's fraction onto an overall 0–100 scale, so callers see step jumps plus finer
 * upload progress.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.settings.cloud.task;

import android.os.Bundle;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.file.entity.Entity;
import com.lenovo.leos.cloud.lcp.file.entity.FileEntity;
import com.lenovo.leos.cloud.lcp.file.entity.MetaInfo;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesFileAPIImpl;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesMetaInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.settings.pack.SettingPackageFileWriter;
import com.lenovo.leos.cloud.lcp.sync.modules.settings.service.SettingService;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class SettingBackupTask extends SettingTaskAdapter {
	private static final String TAG = "SettingBackupTask";
	private SettingPackageFileWriter writer;
	private SettingService service;
	/**
	 * Only sub-progress is forwarded. During the upload the status is STATUS_ONGOING_BACKUP_DB, so
	 * half the bytes sent reports 15 + 80 × 0.5 = 55.
	 */
	private ProgressListener uploadListener = new ProgressListener() {
		@Override
		public void onStart(Bundle status) {
		}
		
		@Override
		public void onProgress(long finished, long total, Bundle status) {
		}
		
		@Override
		public void onSubProgress(long finished, long total, Bundle status) {
			notifySubProgress((float) finished / total);
		}
		
		@Override
		public void onFinish(Bundle endStatus) {
		}
	};
	
	public SettingBackupTask() {
		super(TaskID.BackupTaskID.SETTING);
	}
	
	@Override
	public void startTask() throws UserCancelException, IOException{
		start = System.currentTimeMillis();
		writer = new SettingPackageFileWriter();
		service = new SettingService();
		FileEntity<MetaInfo> fileEntity;
		ProfilesFileAPIImpl<Entity<MetaInfo>> fileAPI;
		
		setProgressStatus(1);
		try {
			setProgressStatus(STATUS_ONGOING_DIFF_DB);
			fileEntity = buildSettingUploadEntity();
			setProgressStatus(STATUS_ONGOING_DIFF_NET);
			fileAPI = ProfilesFileAPIImpl.getInstance(mContext);
			setProgressStatus(STATUS_ONGOING_BACKUP_DB);
			result = fileAPI.upload(uploadListener, fileEntity);
			Log.d("####", "upload result:"+result);
			setProgressStatus(STATUS_ONGOING_BACKUP_NET);
		} finally {
			// Runs whether building or uploading succeeded or threw, so the package file is
			// removed either way, and cost covers failed runs too.
			writer.close();
			writer.removePackageFile();
			cost = System.currentTimeMillis() - start;
		}
		// Only a result of 0 or 110 moves the status to Integer.MAX_VALUE. Leaving
		// STATUS_ONGOING_BACKUP_NET through setProgressStatus reports the final 100.
		if(result == 0 || result == 110)
			setProgressStatus(Integer.MAX_VALUE);
	}
	
	/**
	 * Writes every setting through the writer and closes it, so the package file is complete
	 * before its path is wrapped. The JSON goes into the meta under data, and the file is sent as
	 * application/zip. This runs in STATUS_ONGOING_DIFF_DB, so the 0.5 mark reports 2.5.
	 */
	private FileEntity<MetaInfo> buildSettingUploadEntity() throws IOException{
		ProfilesMetaInfo meta = new ProfilesMetaInfo("settingAppConfig");
		JSONObject json= service.buildAllSettingKey(writer);
		writer.close();
		notifySubProgress(0.5f);
		meta.set("data", json);
		File file = new File(writer.getPackageFilePath());
		return new FileEntity<MetaInfo>(file, meta, "application/zip");
	}

	@Override
	protected void notifySubProgress(float stepProgress) {
		switch (progressStatus) {
		case 1:
			notifyProgress(0);
			break;
		case STATUS_ONGOING_DIFF_DB:
			notifyProgress(5*stepProgress);
			break;
		case STATUS_ONGOING_DIFF_NET:
			notifyProgress(5+10*stepProgress);
			break;
		case STATUS_ONGOING_BACKUP_DB:
			notifyProgress(15+80*stepProgress);
			break;
		case STATUS_ONGOING_BACKUP_NET:
			notifyProgress(100);
			break;
		default:
			Log.w(TAG, "notifyStepProgress stepProgress paramter ERROR");
			break;
		}
	}
}
