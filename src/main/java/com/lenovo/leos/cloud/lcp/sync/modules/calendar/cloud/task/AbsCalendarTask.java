/*
 * Runs one calendar sync as a fixed sequence of steps. First setup, then support data, then
 * calendar account setup and main events; sub-events run only while result is still 0, and last
 * the cloud version is saved. A finally block then persists private data, clears the task cache,
 * records the success time and reports the final step. Subclasses supply the four abstract steps
 * and fill the add/update/delete counters, which getParams and getChangeNumber expose. Steps reach
 * the network through the HttpProvider methods here, which forward to the task's own get/post
 * helpers, and step progress is mapped onto one overall percentage.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.track.TrackExceptionUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cache.TaskCache;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.listener.CalendarStepListener;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.privatedata.PrivateDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.utils.CalendarUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.TaskResultCodeUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 同步任务
 */
public abstract class AbsCalendarTask extends CloudTask implements
		HttpProvider, CalendarStepListener {
	public static final String TAG = "LcpCalendarTask";
	/**
	 * Filled by subclasses after a step finishes; their sum is the change number sent with the
	 * tracking event.
	 */
	protected int opAddCount = 0;
	protected int opUpdateCount = 0;
	protected int opDeleteCount = 0;
	/**
	 * Holds whatever startCalendarSupportTask returned; null means getParams adds nothing extra.
	 */
	private Bundle calendarSupportBundle;
	
	public AbsCalendarTask(Context context) {
	}

	public AbsCalendarTask(TaskID taskId) {
		super(taskId);
	}

	@Override
	public boolean onStepProgress(int cur, int total, Bundle params) {
		// Fraction of the current sub-step done; a total of zero or less gives 0 rather than
		// dividing by zero.
		float subStepProgress;
		if (total > 0) {
			subStepProgress = (float) (cur) / total;
		} else
			subStepProgress = 0;
		// Each step owns a band of the overall percentage: 1001 is 0–20, 1002 is 20–45, 1003 is
		// 45–80, 1004 is 80–95 and 10000 is 100. For example, step 1003 with cur 1 of total 2
		// gives 0.5 × 35 = 17.5, truncated to 17, plus 45 = 62. Any other step value reports
		// nothing.
		switch (curProgressStep) {
		case 1:
			notifyProgress(0.0F);
			break;
		case 1001:
			float rate = (20 * subStepProgress);
			notifyProgress((int) rate);
			break;
		case 1002:
			rate = (25 * subStepProgress);
			notifyProgress((int) rate + 20);
			break;
		case 1003:
			rate = (35 * subStepProgress);
			notifyProgress((int) rate + 45);
			break;
		case 1004:
			rate = (15 * subStepProgress);
			notifyProgress((int) rate + 80);
			break;
		case 10000:
			notifyProgress(100.0F);
			break;
		}

		return false;
	}
	
	@Override
	public Bundle getParams() {
		Bundle bundle = super.getParams();
		bundle.putInt("countOfAdd", opAddCount);
		bundle.putInt("countOfUpdate", opUpdateCount);
		bundle.putInt("countOfDel", opDeleteCount);
		if (calendarSupportBundle != null) {
			// Merged after the counts, so a support key named like a count would overwrite it.
			bundle.putAll(calendarSupportBundle);
		}
		return bundle;
	}
	
    /**
     * 根据uriRoller发起GET请求，返回原始的HttpResponse
     * 
     * @param uriRoller
     *            请求地址
     * @return HttpResponse 请求结果
     * @throws IOException
     *             抛出IO异常
     */
	@Override
	public HttpResponse getForHttpResponse(URIRoller uriRoller)
			throws IOException {
		return get(uriRoller);
	}
	
	@Override
	public String post(URIRoller uriRoller,byte[] postData,boolean needGzip) throws IOException {
		return postForText(uriRoller, postData, needGzip);
	}
	
	@Override
	public String post(URIRoller uriRoller, MultipartEntity postData)
			throws IOException {
		return postForText(uriRoller, postData);
	}
	
	@Override
	public String get(URIRoller uriRoller,boolean needGzip) throws IOException {
		return getForText(uriRoller, needGzip);
	}

	@Override
	public byte[] getBytes(URIRoller uriRoller, boolean needGzip) throws IOException {
		return getForBytes(uriRoller, needGzip);
	}
	
	@Override
	protected void startTask() throws BusinessException, IOException,
			ClientDbException {
		long startTime = System.currentTimeMillis();
		try {
			// 进行一些准备工作，如获取用户名等
			taskInitAction();

			// 日历生日同步
			LogUtil.d(TAG, "===>开始同步生日和提醒");
			// The returned bundle is kept so getParams can merge it into the task parameters.
			calendarSupportBundle = startCalendarSupportTask();

			// 日历PC同步助手同步
			LogUtil.d(TAG, "===>初始化日历calendar帐号");
			startCalendarTask();

			LogUtil.d(TAG, "===>开始同步日程");
			startMainEventTask();

			// Sub-events sync only when the main event step left result at 0.
			if (result == 0) {
				LogUtil.d(TAG, "===>开始同步子事件");
				startSubEventTask();
			}

			int cloudVersion = CalendarUtil.getCalendarVersion();
			// A version of zero or less is not stored, leaving the saved value unchanged.
			if (cloudVersion > 0) {
				SettingTools.saveInt("version",
						cloudVersion);
			}

			LogUtil.d(TAG, "===>保存同步后云端version=" + cloudVersion);
		} finally {
			// Runs even when a step throws, so the ID mappings are persisted, the cache is cleared
			// and progress reaches 100 on every path.
			savePrivateData();
			taskFinishAction();
			long endTime = System.currentTimeMillis();
			Log.d(TAG, "===>同步日历结束，耗时:" + (endTime -startTime)/1000L + "秒");
		}
	}

	private void savePrivateData() {
		try {
			PrivateDBHelper.persist();
			LogUtil.d(TAG, "===>保存cid、sid对应关系");
		} catch (Exception e) {
			Log.e(TAG, "日程私有数据持久化失败");
		}

		TaskCache.clear();
	}

	@Override
	public void setProgressStatus(int state) {
		super.setProgressStep(state);
		// Reporting 0 of 1 right after switching steps moves the progress to the start of that
		// step's band.
		onStepProgress(0, 1, null);
	}

	protected void taskInitAction() {
		getUserName();
		// Step 1 reports 0% before any other step begins.
		setProgressStatus(1);
	}

	protected void taskFinishAction() {
		// The last-sync time is saved only for a successful result; the final progress step is
		// reported either way.
		if (TaskResultCodeUtil.isResultOk(this.result)) {
			long lastSyncTime = System.currentTimeMillis();
			LogUtil.d(TAG, "记录成功同步时间：" + lastSyncTime);
			SettingTools.saveLong("LAST_CALENDAR_SYNC_TIME", lastSyncTime);
		}
		setProgressStatus(10000);
	}

	/**
	 * 日历生日、提醒等辅助数据同步
	 * 
	 * @return 需要附加到任务参数中的数据，可为空
	 */
	abstract protected Bundle startCalendarSupportTask() throws AuthenticationException,
			UserCancelException, IOException, BusinessException;

	/**
	 * 初始化日历账户
	 */
	abstract protected void startCalendarTask() throws ClientDbException;
	
	/**
	 * 日历主事件同步
	 */
	abstract protected void startMainEventTask() throws AuthenticationException,
			UserCancelException, IOException, BusinessException;

	/**
	 * 日程子事件同步
	 */
	abstract protected void startSubEventTask() throws AuthenticationException,
			UserCancelException, IOException, BusinessException;
	
	@Override
	protected boolean isTrackEvent() {
		return true;
	}
	
	@Override
	protected int getChangeNumber() {
		// Counts every add, update and delete from the backup result.
		return opAddCount+opUpdateCount+opDeleteCount;
	}
	
	@Override
	public void trackEvent() {
		String extra = TrackExceptionUtil.getRootCauseException();
		// The root-cause text from TrackExceptionUtil goes along as the extra field of the
		// external event.
		LcpConfigHub.init().getTrackService().tractExternalEvent(trackType, getResult(), (int) getTimeCost(), getChangeNumber(), "", extra);
	}
}
