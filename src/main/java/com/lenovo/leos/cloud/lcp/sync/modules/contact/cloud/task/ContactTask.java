/*
 * Runs one contact sync as a chain of stages: a group subtask, the contact exchange, then an
 * optional photo subtask. Each stage runs only while the shared result field is still 0.
 * Subclasses supply the subtasks, the progress step ids and the sync itself through abstract
 * hooks. This class builds the checksum request, maps server failures to result codes and commits
 * provider operations in chunks. After a fully successful run it snapshots raw contact versions,
 * drops stale sid mappings and stores fresh checksums, while all progress flows into
 * notifyStepProgress.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.ConcurrentExecutor;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.CommonSyncResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.ContactChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.ContactChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact.ContactChangeVerifyChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.GroupDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.GroupDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.PrivateContactData;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.CheckSumVO;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.BizFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContactTask extends CloudTask {

	protected static final int REQ_CONTACT_PAGE_SIZE = 1000;

	public static final String KEY_RESULT_LOCAL_MERGE = "result_local_merge";
	public static final String KEY_RESULT_CLOUD_MERGE = "result_cloud_merge";

	private static final String TAG = "ContactTask";
	public static final String KEY_RESULT_GROUP_ADD = "KEY_RESULT_GROUP_ADD";
	public static final String KEY_RESULT_GROUP_UPDATE = "KEY_RESULT_GROUP_UPDATE";
	public static final String KEY_RESULT_GROUP_DELETE = "KEY_RESULT_GROUP_DELETE";

	public static final String PROBLEM_SYNC_CONTACT_PHOTO = "problemSyncContactPhoto";

	public static final int OP_TYPE_NO_OPERATE = 0;
	public static final int OP_TYPE_NO_CHECKSUM = 1;
	public static final int OP_TYPE_CHECKSUM = 2;

	protected RawContactDao contactDao;
	protected GroupDao groupDao;

	protected long start;
	protected long cost;
	
	protected ContactChecksumBuilder checksumBuilder;
	
  /**
   * Filled by buildCheckSumRequest from every checksum entry that has a sid, mapping the server id
   * to the local contact id.
   */
  protected Map<String, Integer> sid2cidMap = new HashMap<String, Integer>();
	
	/**
	 * Chunk size used by batchCommit; a longer list is applied as several separate provider
	 * batches.
	 */
	protected int dbCommistSize = 150;

	protected boolean hasContact = false;

	protected int opAddCount = 0;
	protected int opUpdateCount = 0;
	protected int opDeleteCount = 0;

	/**
	 * Set from the checksum builder's mergeable list and from the compare response; both values
	 * are reported through getParams.
	 */
	private int localMergeGroupCount = 0;
	private int cloudMergeGroupCount = 0;
	
	protected GroupTask groupTask;
  protected PhotoTask photoTask;

	/**
	 * Subtasks come from the subclass hooks and get the listener that forwards only partial
	 * progress; the checksum builder gets the listener that forwards every step.
	 */
	public ContactTask(TaskID taskID) {
		super(taskID);

		this.groupTask = getGroupTask();
		this.photoTask = getPhotoTask();
		
    if (groupTask != null) {
      this.groupTask.setStepProgressListener(onStepProgressListener);
    }
    if (photoTask != null) {
      this.photoTask.setStepProgressListener(onStepProgressListener);
    }
		this.contactDao = BizFactory.newRawContactDao();

		this.groupDao = new GroupDaoImpl(this.getUserName());
		this.checksumBuilder = new ContactChecksumBuilder(this);
		this.checksumBuilder.setStepProgressListener(checksumStepProgressListener);
	}

	/**
	 * Forwards the builder's step as a fraction, e.g. step 3 of 12 becomes 0.25.
	 */
	private StepProgressListener checksumStepProgressListener = new StepProgressListener() {
		
		@Override
		public boolean onStepProgress(int step, int totalStep, Bundle params) {
			ContactTask.this.notifyStepProgress((1.0F * step) / totalStep);
			return true;
		}
	};
	
	/**
	 * Passes on only fractions strictly between 0 and 1: 50 of 100 gives 0.5, while 0 of 100 and
	 * 100 of 100 are dropped, since setProgressStep already reports 1 when a step ends.
	 */
	private StepProgressListener onStepProgressListener = new StepProgressListener() {

		@Override
		public boolean onStepProgress(int step, int totalStep, Bundle params) 
		{
		  float subProgress = (1.0F*step)/totalStep;
			if (subProgress > 0 && subProgress < 1) 
			{
				ContactTask.this.notifyStepProgress(subProgress);
			}
			return true;
		}
	};

	/**
	 * The value is truncated to an int before it reaches smoothProgress, so 42.9 shows as 42.
	 */
	@Override
	protected void notifyProgress(float current) {
		smoothProgress.setRealProgress((int) current);
	}

	@Override
  protected void startTask() throws BusinessException, IOException {

	  // smoothProgress is stopped in the outer finally whatever happens, but waitingForFinish is
	  // reached only when no exception escapes.
	  smoothProgress.start();
	  try {
    
  		start = System.currentTimeMillis();
  		this.setProgressStep(1);

  		try {
  			if (needStart()) {

  				// The group stage runs first; contacts run only if it left result at 0, and photos
  				// only if the contact stage did too.
  				startSubTask(groupTask, getGroupProgressStauts());
  				if (result == 0) {
  				  startContactTask();
  				}

  				boolean isSyncPhoto = needContactPhotoSync();

          if (result == 0 && isSyncPhoto) {
            // The photo subtask runs in checksum mode exactly when the contact stage did.
            photoTask.setIsChecksum(needCheckSum());
            startSubTask(photoTask, getPhotoProgressStauts());
          }
  				
  				// Status is saved only when every stage that ran succeeded; a failure leaves the
  				// previous snapshot and checksums in place.
  				if (result == 0)
  				{
  					asyncSaveStatus();
  					SettingTools.saveBoolean("CONTACT_SYNC_NOTIFY_USER_CHOOSE", true);
  				}
  			}

  		} finally {
  			// Closes the last step and records elapsed time even when a stage throws.
  			this.setProgressStep(Integer.MAX_VALUE);
  			cost = System.currentTimeMillis() - start;
  		}
  		
  		smoothProgress.waitingForFinish();
	  } finally {
	    smoothProgress.stop();
	  }
  }
	
	private boolean needContactPhotoSync() {
	  // Photo sync defaults to on; only a Boolean answer from the resolver can turn it off, and
	  // answers of any other type are ignored.
	  boolean needPhotoSync = true;
	    if (problemResolver != null) {
	        Object resolveObj = problemResolver.resolve(PROBLEM_SYNC_CONTACT_PHOTO, null);
	        if (resolveObj instanceof Boolean) {
	          needPhotoSync = Boolean.valueOf(resolveObj.toString());
				  }
			}
	    
	    return needPhotoSync;
	}

	/**
	 * The progress step is switched before the subtask starts; a null subtask leaves result
	 * unchanged, otherwise its result replaces this task's result.
	 */
	private void startSubTask(CloudTask task, int state) {
		setProgressStep(state);
		if(task != null) {
			task.start();
			this.result = task.getResult();
		}
	}

	private void asyncSaveStatus() {
		saveStatus();
	}

	/**
	 * Order matters: versions are snapshotted and stale sid mappings dropped first, then the
	 * subclass stores its state, then checksums are rebuilt from the current database and
	 * everything is persisted.
	 */
	private void saveStatus() {
		doSnapshotRawContact();
		onSaveStatus();
	  saveContactChecksumValue();
	  PrivateContactData.persist(mContext);
	}

	protected abstract int getGroupProgressStauts();

	protected abstract int getPhotoProgressStauts();

	protected abstract boolean needCheckSum();

	private void doSnapshotRawContact() {

		// Versions are rebuilt from scratch, so contacts removed since the last run leave no
		// entry.
		PrivateContactData.clearRawContactVersion(getUserName());
		
		final Map<Integer, String> contactMap = PrivateContactData.getClonedContactData(this.getUserName()).keyMap();
		
		//声明Set集合的目的：保存所有cid并用于清除无效的sid与cid的映射关系
		final Set<Integer> tempCIds = new HashSet<Integer>(contactMap.keySet());
		
		contactDao.traverseRawContacts(new RawContactDao.RawContactVisitor() {

			public boolean onVisit(RawContact rawContact, int cur, int totalCount) {

				// Only contacts with a source id count as synced, and each one removes its cid
				// from the set; with known cids 3 and 7 and only contact 3 having a source id, cid
				// 7 loses its sid mapping in the loop below.
				if (!TextUtils.isEmpty(rawContact.sourceid)) {
					PrivateContactData.setRawContactVersion(rawContact.cid, rawContact.version, getUserName());
					tempCIds.remove(rawContact.cid);
				}
				return true;
			}
		}, null, null);
		
		for(Integer cid: tempCIds){
      PrivateContactData.delContactSid(cid, this.getUserName());
    }
	}

	protected abstract CommonSyncResponse onStartContactTask(
			ContactChecksumResponse response) throws BusinessException, IOException;

	protected abstract void onSaveContact(CommonSyncResponse response) throws BusinessException;

	protected abstract void onSaveStatus();

	protected void saveContactChecksumValue() {

    // Checksums come from a separate verify builder called with false, and the whole per-contact
    // map is stored for this user.
    ContactChangeVerifyChecksumBuilder builder = new ContactChangeVerifyChecksumBuilder(this);
    ContactChecksumBuilder.ChecksumResult checksumResult = builder.buidChecksum(false);
    Map<Integer, CheckSumVO> contactChecksumObjectMap = checksumResult.allContactChecksumObjectMap;
    PrivateContactData.setContactChecksumMap(mContext, this.getUserName(), contactChecksumObjectMap);
	}


	/**
	 * Both server replies map failures the same way: result 2 becomes 699 and any other nonzero
	 * result becomes -2; an unparseable compare reply also gives -2. Without checksum mode the
	 * subclass receives a null response.
	 */
	private void startContactTask() throws BusinessException, IOException {
		ContactChecksumResponse response = null;
		if (needCheckSum()) {
			response = doContactCompare();
			if (response == null) {
				Log.e(TAG, "contact compare error: unreadable response");
				this.result = -2;
				return;
			}
			if (response.getResult() != 0) {
				Log.e(TAG, "contact compare error:" + response.getError());
				if (response.getResult() == 2) {
					this.result = 699;
				} else {
					this.result = -2;
				}
				return;
			}
			cloudMergeGroupCount = response.getCloudMergeCount();
		}
		
		CommonSyncResponse syncResponse = onStartContactTask(response);
		// A null sync response leaves result as it was and skips onSaveContact.
		if(syncResponse != null) {
  		if (syncResponse.getResult() != 0) {
  			Log.e(TAG, "contact sync error:" + syncResponse.getError());
  			if (syncResponse.getResult() == 2) {
  				this.result = 699;
  			} else {
  				this.result = -2;
  			}

  		} else {
  			onSaveContact(syncResponse);
  		}
		}
	}

	private ContactChecksumRequest buildContactChecksumRequest() throws UserCancelException {

		ContactChecksumBuilder.ChecksumResult checksumResult = this.checksumBuilder.buidChecksum();
		// A null mergeable list counts as 0 merged groups.
		this.localMergeGroupCount = checksumResult.canBeMergedContactChecksumList == null ? 0:checksumResult.canBeMergedContactChecksumList.size();
		return buildCheckSumRequest(checksumResult.allContactChecksumObjectMap);
	} 

	protected abstract int getChecksumDBProgressStatus();

	protected abstract int getChecksumNETProgressStatus();

	protected abstract void notifyStepProgress(float step);

	protected ContactChecksumResponse doContactCompare() throws BusinessException, IOException {
		ContactChecksumResponse response = null;

		String extraParams = "?ys=true";
		String extendeUri = "v4/checksum.action".concat(extraParams);

		LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
		BizURIRoller uriRoller = new BizURIRoller(LDSUtil.getContactServer(), extendeUri, lenovoId, "contact.sync.example");

		// The database step covers building local checksums; cancellation is checked only after
		// that step, before the network step begins.
		setProgressStep(this.getChecksumDBProgressStatus());
		ContactChecksumRequest requestBody = buildContactChecksumRequest();
		if (this.isCancelled()) {
			throw new UserCancelException();
		}
		setProgressStep(this.getChecksumNETProgressStatus());
		String json = postForText(uriRoller, requestBody.toBytes(), true);

		// A reply that is not valid JSON yields null, which startContactTask turns into -2.
		try {
			response = new ContactChecksumResponse(json);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}

		return response;
	}

	/**
	 * Splits ops into chunks of dbCommistSize: with 320 ops and size 150, i is 2 and m is 20,
	 * giving batches 0–150, 150–300 and 300–320. Chunk results are ignored, so a failed chunk does
	 * not stop later ones. A list at or below the size is applied and cleared in place.
	 */
	protected void batchCommit(List<ContentProviderOperation> ops) {
		int count = ops.size();
		if (count > 0) {
			if (count > this.dbCommistSize) {
				int m = count % this.dbCommistSize;
				int i = count / this.dbCommistSize;
				for (int j = 0; j < i; j++) {
					// Each chunk is copied into its own ArrayList because digestDBBatchOperation
					// casts its argument to ArrayList and clears it; clearing a subList view would
					// remove those items from ops and shift the later indices.
					List<ContentProviderOperation> ops2 = new ArrayList<ContentProviderOperation>(ops.subList(j * this.dbCommistSize, (j + 1) * this.dbCommistSize));
					digestDBBatchOperation(ops2);
				}
				if (m > 0) {
					List<ContentProviderOperation> ops2 = new ArrayList<ContentProviderOperation>(ops.subList(i * this.dbCommistSize, count));
					digestDBBatchOperation(ops2);
				}

			} else {
				digestDBBatchOperation(ops);
			}
		}
	}

	/**
	 * Fakes network progress on a background thread: each second it adds 0.05 and stops once the
	 * value would pass 1.0, when stopVirtualNetWorkTask clears the flag, or when the task is
	 * cancelled, so it runs about twenty seconds at most.
	 */
	protected void startVirtualNetWorkTask() {
		doingNetWork = true;
		ConcurrentExecutor.execute(new Runnable() {

			@Override
			public void run() {
				float curProgress = 0.0F;
				float maxNetWorkProgress = 1.000F;
				while (doingNetWork && !isCancelled()) {
					curProgress += 0.05F;
					if (curProgress > maxNetWorkProgress) {// 虚拟进度不要超过最大值
						break;// 跳出虚拟通道
					}
					notifyStepProgress(curProgress);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}
		});
	}

	/**
	 * Read by the progress thread started above and cleared from the calling thread.
	 */
	private boolean doingNetWork = true;

	protected void stopVirtualNetWorkTask() {
			doingNetWork = false;
	}

	/**
	 * ContentProviderResult[] : 无操作或执行出错时返回 null
	 * 
	 * @param ops
	 * @return
	 */
	protected ContentProviderResult[] digestDBBatchOperation(List<ContentProviderOperation> ops) {

		// The list must be an ArrayList because it is cast for applyBatch; it is cleared whether
		// the batch succeeds or throws, so callers can keep adding to the same list.
		ContentProviderResult[] providerResults = null;
		if (ops != null && ops.size() > 0) {

			try {
				providerResults = mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, (ArrayList<ContentProviderOperation>) ops);
				ops.clear();
			} catch (Exception e) {
				LogUtil.e(e);
				ops.clear();
			}
		}

		return providerResults;
	}

	/**
	 * Every checksum entry goes into the request; entries with a non-empty sid are also recorded
	 * in sid2cidMap.
	 */
	private ContactChecksumRequest buildCheckSumRequest(Map<Integer, CheckSumVO> checksumObjList) {

		String deviceId = LsfWrapper.getDeviceId();
		ContactChecksumRequest request = ContactChecksumRequest.newContactChecksumRequest(deviceId);

		List<CheckSumVO> vol = new ArrayList<CheckSumVO>(checksumObjList.values());
		for (CheckSumVO checksum : vol) {
			request.addContact(checksum.cid, checksum.sid, checksum.alger,
					checksum.crc);
			if (!TextUtils.isEmpty(checksum.sid)) {
				sid2cidMap.put(checksum.sid, checksum.cid);
			}
		}

		return request;
	}

	/**
	 * Returns -1 when the request or JSON parsing fails; a reply without a version field gives 0,
	 * since optLong defaults to 0.
	 */
	protected Long doFetchServerVersion() {
		Long version = -1L;
		try {
			String extendeUri = "v4/version.action";
			LenovoId lenovoId = LcpConfigHub.init().getLenovoId();

			BizURIRoller roller = new BizURIRoller(LDSUtil.getContactServer(), extendeUri, lenovoId, "contact.sync.example");
			String respString = getForText(roller, false);
			JSONObject respObj = new JSONObject(respString);

			version = respObj.optLong("version");
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return version;
	}

	/**
	 * A missing result field reads as 0 under optInt and so counts as success; a nonzero result or
	 * any exception gives an empty string.
	 */
	protected String doFetchServerContactCount() {
		try {
			String extendeUri = "v4/count.action";
			LenovoId lenovoId = LcpConfigHub.init().getLenovoId();

			BizURIRoller roller = new BizURIRoller(LDSUtil.getContactServer(),extendeUri, lenovoId, "contact.sync.example");
			String respString = getForText(roller, false);
			JSONObject respObj = new JSONObject(respString);

			int ret = respObj.optInt("result");
			if (ret == 0) {
				return respObj.optString("count");
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return "";
	}

	/**
	 * Adds the same ?ys=true query used by the checksum call to any given path.
	 */
	protected BizURIRoller getURIRoller(String buzzURL) {
		String extendeUri = buzzURL + "?ys=true";
		LenovoId lenovoId = LcpConfigHub.init().getLenovoId();

		return new BizURIRoller(LDSUtil.getContactServer(), extendeUri, lenovoId, "contact.sync.example");
	}

	protected abstract GroupTask getGroupTask();

	protected abstract PhotoTask getPhotoTask();
	
	protected abstract boolean needStart();

	@Override
	public Bundle getParams() {
		Bundle bundle = super.getParams();

		bundle.putInt("result", this.result);
		bundle.putInt("countOfAdd", opAddCount);
		bundle.putInt("countOfUpdate", opUpdateCount);
		bundle.putInt("countOfDel", opDeleteCount);
    bundle.putInt(KEY_RESULT_LOCAL_MERGE, localMergeGroupCount);
    bundle.putInt(KEY_RESULT_CLOUD_MERGE, cloudMergeGroupCount);
		
		return bundle;
	}
	
  /**
   * Reports 1 to complete the current step before switching; the final Integer.MAX_VALUE step gets
   * a second 1 so it also shows as complete.
   */
  @Override
  protected void setProgressStep(int progressStep) {
    notifyStepProgress(1);
    this.curProgressStep = progressStep;
    if(this.curProgressStep == Integer.MAX_VALUE) {
      notifyStepProgress(1);
    }
  }
}
