/*
 * Checks with the cloud, in batches, which images are already backed up, keyed by each image's
 * origin checksum. start splits the incoming list into batches of BATCH_NUMBER; each batch becomes
 * a ChecksumFuture on a single-thread executor, so batches run one at a time in submission order.
 * Each future first has checksumPool compute checksums for its batch and waits, then posts the
 * non-empty originalAdlerKey values and turns the reply into a map of origin to exists. Callers
 * block on get for the batch holding an image. cancel sets the shared flag, interrupts the futures
 * and shuts the pool down.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.cloud.task;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.exception.AuthenticationException;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.interceptor.DefaultInterceptor;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.NetworkTaskExecutor;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.PhotoConstants;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.dao.protocol.Protocol;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.VideoImageInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.ImageChecksumComputePool;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.util.PhotoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageChecksumTask {
	/**
	 * Batch size: 120 images give batches of 50, 50 and 20.
	 */
	private static final int BATCH_NUMBER = 50;
	/**
	 * Reply "value" meaning the image exists in the cloud; any other value, including a missing
	 * one read as 0, maps to false.
	 */
	private static final int BACKUP_CHECK_EXIST = 1;

	/**
	 * Futures not yet collected by get; get removes a future once its result has been read.
	 */
	private List<ChecksumFuture> futureList = new ArrayList<ChecksumFuture>();
	/**
	 * Pending batch, filled by start and copied and cleared by commitFuture.
	 */
	private List<ImageInfo> imageQueue = new ArrayList<ImageInfo>();
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Volatile because cancel runs on another thread than the executor thread that checks it
	 * during request building and reply parsing.
	 */
	private volatile boolean isCancel = false;
	private HttpRequestMachine httpMachine;
	private NetworkTaskExecutor networkExecutor;
	private ImageChecksumComputePool checksumPool;

	public ImageChecksumTask(NetworkTaskExecutor networkExecutor) {
		if (networkExecutor == null) {
			throw new IllegalArgumentException("networkExecutor is null");
		}
		this.networkExecutor = networkExecutor;
		checksumPool = new ImageChecksumComputePool();
		httpMachine = new HttpRequestMachine();
		httpMachine.setRequestIntercepter(new DefaultInterceptor());
	}
	
	/**
	 * 按批次（每批BATCH_NUMBER张）生成future，直到所有图片都已提交
	 * @param imageQueue
	 * @throws AuthenticationException
	 */
	public void start(List<ImageInfo> imageQueue) throws AuthenticationException{
		// For a video entry, an empty list is submitted as its own future, and the video is then
		// still added to the current batch below.
		List<ImageInfo> videoQueue;
		for (ImageInfo image : imageQueue) {
			if(image instanceof VideoImageInfo){
				//处理视频
				videoQueue = new ArrayList<ImageInfo>();
				startFuture(videoQueue);
			}
			this.imageQueue.add(image);
			if (this.imageQueue.size() == BATCH_NUMBER) {
				commitFuture();
			}
		}
		// Flushes the last partial batch, so each image ends up in some future.
		if (this.imageQueue.size() > 0) {
			commitFuture();
		}
	}
	
	/**
	 * 根据imageQueue，生成一个future
	 */
	private void commitFuture() {
		// The copy lets imageQueue be cleared and refilled while the submitted future keeps its
		// own list.
		startFuture(new ArrayList<ImageInfo>(imageQueue));
		imageQueue.clear();
	}

	/**
	 * 开启一个checksumfuture
	 * @param infos 待备份的照片集合（查询远端是否有服务器端是否备份成功）
	 */
	private void startFuture(List<ImageInfo> infos) {
		ChecksumFuture future = new ChecksumFuture(infos);
		executor.submit(future);
		futureList.add(future);
	}

	/**
	 * 跟据图片的origin批量查询远端该图片是否已经存在
	 * 
	 * @param uploadImageQueue
	 * @return
	 * @throws BusinessException
	 */
	public Map<String, Boolean> getCloudExistImage(
			List<ImageInfo> uploadImageQueue) throws BusinessException {
		Map<String, Boolean> existImageMap = new HashMap<String, Boolean>();
		try {
			// Images without a key are left out, so an empty array means no request is sent and an
			// empty map is returned.
			final JSONArray jsonArray = buildCheckBackupRequest(uploadImageQueue);
			if (jsonArray.length() > 0) {
				String url = PhotoConstants.PHOTO_BAKCUPED_CHECK_URL;
				final URIRoller uriRoller = PhotoUtils.getURIRoller(url);

				// The POST goes through networkExecutor, which wraps it as an Executer callback.
				String respStr = (String) networkExecutor
						.execute(new NetworkTaskExecutor.Executer() {
							@Override
							public Object execute() throws IOException,
									UserCancelException, AuthenticationException {
								return httpMachine.postForText(uriRoller,
										jsonArray.toString());
							}
						});
				JSONObject json = new JSONObject(respStr);
				// Only a result equal to Protocol.VALUE_RESULT_OK fills the map; other results
				// leave it empty.
				if (json.getInt("result") == Protocol.VALUE_RESULT_OK) {
					buildBackupedCheckJsonArray(existImageMap, json);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UserCancelException e) {
			e.printStackTrace();
		}
		return existImageMap;
	}
	
	/**
	 * 处理服务端返回的json串
	 * @param existImageMap
	 * @param json
	 * @throws UserCancelException
	 */
	private void buildBackupedCheckJsonArray(Map<String, Boolean> existImageMap, JSONObject json) throws UserCancelException {
		// Each item is read with opt getters, so a missing origin becomes an empty-string key and
		// a missing value becomes false.
		JSONArray itemJsonArray = json.optJSONArray("data");
		JSONObject itemJson;
		String origin;
		int value;
		for (int i = 0; i < itemJsonArray.length(); i++) {
			if (isCancelled()) { // 检查操作是否已被取消
				throw new UserCancelException();
			}
			itemJson = itemJsonArray.optJSONObject(i);
			origin = itemJson.optString("origin");
			value = itemJson.optInt("value");
			// A later duplicate origin overwrites an earlier one.
			existImageMap.put(origin, value == BACKUP_CHECK_EXIST);
		}
	}

	/**
	 * 构建json格式的串，将圖片的origin放入json中，供查询
	 * @param uploadImageQueue
	 * @return
	 * @throws UserCancelException
	 */
	private JSONArray buildCheckBackupRequest(List<ImageInfo> uploadImageQueue) throws UserCancelException {
		JSONArray jsonArray = new JSONArray();
		JSONObject item;
		for (ImageInfo imageInfo : uploadImageQueue) {
			checkCancelOperation(); // 检查操作是否已被取消
			item = new JSONObject();
			if(!TextUtils.isEmpty(imageInfo.originalAdlerKey)){
				try {
					item.put("origin", imageInfo.originalAdlerKey);
					// "origin" and "compressed" are both sent with the same originalAdlerKey.
					item.put("compressed", imageInfo.originalAdlerKey);
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				jsonArray.put(item);
			}
		}
		return jsonArray;
	}

	/**
	 * 检查操作是否已被取消
	 * @throws UserCancelException
	 */
	protected void checkCancelOperation() throws UserCancelException {
		if (isCancelled()) {
			throw new UserCancelException();
		}
	}

	private boolean isCancelled() {
		return isCancel;
	}
	
	public void cancel() {
		isCancel = true;
		// cancel(true) interrupts a running batch; batches still queued never start.
		for (ChecksumFuture future : futureList) {
			future.cancel(true);
		}
		checksumPool.shutDown();
	}
	
	/**
	 * 获取当前图片所在的future
	 * @param info
	 * @return
	 */
	public ChecksumFuture getFuture(ImageInfo info) {
		ChecksumFuture curfuture = null;
		if (futureList != null && info != null) {
			for (ChecksumFuture future : futureList) {
				if (future != null && future.contains(info)) {
					curfuture = future;
				}
			}
		}
		return curfuture;
	}

	/**
	 * Synchronized so callers wait on one batch at a time and futureList is changed by one caller
	 * at a time.
	 */
	public synchronized Map<String, Boolean> get(
			ImageInfo image) {
		ChecksumFuture future = getFuture(image);
		if (future != null) {
			try {
				// Blocks until the batch's checksum and cloud query finish.
				Map<String, Boolean> map = future.get();
				futureList.remove(future);
				return map;
			} catch (CancellationException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		// Reached when no future holds the image or the future failed, was cancelled or
		// interrupted.
		return null;
	}
	
	/**
	 * ChecksumFuture主要对一批照片的remote是否存在进行查询结果得到
	 *
	 */
	public class ChecksumFuture extends FutureTask<Map<String, Boolean>> {
		private List<ImageInfo> infos = new ArrayList<ImageInfo>();

		public ChecksumFuture(final List<ImageInfo> infos) {
			super(new Callable<Map<String, Boolean>>() {
				@Override
				public Map<String, Boolean> call() throws Exception {
					// The cloud query is built only after waitFinish returns, so the request reads
					// each image's originalAdlerKey after the pool has processed this batch.
					checksumPool.compute(infos);
					checksumPool.waitFinish();
					return getCloudExistImage(infos);
				}
			});
			this.infos = infos;
		}
		/**
		 * 判断当前图片是否在这一批照片中
		 * @param info
		 * @return
		 */
		public boolean contains(ImageInfo info) {
			return infos.contains(info);
		}
	}
}
