/*
 * Computes a checksum for each local contact, compares it with the checksums saved at the last
 * sync and posts the result to the server's checksum endpoint. The server's answer is kept in
 * checksumResponse for the sync performers that run afterwards. startTask drives the flow: it
 * builds the request from the local checksum result and the saved sid mapping, posts it, then
 * parses and checks the reply, and only after that writes duplicate entries back. Progress is
 * reported in steps, with the checksum step covering 0 to 35 percent and the server-check step 35
 * to 100. getChecksumBuilder lets another thread wait for the builder while asyncComputeChecksum
 * is set.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.PrivateContactData;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.CheckSumVO;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo.LocalChange;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactDButil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactChecksumPerformer extends CloudTask {
	/**
	 * Progress step for building and posting the checksum request; notifyStepProgress maps it onto
	 * 0 to 35 percent overall.
	 */
	public static final int ONGOING_C_SYNC_CHECKSUM = 2;
	public static final int ONGOING_C_SYNC_CHECK_SERVER = 3;//同步过程中，校验服务端服务接口
	
	private StepProgressListener stepProgressListener;
	/**
	 * Set by buildSyncContactChecksumReqeust; holds every local contact's checksum and, when
	 * merging is requested, the mergeable groups.
	 */
	protected ContactChecksumBuilder.ChecksumResult localChecksumResult;
	private int localMergeGroupCount = 0; // 合并组数
	
	private SyncChecksumRequest checksumRequest;
    protected SyncChecksumResponse checksumResponse;
    protected ContactChangeVerifyChecksumBuilder checksumBuilder;
    /**
     * When true, getChecksumBuilder waits for checksumBuilder to be created instead of returning
     * it at once.
     */
    private boolean asyncComputeChecksum = false;
    
    public ContactChecksumPerformer(StepProgressListener stepProgressListener){
      this.stepProgressListener = stepProgressListener;  
    }
    
    @Override
	protected void startTask() throws BusinessException, IOException{
    	// A JSONException escaping the build or the post is converted to a BusinessException, with
    	// result set to -2.
    	try{
        doContactCheckSum();
	    }catch (JSONException e) {
		  result = -2;
		  throw new BusinessException(e);
	    }
    	
		// A null response or a non-zero server result counts as failure, so onPostChecksum only
		// runs on an accepted response.
		if( checksumResponse == null || checksumResponse.getResult() != 0 ){
			result = -2;
			throw new BusinessException("ChecksumResponse：" + checksumResponse);
		}
		
		// 后续处理，如保存重复数据...
		onPostChecksum(); 
	}
    
    /**
     * Hook for subclasses; the base version records the sid of each entry the server reported as a
     * duplicate.
     */
    protected void onPostChecksum() throws UserCancelException {
    	saveDupContacts(checksumResponse.getContactDup()); //保存重复条目
	}
    
	private void doContactCheckSum() throws IOException, JSONException,
			BusinessException {
		// Enters the checksum step; the second call below has no effect because setProgressStep
		// only moves forward.
		setProgressStep(ONGOING_C_SYNC_CHECKSUM);
		long startbuid = System.currentTimeMillis();
		checksumRequest = buildContactChecksumRequest();
		long endbuild = System.currentTimeMillis();

		Log.d("DEBUG_TAG", "buildContactChecksumRequest:"
				+ (endbuild - startbuid));
		BizURIRoller bizURIRoller = getURIRoller("v5/checksum.action");

		// 检测用户取消备份操作
		checkCancelOperation();
		setProgressStep(ONGOING_C_SYNC_CHECKSUM);

		String json = postForText(bizURIRoller,
				checksumRequest.toBytes(), true);
		try {
			// Parsing errors are rethrown as BusinessException; a non-zero result uses the raw
			// JSON as the message.
			checksumResponse = new SyncChecksumResponse(json);
			
			if (checksumResponse.getResult() != 0) {
				throw new BusinessException(json);
			}
			
			// 缓存被删除的云端联系人条目id
			checksumResponse.cacheSDelCid(mContext);
			
		} catch (JSONException e) {
			throw new BusinessException(e);
		}

		Log.d("DEBUG_TAG", "SyncChecksumResponse:"
				+ (System.currentTimeMillis() - endbuild));
	}
	
    /**构建联系人Checksum请求数据*/
	private SyncChecksumRequest buildContactChecksumRequest() {
		return buildSyncContactChecksumReqeust();
	}
	
	/**
	 * Builds a request from change lists computed beforehand; only the newly added contacts are
	 * checksummed here, while unchanged, changed and deleted entries are copied from localChange
	 * as they are.
	 */
	private SyncChecksumRequest fastBuildSyncChecksumRequest(LocalChange localChange){
		SyncChecksumRequest syncChecksumRequest = new SyncChecksumRequest();
		syncChecksumRequest.setVersion(getLastServerVersion());
		
		syncChecksumRequest.checkInitContactReq();
		syncChecksumRequest.addContactLocalNoChangeSID(localChange.sidList);
		syncChecksumRequest.addContactLocalDiff(localChange.diffList);
		syncChecksumRequest.addContactLocalDelete(localChange.delList);
		
		if(localChange.caddList.size()>0) {
			// Joins the new cids into a comma list: caddList [5, 9] gives ",5,9", and
			// deleteCharAt(0) leaves "5,9"; the size check above keeps the builder non-empty.
			StringBuilder dataCidBuilder = new StringBuilder();
			for(Integer cid:localChange.caddList) {
				dataCidBuilder.append(",").append(cid);
			}
			dataCidBuilder.deleteCharAt(0);
			
			ContactChangeVerifyChecksumBuilder builder = new ContactChangeVerifyChecksumBuilder(this);
			ContactChecksumBuilder.ChecksumResult checksumResult = builder.buidChecksum(dataCidBuilder.toString());
			Map<Integer, CheckSumVO> map = checksumResult.allContactChecksumObjectMap;
			Set<Map.Entry<Integer, CheckSumVO>> set = map.entrySet();
			Iterator<Map.Entry<Integer, CheckSumVO>> it = set.iterator();
			while(it.hasNext()){  
			    Map.Entry<Integer, CheckSumVO> entry = it.next();  
			    syncChecksumRequest.addContactLocalAdd(entry.getKey(), entry.getValue().crc, entry.getValue().alger);
			}
			return syncChecksumRequest;
		}
		
		return syncChecksumRequest;
	}
	
	/**构建所有联系人Checksum请求数据*/
	private SyncChecksumRequest buildSyncContactChecksumReqeust(){
		checksumBuilder = new ContactChangeVerifyChecksumBuilder(this);
		// Builder progress is remapped: with 40 contacts, cur 19 reports 20/40 = 0.5 of the
		// checksum step, which is 17 percent overall.
		checksumBuilder.setStepProgressListener(new StepProgressListener() {
			@Override
			public boolean onStepProgress(int cur, int total, Bundle params) {
				notifyStepProgress(1f * (cur + 1) / total);
				return false;
			}
		});
		localChecksumResult = checksumBuilder.buidChecksum(getChecksumMergeFlag());
		// A null mergeable list counts as zero groups.
		localMergeGroupCount = localChecksumResult.canBeMergedContactChecksumList == null ? 0: localChecksumResult.canBeMergedContactChecksumList.size();
		return buildExistContactCheckSumRequest(localChecksumResult.allContactChecksumObjectMap);
	}
	
	/**
	 * By default the builder does not group mergeable contacts; subclasses can return true.
	 */
	protected boolean getChecksumMergeFlag(){
		return false;
	}

	/**
	 * Sorts each local checksum into add (no sid), no-change (sid and equal saved checksum) or
	 * diff (sid but missing or different saved checksum), then reports every sid known from the
	 * last sync that no longer has a local contact as deleted.
	 */
	private SyncChecksumRequest buildExistContactCheckSumRequest(Map<Integer, CheckSumVO> checksumObjList) {
		SyncChecksumRequest syncChecksumRequest = new SyncChecksumRequest();
		syncChecksumRequest.setVersion(getLastServerVersion());
		syncChecksumRequest.checkInitContactReq();
		
		Set<String> tempIds = new HashSet<String>();
		Map<Integer, String> contactMap;
        // Starts from every sid in the saved cid-to-sid mapping; each sid still present locally is
        // removed below, so what remains are contacts deleted on the device.
        contactMap = PrivateContactData.getClonedContactData(currentUser).keyMap();
        if(contactMap != null ){
			Collection<String> sids = contactMap.values();
			for(String sid : sids){
				tempIds.add(sid);
			}
        }
        
		List<CheckSumVO> computeChecksumList = new ArrayList<CheckSumVO>(checksumObjList.values());
		for(CheckSumVO checksum : computeChecksumList){
			Map<Integer, CheckSumVO> savedChecksumMap = PrivateContactData.getContactChecksumMap(getUserName());
			CheckSumVO savedChecksumVo;
			if (TextUtils.isEmpty(checksum.sid)) { // 判断是否有sid, 如果没有sid, 就是要新增
				syncChecksumRequest.addContactLocalAdd(checksum.cid, checksum.crc, checksum.alger);
			} else { // 有sid判断checksum是否一致，如果不一致就要更新，否则不用管
				savedChecksumVo = savedChecksumMap.get(checksum.cid);
				if (savedChecksumVo != null && checksum.equals(savedChecksumVo)) {
					// Long.valueOf throws NumberFormatException if a sid is not numeric.
					syncChecksumRequest.addContactLocalNoChangeSID(Long.valueOf(checksum.sid));
				}else{					
					syncChecksumRequest.addContactLocalDiffSid(Long.valueOf(checksum.sid));
				}
                tempIds.remove(checksum.sid);
			}
		}
		
		// 本地已不存在的sid作为删除项上报
		for(String sid : tempIds){
			syncChecksumRequest.addContactLocalDeleteSid(Long.valueOf(sid));
		}
		
		return syncChecksumRequest;
	}

	protected long getLastServerVersion(){
    	return ContactDButil.readLastServerVersion();
    }

	/**
	 * Missing fields fall back to cid 0 and sid "0" through optInt and optLong.
	 */
	private void saveDupContacts(List<JSONObject> dupContacts) throws UserCancelException {
		if ((dupContacts != null) && (dupContacts.size() != 0)) {
			for (JSONObject contact : dupContacts) {
				int cid = contact.optInt("cid");
				String sid = String.valueOf(contact.optLong("sid"));
				PrivateContactData.setContactSid(cid, sid, getUserName());
			}
		}
	}

	/**
	 * Returns the count field from the server's count endpoint, or -1 when the field is absent or
	 * any exception occurs during the request or parsing.
	 */
	protected int doFetchServerContactCount() {
		int serverCount = -1;

		try {
			BizURIRoller uriRoller = getURIRoller("v4/count.action");
			String respStr = getHttpMachine().getForText(uriRoller);

			JSONObject respObj = new JSONObject(respStr);
			serverCount = respObj.optInt("count", -1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return serverCount;
	}

	public int getLocalMergeGroupCount() {
		return localMergeGroupCount;
	}

	public void setLocalMergeGroupCount(int localMergeGroupCount) {
		this.localMergeGroupCount = localMergeGroupCount;
	}

	public SyncChecksumResponse getChecksumResponse() {
		return checksumResponse;
	}

	public void setChecksumResponse(SyncChecksumResponse checksumResponse) {
		this.checksumResponse = checksumResponse;
	}

	public SyncChecksumRequest getChecksumRequest() {
		return checksumRequest;
	}
	
	public boolean isAsyncComputeChecksum() {
		return asyncComputeChecksum;
	}

	public void setAsyncComputeChecksum(boolean asyncComputeChecksum) {
		this.asyncComputeChecksum = asyncComputeChecksum;
	}

	public void setChecksumRequest(SyncChecksumRequest checksumRequest) {
		this.checksumRequest = checksumRequest;
	}

	/**
	 * Returns the builder at once if it exists; otherwise, while asyncComputeChecksum is true, it
	 * polls every 100 ms and returns the builder as soon as it appears. If the flag is false, or
	 * is cleared before the builder is created, it returns null.
	 */
	public ContactChangeVerifyChecksumBuilder getChecksumBuilder() {
		if(checksumBuilder != null) {
			return checksumBuilder;
		} else {
			// 异步计算checksum时，等待builder创建
			while(asyncComputeChecksum) {
				// An interruption is only logged, and the loop continues.
				try{Thread.sleep(100);}catch(InterruptedException e) {e.printStackTrace();}
				if(checksumBuilder != null) {
					return checksumBuilder;
				}
			}
		}
		return checksumBuilder;
	}

	protected BizURIRoller getURIRoller(String buzzURL) {
		// Appends "?ys=true" to the path, so "v5/checksum.action" becomes
		// "v5/checksum.action?ys=true", and targets the contact server with the current LenovoId.
		String requestUrl = new StringBuilder(String.valueOf(buzzURL))
				.append("?ys=true").toString();
		LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
		BizURIRoller uriRoller = new BizURIRoller(
				LDSUtil.getContactServer(),
				requestUrl,
				lenovoId,
				"contact.cloud.example");
		
		return uriRoller;
    }
	
	@Override
	public void notifyProgress(float progress) {
		// Progress is truncated to an int and sent as a value out of 100 with no params; without a
		// listener the base class handles it.
		if (stepProgressListener != null) {
			stepProgressListener.onStepProgress((int) progress, 100, null);
		} else {
			super.notifyProgress(progress);
		}
	}
	
	@Override
	protected void setProgressStep(int progressStep) {
		// Steps only advance. Moving forward first reports the old step as complete (1.0), then
		// switches to the new step; reaching Integer.MAX_VALUE reports again, which maps to 100
		// percent.
		if (progressStep > curProgressStep) {
			notifyStepProgress(1.0f);
			curProgressStep = progressStep;
			
			if (curProgressStep == Integer.MAX_VALUE) {
				notifyStepProgress(1.0f);
			}
		}
	}
	
	public void notifyStepProgress(float progress) {
		final int CHECKSUM_SUBSTEP_PROGRESS   = 35;
		final int CHECK_SERVER_SUBSTEP_PROGRESS = 65;
		
		
		// Maps a fraction of the current step onto overall percent: 0.5 in the server-check step
		// gives (int)(0.5 * 65) + 35 = 67. Steps not listed here report nothing.
		switch (getProgressStep()) {
		case 1:
			notifyProgress(0);
			break;
		case ONGOING_C_SYNC_CHECKSUM:
			notifyProgress((int) (progress * CHECKSUM_SUBSTEP_PROGRESS) + 0);
			break;
		case ONGOING_C_SYNC_CHECK_SERVER:
			notifyProgress((int) (progress * CHECK_SERVER_SUBSTEP_PROGRESS) + 35);
			break;

		case Integer.MAX_VALUE:
			notifyProgress(100);
			break;
		}
	}
	
}
