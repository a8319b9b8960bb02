/*
 * Restores MMS messages from the cloud onto the device as a progress-reporting task built on
 * MmsTask. startTaskWithSmoothProgress loads the local messages, checks write permission, runs the
 * inherited comparison to get a ChecksumResponse and, when result stays 0, hands it to
 * startRestoreMms. That method first updates local messages whose address, date and type appear in
 * the checksum's diff array. It then builds one request per selected or cloud-listed message that
 * is in the server-add array and not yet on the device, downloading each through
 * SingleMmsDownloader and saving it via mmsDao. Each stage sets a progress step before calling
 * notifySubProgress, which maps that step and a 0 to 1 fraction to an overall percentage.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.task.restore;

import android.os.Build;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.protocol.ChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.protocol.MmsRestoreRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.task.MmsTask;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.dao.vo.RequestMmsEntity;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.util.MmsFileUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.util.ZipManager;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MmsRestoreTask extends MmsTask {
	private static final String TAG  = "MmsRestoreTask";
	/**
	 * Pause in milliseconds for each of the two simulated encrypt and gzip stages, which only show
	 * progress 28 and 29.
	 */
	private static final int MOCK_SLEEP_TIME = 800;
	
	public MmsRestoreTask(){
		super(TaskID.RestoreTaskID.MMS);
		// Set here so MmsFileUtil has a context before this task downloads, unzips or clears any
		// MMS files.
		MmsFileUtil.setApplicationContext(ContextUtil.getContext());
	}
	
	/**
	 * A non-null list limits added messages to these entities; with null, buildMmsRestoreRequests
	 * fetches the cloud list itself.
	 */
	public MmsRestoreTask(List<RequestMmsEntity> selectedRequestMmsEntities){
		this();
		this.selectedMmsEntities = selectedRequestMmsEntities;
	}
	
	@Override
	public void startTaskWithSmoothProgress() throws UserCancelException, IOException {
		start = System.currentTimeMillis();
		if(problemResolver != null){
			getRequestEntityFromResover();
		}
		// get local mms
		this.localMmsEntities = mmsDao.getMmsEntities(mContext);
		
		try {
			//####### compare start 
			//- init
			setProgressStep(1); /* 1 ==> 0 */
			// On API 19 and above the app must be able to write SMS; otherwise result is set to 10
			// and neither comparison nor restore runs.
			if (Build.VERSION.SDK_INT >= 19 && !SmsUtil.checkWriteSmsPermission()) {
				result = 10;
			} else { 
				//- init end
				notifySubProgress(1.0f);
				//- compare start
				ChecksumResponse checksum = startCompareMms(false);
				//- compare finish
	
				//####### compare end
				if(result == 0){
					//####### restore begin
					startRestoreMms(checksum);
					//####### restore finish
				}
			}
		} finally {
			// The finally block runs even on cancel or IO failure, so the uid map is cleared and
			// progress always ends at step Integer.MAX_VALUE, which notifySubProgress maps to 100.
			if (mmsUid2Id != null) {
				mmsUid2Id.clear();
			}

			setProgressStatus(Integer.MAX_VALUE);
			notifySubProgress(1.0f);
			cost = System.currentTimeMillis() - start;
		}
	}
	
	/**
	 * Creates the message only when mmsDao finds no local match, so repeated downloads of the same
	 * message add nothing and leave countOfAdd unchanged.
	 */
	private void save(RequestMmsEntity entity) throws IOException{
		try {
			if (!mmsDao.exists(mContext, entity, localMmsEntities)){
				// The zip is extracted next to itself under the same path plus "1", for example
				// a.zip to a.zip1, and createMms reads from there.
				String unZipPath = entity.getTmpFilepath() + "1";
				ZipManager zipManager = new ZipManager();
    	    	zipManager.releaseZipToFile(entity.getTmpFilepath(), unZipPath);
    	    	mmsDao.createMms(mContext, entity, new File(unZipPath));
			    countOfAdd ++;
		   }
        } catch(IOException ioe){
    	    mmsDao.removeDamagedDataAfterException(mContext, entity);
    	    throw ioe;
        } catch (JSONException e) {
    	    mmsDao.removeDamagedDataAfterException(mContext, entity);
    	    LogUtil.e(e);
        } finally {
        	// The MMS cache directory is cleared after every message, whether it was saved,
        	// skipped or failed.
        	MmsFileUtil.deleteMmsCacheDir();
        }
	}
	
	private void restoreDifferentMms(RequestMmsEntity entity, ChecksumResponse checksum) throws JSONException {
		JSONObject needUpdateObject = this.needUpdate(entity, checksum);
		if(needUpdateObject != null){
		    long date = needUpdateObject.getLong("date");
			int type = needUpdateObject.getInt("type");
			String address = needUpdateObject.getString("address");
			mmsDao.updateMms(mContext, date, type, address);
			countOfUpdate ++;
		}
    }
	
	private void doAddRestoreMms(MmsRestoreRequest request) throws IOException{
		SingleMmsDownloader downloader = new SingleMmsDownloader(request.getRequestBody(), getHttpMachine());
		RequestMmsEntity entity = downloader.revert();
		save(entity);
	}
	
	private void startRestoreMms(ChecksumResponse checksum) 
			throws UserCancelException, IOException {
		// Nothing to add and nothing to update counts as success without any network work.
		if(!checksum.hasSAdd() && !checksum.hasDiff()){
			result = 0;	
		} else {
			mockEncrpyt();
			mockGzip();
			if(checksum.hasDiff()){
				setProgressStep(107);
				// Progress here is countOfUpdate over the diff length; for example 2 of 4 updated
				// gives 0.5, shown as 10 + 30 = 40.
				int size = checksum.getDiff().length();
				// Every local message is looked up in the diff array; those without a match are
				// passed over, and cancel is checked after each one.
				for(RequestMmsEntity entity : localMmsEntities){
					try {
						notifySubProgress((float) countOfUpdate / size);		
						restoreDifferentMms(entity, checksum);
						if (isCancelled()) throw new UserCancelException();
					} catch (JSONException e) {
					    LogUtil.e(e);
					    throw new IllegalStateException("Unexcepted JSONException occured", e);
					}
				}
			}
			
			if(checksum.hasSAdd()){
				// Requests are built while the step is still 107 or the gzip step, so the build's
				// own progress is shown under that step until 105 is set.
				List<MmsRestoreRequest> requestBodies = buildMmsRestoreRequests(checksum);
				setProgressStep(105);
				int size = requestBodies.size();
				for(MmsRestoreRequest requestBody : requestBodies){
					checkCancelOperation();
					// The fraction uses countOfAdd, which save raises only for messages actually
					// created, so skipped duplicates keep it lower than the loop position.
					notifySubProgress((float) countOfAdd / size);
					doAddRestoreMms(requestBody);
				}
			}
		}
	}
	
	/*********
	 * check whether the record need to restore
	 * @return if need, return the restored data, else return null 
	 */
	private JSONObject needRestore(RequestMmsEntity entity, ChecksumResponse checksum) {
		// A message qualifies when address, date and type all equal a server-add entry and mmsDao
		// reports no local copy; a malformed entry aborts with IllegalStateException.
		JSONArray preRequeset = checksum.getServerAdd();
		for (int i = 0; i < preRequeset.length(); i++) {
			JSONObject object;
			try {
				object = preRequeset.getJSONObject(i);
				if (entity.getAddress().equals(object.getString("address"))
						&& entity.getDate() == object.getLong("date") 
						&& entity.getType() == object.getInt("type")) {
				    if (!mmsDao.exists(mContext, entity, localMmsEntities)) {
					    return object;
				    }
				}
			} catch (JSONException e) {
				throw new IllegalStateException("Unexcepted JSONException occured", e);
			}
		}
		return null;
	}
	
	private JSONObject needUpdate(RequestMmsEntity entity, ChecksumResponse checksum) throws JSONException{
		// Same address, date and type match as needRestore, but against the diff array, with no
		// local existence check, and JSON errors pass to the caller.
		JSONArray preRequeset = checksum.getDiff();
		for (int i = 0; i < preRequeset.length(); i++) {
			JSONObject object = preRequeset.getJSONObject(i);
			if (entity.getAddress().equals(object.getString("address"))
				&& entity.getDate() == object.getLong("date") 
				&& entity.getType() == object.getInt("type")) {
				return object;
			}
		}
		return null;
	}
	private void mockEncrpyt() throws UserCancelException {
		// Shows a fixed step for MOCK_SLEEP_TIME milliseconds and then checks for cancel; an
		// interrupt is only logged, as in mockGzip.
		try {
			setProgressStep(STATUS_ONGOING_ENCRPYT);
			notifySubProgress(1.0f);
			Thread.sleep(MOCK_SLEEP_TIME);
			checkCancelOperation();
		} catch (InterruptedException e) {
			Log.w(TAG,"mockEncrpyt InterruptedException", e);
		}
	}
	private void mockGzip() throws UserCancelException {
		try {
			setProgressStep(STATUS_ONGOING_GZIP);
			notifySubProgress(1.0f);
			Thread.sleep(MOCK_SLEEP_TIME);
			checkCancelOperation();
		} catch (InterruptedException e) {
			Log.w(TAG,"mockGzip InterruptedException", e);
		}
	}
	
	private List<MmsRestoreRequest> buildMmsRestoreRequests(ChecksumResponse checksum) throws UserCancelException, IOException {
		// The cloud list is fetched at most once and kept in selectedMmsEntities, so later calls
		// reuse it.
		if(this.selectedMmsEntities == null){
			this.selectedMmsEntities = getCloudMmsList();
		}
		String deviceId = LsfWrapper.getDeviceId();
		String pid = "-1"; // fixed pid
		List<MmsRestoreRequest> requests = new ArrayList<MmsRestoreRequest>();
		int size = this.selectedMmsEntities.size();
		int i = 1;
		// Each qualifying message gets its own request carrying the device id and pid "-1";
		// progress is position over list size, for example 3 of 10 gives 0.3.
		for(RequestMmsEntity entity : this.selectedMmsEntities){
			JSONObject needRestoreObject = needRestore(entity, checksum);
			if(needRestoreObject != null){
				MmsRestoreRequest request = new MmsRestoreRequest(deviceId, pid);
				try {
					request.addRestoreBody(needRestoreObject);
				} catch (JSONException e) {
					throw new IllegalStateException("Unexcepted JSONException occured", e);
				}
				requests.add(request);
				if (isCancelled()) throw new UserCancelException();
			}
			notifySubProgress((float) i++ / size);
		}
		if(isCancelled()) throw new UserCancelException();
		return requests;
	}

	private List<RequestMmsEntity> getCloudMmsList() throws IOException {
		// Fetches the phonelist resource from the MMS server and parses it with wapperResult.
		String downloadUrl = "phonelist";
        LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
        BizURIRoller roller = new BizURIRoller(LDSUtil.getMmsServer(), downloadUrl, lenovoId, "contact.cloud.example");
        String respText = getForText(roller, false);
		return wapperResult(respText);
	}
	
	private List<RequestMmsEntity> wapperResult(String resultString){
		// On malformed JSON the error is logged and the entities parsed so far are returned, which
		// may be an empty list.
		List<RequestMmsEntity> results = new ArrayList<RequestMmsEntity>();
		try {
			JSONObject jsonObj = new JSONObject(resultString);
			JSONArray jsonArray = jsonObj.getJSONArray("data");
			for(int i = 0; i< jsonArray.length(); i++){
				JSONObject json = jsonArray.getJSONObject(i);
				RequestMmsEntity result = new RequestMmsEntity();
				result.parseFromPhoneList(json);
				results.add(result);
			}
			
		} catch (JSONException e) {
			Log.w(TAG, "wapperResult unexcepted JSONException", e);
		}
		return results;
	}
	@Override
	protected void notifySubProgress(float progress) {
		// Computed bands are truncated to whole percents: diff-db 0 to 20, diff-net 20 to 27,
		// update 30 to 50, add 50 to 98; for example step 105 at 0.5 gives 24 + 50 = 74.
		switch(this.getProgressStep()){
		case 1:
			notifyProgress(0.00f);
			break;
		case Integer.MAX_VALUE:
			notifyProgress(100.00f);
			break;
		case STATUS_ONGOING_DIFF_DB:
			notifyProgress((int)(20.00f*progress));
			break;
		case STATUS_ONGOING_DIFF_NET:
			notifyProgress((int)(7.00f*progress)+20);
			break;
		case STATUS_ONGOING_ENCRPYT:
			notifyProgress(28.00f);
			break;
		case STATUS_ONGOING_GZIP:
			notifyProgress(29.00f);
			break;
		case 105:
			notifyProgress((int)(48.00f*progress)+50);
			break;
		case 107:
			notifyProgress((int)(20.00f*progress)+30);
			break;
		default:
			// Any other step only logs an error and leaves the reported progress unchanged.
			Log.e(TAG, "MmsRestoreTask notifyStepProgress, this log shoud not be printed, there must be some unexcepted ERROR.");
		}
	}
}
