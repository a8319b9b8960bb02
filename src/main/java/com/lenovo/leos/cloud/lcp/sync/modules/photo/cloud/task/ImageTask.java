/*
 * Shared base for photo cloud tasks: it sets up the network and chooser state, runs the subclass's
 * startImageTask, and turns per-image transfer progress into overall and per-image progress
 * reports. startTask records the start time, sends a zero sub-progress, initialises
 * networkExecutor with the photo Wi-Fi-only rule and persists the current choosers before handing
 * off. resolveData restores the album id and the last run's counts through problemResolver.
 * Subclasses update the synchronized counters and call notifyProgress, and notifyFinish restores
 * the upload rule, releases the network executor and reports completion. getParams packs the
 * counters into a Bundle for listeners.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.cloud.task;

import android.content.Context;
import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotAPI;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.LastTaskCount;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.UploadRuleUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl.DBImageChooserDao;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.impl.DBImageInfoDao;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.Album;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.manager.MediaManager;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ChoiceImageProvider;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ChooserUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.PhotoUtils;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public abstract class ImageTask extends CloudTask {
	public static final String PROBLEM_RESOVLER_ALBUM_ID = "PROBLEM_RESOVLER_ALBUM_ID";
	public static final String PROBLEM_RESOVLER_PHOTO_CHOOSER = "PROBLEM_RESOVLER_PHOTO_CHOOSER";
	public static final String KEY_RESULT_PROGRESS_MAP = "imageProgressMap";
	public static final String KEY_RESULT_CURRENT_IMAGE = "currentImage";
	public static final String KEY_RESULT_CURRENT_IMAGE_SIZE = "currentImageSize";

	public static final int TASK_FAILED_PROGRESS = -1;
	public static final String TAG = "ImageTaskAdapter";
	protected static final String IMAGE_BUCKET_NAME = "gallery";
	protected static final int QUERY_IMAGE_RETRY_TIME = 300;

	protected long startTime;
	protected long endTime;

	protected int curCount;
	protected int fastCount;
	protected long realFlow;
	protected long gzipFlow;
	protected int failedCount;

	protected String albumId;

	protected PilotAPI pilot;
	/**
	 * Set to Integer.MAX_VALUE in notifyFinish.
	 */
	protected int progressStatus; // 同步进度
	protected String rootPath = "";
	protected String breakFilePath = "";

	/** MediaStore提供Image等多级分类具体目录的信息 */
	protected MediaManager mediaManager;

	/**
	 * Partial progress in the range 0 to 1 for images still transferring, keyed by image _id;
	 * finished or failed images are removed and counted through countOfAdd and failedCount
	 * instead.
	 */
	protected Map<String, Float> progressMap = new HashMap<String, Float>();

	protected ChoiceImageProvider imageProvider;
	protected Context context = ContextUtil.getContext();

	private DBImageChooserDao dbChooserDao;
	private DBImageInfoDao dbImageDao;

	public ImageTask(TaskID taskID) {
		super(taskID);
		currentUser = LsfWrapper.getUserName();
		dbChooserDao = new DBImageChooserDao();
		dbImageDao = new DBImageInfoDao();
	}
	/** 开始作业，有子类实现 */
	protected abstract void startImageTask() throws UserCancelException,
			JSONException, IOException, AuthenticationException, ClientDbException, BusinessException;
	/**
	 * 开启网络、处于wifi状态、上传规则（可见）
	 */
	@Override
	protected void startTask() throws BusinessException, IOException,
			ClientDbException {
		startTime = System.currentTimeMillis();
		try {
			// A null image gives an initial sub-progress of 0 with image size 0.
			notifySubProgress(null, 0);
			networkExecutor.init(UploadRuleUtil.justWifi(UploadRuleUtil.PHOTO));
			dbChooserDao.persist(ChooserUtils.getChoosers());
			startImageTask();
		} catch (JSONException e) {
			throw new BusinessException(e);
		}
	}

	/**
	 * 数据恢复处理：重新获取要备份图片的相册id号及上次任务的计数
	 */
	@Override
	protected void resolveData() throws UserCancelException, IOException,
			JSONException {
		long start = System.currentTimeMillis();
		if (problemResolver != null) {
			Object obj = problemResolver.resolve(PROBLEM_RESOVLER_ALBUM_ID,
					null);
			if (obj != null) {
				albumId = (String) obj;
			}
			obj = problemResolver.resolve(PROBLEM_RESOVLER_LAST_COUNT, null);
			if (obj != null) {
				LastTaskCount lastCount = ((LastTaskCount) obj);
				countOfTotal = lastCount.getTotalCount();
				countOfAdd = lastCount.getSuccessCount();
				// realFlow continues from the previous run's flow, while gzipFlow starts from
				// zero, so they can differ after a resumed task.
				realFlow = lastCount.getFlow();
			}
		}
		LogUtil.devDebug(TAG,
				"resolveData  cost:" + (System.currentTimeMillis() - start));
	}

	protected void updateDBTaskInfo(Album album, ImageInfo imageInfo,
			boolean delete) {
		if (album != null) {
			// No album means there is no chooser entry to update, so nothing is removed.
			dbChooserDao.removeChoice(album.albumId, imageInfo, delete);
		}
	}

	protected synchronized void increaseFlow(long size) {
		// The same size is added to both flow counters.
		gzipFlow += size;
		realFlow += size;
	}

	protected synchronized void increaseSuccessCount() {
		countOfAdd++;
	}

	protected synchronized void increaseFastCount() {
		fastCount++;
	}

	protected synchronized void increaseFailedCount() {
		failedCount++;
	}

	protected synchronized void decreseFailedCount() {
		failedCount--;
	}

	protected boolean notEnoughSpaceException(IOException e) {
		return PhotoUtils.onNoneSpaceIOException(ContextUtil.getContext(), e);
	}

	protected void broadcastProgress(ImageInfo info, float progress) {
		notifyProgress(info, progress);
	}

	protected boolean isInterruptTask() {
		return result == 405 || result == 4;
	}

	protected synchronized void notifyProgress(ImageInfo info,
			float transferProgress) {
		// Each image is worth 100 / countOfTotal points. With countOfTotal 4, countOfAdd 1,
		// failedCount 1 and one image at 0.5: 25 * 0.5 + 25 * 2 = 62.5, reported as 62.
		float singleProgress = 100.0f / countOfTotal;
		String imageId = String.valueOf(info._id);
		if (transferProgress == 1.0f || transferProgress == TASK_FAILED_PROGRESS) {
			progressMap.remove(imageId);
		} else {
			progressMap.put(imageId, transferProgress);
		}
		float totalProgress = 0.0f;
		for (float progress : progressMap.values()) {
			totalProgress += singleProgress * progress;
		}
		float progress = singleProgress * (countOfAdd + failedCount);
		totalProgress += progress;
		notifyProgress((int) totalProgress);
		if (transferProgress < 0) {
			// A failure is passed on as -1, while a normal fraction becomes a percentage, so 0.37
			// is reported as 37.
			notifySubProgress(info, ((int) transferProgress));
		} else {
			notifySubProgress(info, ((int) (transferProgress * 100)));
		}
	}

	/**
	 * 执行完毕结束作业
	 */
	@Override
	protected void notifyFinish() {
		UploadRuleUtil.restore(UploadRuleUtil.PHOTO);
		networkExecutor.release();
		progressStatus = Integer.MAX_VALUE;
		notifyProgress(100.0f);
		onFinishImageTask();
		super.notifyFinish();
	}

	/**
	 * 钩子函数，提供给子类实现
	 */
	protected void onFinishImageTask() {

	}

	@Override
	public Bundle getParams() {
		// costTime is measured from startTime set in startTask at the moment the params are built.
		Bundle params = super.getParams();
		params.putInt("result", result);
		params.putInt("countOfTotal", countOfTotal);
		params.putInt("countOfAdd", countOfAdd);
		params.putInt("countOfFailed", failedCount);
		params.putInt("countOfFast", fastCount);
		params.putLong("gzip_flow", gzipFlow);
		params.putLong("real_flow", realFlow);
		params.putLong("costTime", System.currentTimeMillis()
				- startTime);
		return params;
	}

	protected synchronized void notifySubProgress(ImageInfo info,
			int transferProgress) {
		Bundle result = getParams();
		result.putSerializable(KEY_RESULT_CURRENT_IMAGE, info);
		// getImageSize turns a null image into size 0.
		result.putLong(KEY_RESULT_CURRENT_IMAGE_SIZE, getImageSize(info));
		if (progressListener != null) {
			progressListener.onSubProgress(transferProgress, 100L, result);
		}
	}

	protected long getImageSize(ImageInfo info) {
		return info == null ? 0 : info.size;
	}

	@Override
	public void setResult(int result) {
		// The new result is dropped while the current result is 11. It is also dropped when the
		// current result is 12, 13 or 8 and more than one image is being handled. With
		// countOfTotal 5 and result 12, setResult(0) is ignored, but with countOfTotal 1 it is
		// applied.
		if (!isHoldResult() && (countOfTotal <= 1 || !isInvalidImageResult())) {
			super.setResult(result);
		}
	}

	protected void deleteChoiceImage(ImageInfo image) {
		imageProvider.removeChoice(image);
	}

	private boolean isHoldResult() {
		return result == 11;
	}

	private boolean isInvalidImageResult() {
		return result == 12 || result == 13 || result == 8;
	}

	@Override
	protected boolean isTrackEvent() {
		return true;
	}

	@Override
	protected int getChangeNumber() {
		return countOfAdd;
	}
}
