/*
 * Restores setting values from the cloud. It asks the problem resolver for the backup record and
 * fetches that record's data by id. It then parses the nested setting JSON and, if an attachment
 * URL is given, downloads the package file before handing both to SettingService. Steps and
 * percents match the backup task, with the download filling the 15–95 band. A JSONException is
 * logged and swallowed, while I/O errors and a missing record or data_value propagate; any opened
 * package reader is closed and its file deleted in the finally block.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.settings.cloud.task;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.file.impl.profiles.ProfilesBackupInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.settings.pack.SettingFileUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.settings.pack.SettingPackageFileReader;
import com.lenovo.leos.cloud.lcp.sync.modules.settings.service.SettingService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingRestoreTask extends SettingTaskAdapter {
	private static final String TAG = null;
	public static final String PROBLEM_GET_SETTING_CLOUD_BEAN = "PROBLEM_GET_SETTING_CLOUD_BEAN";

	/**
	 * Cached once resolved, so later calls skip the resolver.
	 */
	private ProfilesBackupInfo restoreSetting;

	private SettingPackageFileReader reader;
	private SettingService service;

	public SettingRestoreTask() {
		super(TaskID.RestoreTaskID.SETTING);
	}

	@Override
	protected void startTask() throws BusinessException, IOException {
		start = System.currentTimeMillis();

		JSONObject dataByIdJson;
		setProgressStatus(1);
		try{
			setProgressStatus(STATUS_ONGOING_DIFF_DB);
			service = new SettingService();
			Long dataId = getSettingCloudBean().getDataId();
			setProgressStatus(STATUS_ONGOING_DIFF_NET);
			dataByIdJson = getSettingDataById(dataId);
			restoreTask(dataByIdJson);
			setProgressStatus(STATUS_ONGOING_BACKUP_NET);
		} catch (JSONException e) {
			Log.w(TAG, "build json error :" + e.getMessage(), e);
		} finally {
			// reader stays null when no attachment was downloaded, and then there is no package
			// file to remove.
			if (reader != null) {
				reader.close();
				reader.removePackageFile();
			}
			cost = System.currentTimeMillis() - start;
		}

		// Also reached after a swallowed JSONException; whether the final status is set then
		// depends only on result.
		if(result == 0 || result == 110)
			setProgressStatus(Integer.MAX_VALUE);
	}

	/**
	 * data_value holds a JSON string that is parsed a second time, and its data object carries the
	 * settings. When attachment is empty, putSettingValue is called with a null reader. A missing
	 * data object is logged and nothing is restored.
	 */
	private void restoreTask(JSONObject dataByIdJson) throws JSONException, IOException {
		String dataValue = dataByIdJson.optString("data_value");
		if (TextUtils.isEmpty(dataValue)) {
			throw new IllegalArgumentException("dataValue don't null");
		}

		String attachment = dataByIdJson.optString("attachment");
		Long contentLength = dataByIdJson.optLong("size");

		// Set before the download so the fractions reported by fromTo land in the 15–95 band.
		setProgressStatus(STATUS_ONGOING_BACKUP_DB);

		JSONObject dataValueJSON = new JSONObject(dataValue);

		JSONObject allSetting = dataValueJSON.optJSONObject("data");
		if (allSetting == null) {
			LogUtil.e("SettingProtocol.ITEM_DATA is null");
		} else {
			if (!TextUtils.isEmpty(attachment)) {
				String packageFilePath = doDownload(attachment, contentLength);
				reader = new SettingPackageFileReader(packageFilePath);
			}
			service.putSettingValue(allSetting, reader);
		}
	}

	/**
	 * Streams the attachment to the package path given by SettingFileUtil, un-gzipping when the
	 * response is gzip-encoded, and returns that path for the reader.
	 */
	private String doDownload(String url, Long contentLength) throws IOException {
		URIRoller.DefaultURIRoller roller = new URIRoller.DefaultURIRoller(url);
		HttpEntity httpEntity = getHttpMachine().get(roller).getEntity();

		InputStream is = null;
		String packageFilePath;
		try {
			is = AndroidHttpClient.getUngzippedContent(httpEntity);
			packageFilePath = SettingFileUtil.getPackageFilePath();
			FileOutputStream os = new FileOutputStream(packageFilePath);
			// fromTo closes both streams. The finally below covers failures that happen before it
			// runs.
			fromTo(is, os, contentLength);
		} finally {
			IOUtil.close(is);
		}
		return packageFilePath;
	}

	/**
	 * Copies in 2048-byte chunks until read returns 0 or -1, reporting the running byte count over
	 * contentLength. For example, 4096 of 8192 bytes gives 0.5, which shows as 55. A contentLength
	 * of 0 or less skips progress, and null streams copy nothing.
	 */
	private void fromTo(InputStream is, OutputStream os, long contentLength) throws IOException {
		if (is == null || os == null) {
			return;
		}

		try {
			int bufferSize = 2048;
			byte[] buffer = new byte[bufferSize];
			int size;
			long readCountSize = size = is.read(buffer, 0, bufferSize);
			while (size > 0) {
				os.write(buffer, 0, size);
				if (contentLength > 0) {
					notifySubProgress(readCountSize / (float)contentLength);
				}
				size = is.read(buffer, 0, bufferSize);
				readCountSize += size;
			}
			os.flush();
		} finally {
			IOUtil.close(is, os);
		}
	}

	/**
	 * Builds an account-bound request to the app config server for the record's data and parses
	 * the text reply. restoreTask reads data_value, attachment and size from this reply.
	 */
	private JSONObject getSettingDataById(Long dataId) throws IOException, JSONException {
		String url = "v1/getdata?data_id=" + dataId;
		LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
		BizURIRoller roller = new BizURIRoller(LDSUtil.getAppConfigServer(), url, lenovoId, "contact.cloud.example");
		String responseString = getForText(roller, false);
		return new JSONObject(responseString);
	}

	private ProfilesBackupInfo getSettingCloudBean() {
		// The resolver is consulted only while nothing is cached. A null from it, or no resolver
		// at all, ends in the exception below.
		if (restoreSetting == null && problemResolver != null) {
			restoreSetting = (ProfilesBackupInfo) problemResolver
					.resolve(PROBLEM_GET_SETTING_CLOUD_BEAN, null);
		}
		if (restoreSetting == null) {
			throw new IllegalArgumentException("Cant find SettingCloudBean, can't do restore task!");
		}
		return restoreSetting;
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
