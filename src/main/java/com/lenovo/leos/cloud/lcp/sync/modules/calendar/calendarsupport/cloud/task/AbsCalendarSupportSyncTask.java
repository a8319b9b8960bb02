/*
 * Base class for the calendar-support cloud sync tasks. startTask runs taskInitAction, then runs
 * the subclass's startCalendarSupportTask only when init succeeded, and always ends by persisting
 * the private database, clearing the task cache and marking the end step. Progress steps set
 * through setProgressStatus are mapped by onStepProgress into fixed percentage bands and
 * forwarded, under a lock, to stepProgressListener. The HttpProvider methods hand requests to the
 * CloudTask HTTP helpers, and trackEvent reports the outcome to the tracking service.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.task;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.track.TrackExceptionUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.CalendarSupportTaskCache;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.CalendarSupportUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.privatedata.CalendarSupportDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.HttpProvider;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;

public abstract class AbsCalendarSupportSyncTask extends CloudTask
		implements HttpProvider {

	public AbsCalendarSupportSyncTask() {

	}

	/**
	 * Progress step codes; each of the three ONGOING_ sub-steps owns a band of the 0–100 scale in
	 * onStepProgress.
	 */
	public static final int STATUS_BEFORE_START = 0;
	public static final int STATUS_START = 1;
	public static final int STATUS_ONGOING = 1000;
	public static final int ONGOING_CHECKSUM = STATUS_ONGOING + 1;
	public static final int ONGOING_DOACTION = STATUS_ONGOING + 2;
	public static final int ONGOING_HANDLERESULT = STATUS_ONGOING + 3;
	public static final int STATUS_END = 10000;

	public static final String TAG = "LcpCalendarTask";

	public StepProgressListener stepProgressListener;
	/**
	 * Holds the outcome of taskInitAction for the current run.
	 */
	protected boolean bNeedToSync = true;

	/**
	 * Serializes calls into stepProgressListener, so concurrent progress reports reach the
	 * listener one at a time.
	 */
	private Lock lockForStep = new ReentrantLock();

	@Override
	protected void startTask() throws BusinessException, IOException {
		long start = System.currentTimeMillis();

		try {
			bNeedToSync = taskInitAction();
			if (bNeedToSync) {
				startCalendarSupportTask();
			}
		} finally {
			// The finally block runs even when init fails or the subclass throws, so data is
			// saved, the cache is cleared and STATUS_END is set on every exit path.
			saveData();
			taskFinishAction();
			
			long end = System.currentTimeMillis();
			LogUtil.d(TAG, "===>同步生日提醒结束，耗时:" + (end - start) + "毫秒");
		}

	}
	
	/**
	 * Persist failures are logged and swallowed, so they cannot replace an exception already
	 * leaving startTask; the cache is cleared either way.
	 */
	private void saveData() {
		try {
			CalendarSupportDBHelper.persist(currentUser);
		} catch (Exception e) {
			LogUtil.w(e);
		}
		CalendarSupportTaskCache.clear();
	}

	/**
	 * Maps the current step and cur/max into an overall percentage: CHECKSUM spans 1–31, DOACTION
	 * 31–81 and HANDLERESULT 81–91. For example, DOACTION with cur 2 and max 4 gives 31 + 50 × 0.5
	 * = 56. A max of 0 or less counts as 0 percent, and unknown steps report nothing.
	 */
	@Override
	public boolean onStepProgress(int cur, int max, Bundle params) {
		float percent = 0.0f;
		if (max > 0) {
			percent = (float) cur / max;
		}
		switch (curProgressStep) {
		case STATUS_START:
			notifyProgress(0);
			break;
		case ONGOING_CHECKSUM:
			notifyProgress(1 + (int) (30 * percent));
			break;
		case ONGOING_DOACTION:
			notifyProgress(31 + (int) (50 * percent));
			break;
		case ONGOING_HANDLERESULT:
			notifyProgress(81 + (int) (10 * percent));
			break;
		case STATUS_ONGOING:
			notifyProgress(1);
			break;
		case STATUS_END:
			notifyProgress(100);
			break;
		default:
			break;

		}
		return false;
	}

	/**
	 * The float is truncated to an int and sent against a maximum of 100; nothing is sent when no
	 * listener is set.
	 */
	@Override
	protected void notifyProgress(float progress) {

		if (null != stepProgressListener) {
			lockForStep.lock();
			try {
				stepProgressListener.onStepProgress((int) progress, 100, null);
			} finally {
				lockForStep.unlock();
			}

		}
	}

	abstract protected void startCalendarSupportTask()
			throws AuthenticationException, UserCancelException, IOException,
			BusinessException;

	/**
	 * Sets the step and immediately reports its starting point, since cur 0 of max 1 yields the
	 * base of that step's band.
	 */
	@Override
	public void setProgressStatus(int status) {
		super.setProgressStep(status);
		onStepProgress(0, 1, null);
	}

	/**
	 * Returns false and sets result to 1 when sync is unavailable or the private database cannot
	 * be opened. Only on success does it load the user name and enter STATUS_START.
	 */
	protected boolean taskInitAction() {
		if (!CalendarSupportUtils.isSyncAvailable()) {
			result = 1;
			return false;
		} else {
			try {
				CalendarSupportDBHelper.init(currentUser);
			} catch (Exception e) {
				// 打开数据库失败
				result = 1;
				return false;
			}
			getUserName();
			setProgressStep(STATUS_START);
			return true;
		}
	}

	protected void taskFinishAction() {
		setProgressStep(STATUS_END);
	}

	/**
	 * Each HttpProvider call delegates straight to the matching CloudTask request helper.
	 */
	@Override
	public String post(URIRoller roller, MultipartEntity entity)
			throws IOException {
		return postForText(roller, entity);
	}

	@Override
	public String post(URIRoller uriRoller, byte[] postData, boolean isGzip)
			throws IOException {
		return postForText(uriRoller, postData, isGzip);
	}

	@Override
	public HttpResponse getForHttpResponse(URIRoller roller) throws IOException {
		return get(roller);
	}

	@Override
	public String get(URIRoller uriRoller, boolean isGzip) throws IOException {
		return getForText(uriRoller, isGzip);
	}

	@Override
	public byte[] getBytes(URIRoller uriRoller, boolean isGzip) throws IOException {
		return getForBytes(uriRoller, isGzip);
	}

	/**
	 * Reports track type, result, time cost and change count, with the root-cause exception
	 * category as the sub-category.
	 */
	@Override
	public void trackEvent() {
		String subCategory = TrackExceptionUtil.getRootCauseException();
		LcpConfigHub
				.init()
				.getTrackService()
				.tractExternalEvent(trackType, getResult(),
						(int) getTimeCost(), getChangeNumber(), "", subCategory);
	}

}
