/*
 * Synchronizes contact portraits in two phases, both driven by a precomputed checksum response:
 * backup, then restore. Backup first sends one fast request that links contacts to photos the
 * server already holds, then uploads the remaining photos, grouped by client checksum, through an
 * uploader pool. Restore maps server photo sids to local contact sids, asks the server where each
 * photo can be downloaded, and writes each downloaded photo as batched provider operations that
 * are committed whenever a byte budget is reached. It then records stored and server checksums for
 * every restored contact. The phases share photoSyncCache, the progress counters and the lists
 * inside portraitChecksumResponse, which several steps modify in place.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.photo.distinct;

import android.content.ContentProviderOperation;
import android.os.Bundle;
import android.os.TransactionTooLargeException;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.CrcAdlerUtil;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.PhotoBatchRestoreRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.PhotoBatchRestoreResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.PhotoChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.PhotoFastBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream.PhotoStreamDownloaderPool;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream.PhotoStreamDownloaderV2;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream.PhotoStreamUploaderPool;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.photo.BasePhotoSyncPerformer;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.PrivateContactData;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.ContactPortrait;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactDButil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactPhotoProxy;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSyncPerformer  extends BasePhotoSyncPerformer {
	
	/**
	 * Settings key for the per-batch byte budget below; it is halved and saved when a commit fails
	 * with TransactionTooLargeException.
	 */
	private static String DB_BINDER_TRANSACTION_SIZE = "DB_BINDER_TRANSACTION_SIZE";
	
	protected int backupPortraitCount = 0;
	protected int restorePortraitCount = 0;
	/**
	 * Server photo sid mapped to every local contact sid that should receive that photo; its keys
	 * become the batch restore request.
	 */
	protected Map<String,Set<String>> pSid2CSidsList = new HashMap<String, Set<String>>();
	/**
	 * Portraits restored so far, the numerator for restore progress; it is only changed under the
	 * performer's lock.
	 */
	private int curRestorePortrait = 0;
	/**
	 * Raw contact ids written during restore, each preceded by a comma, e.g. ",12,40";
	 * saveRestoreContactPortrait strips the leading comma.
	 */
	private StringBuilder allRevertCidBuilder = new StringBuilder();
	/**
	 * Byte budget for one batch of photo operations, 1024*500 = 512000 unless a smaller value was
	 * saved; photos larger than this are skipped.
	 */
	private long dbBinderTransactionSize = SettingTools.readLong(DB_BINDER_TRANSACTION_SIZE, 1024*500);
	
	private PhotoSyncCache photoSyncCache;
	protected PhotoChecksumResponse portraitChecksumResponse;
	private PhotoStreamUploaderPool uploaderPool = new PhotoStreamUploaderPool();
	private PhotoStreamDownloaderPool downloaderPool = new PhotoStreamDownloaderPool(); 
	
	public PhotoSyncPerformer(StepProgressListener stepLstener, PhotoSyncCache photoCidLengthCache, PhotoChecksumResponse portraitChecksumResponse) {
		super(stepLstener, null, null);
		this.photoSyncCache = photoCidLengthCache;
		this.portraitChecksumResponse = portraitChecksumResponse;
	}
	
	@Override
	protected void startTask() throws BusinessException,
			ClientDbException, IOException {
		
		// Backup runs before restore, so restore never competes with the upload pool.
		doPortraitBackup();
		doPortraitRestore();
	}

	@Override
	protected void doPortraitBackup() throws BusinessException,
			IOException {
		
		this.setProgressStep(ONGOING_BACKUP_UPLOAD_PHOTO);
		this.computeBackupPortraitCount();
		this.fastBackupContactPortraits();
		this.backupDiffOrNewContactPortraits();
	}
	
	protected void computeBackupPortraitCount() {
		// Denominator for backup progress, taken before fast backup shrinks these lists.
		backupPortraitCount = portraitChecksumResponse.getPortraitCDiff().size() + portraitChecksumResponse.getPortraitCAdd().size();
	}

	

	private void fastBackupContactPortraits() throws IOException, BusinessException {
		
		PhotoFastBackupRequest fastBackupRequest = new PhotoFastBackupRequest();
		List<String> cDiff = portraitChecksumResponse.getPortraitCDiff();
		buildExistFastBackpRequest(cDiff, fastBackupRequest);
		buildCaddFastBackupRequest(fastBackupRequest);
		buildSubFastBackupRequest(fastBackupRequest);
		doCloudFastPhotoBackup(fastBackupRequest);
	}

	/**
	 * For each cExist entry whose cid is in cAdd, the photo already exists on the server, so only
	 * a link from the contact sid to that psid is sent. The cid is removed from cAdd even when no
	 * sid is found, which keeps it out of the later upload step.
	 */
	private void buildCaddFastBackupRequest(
			PhotoFastBackupRequest fastBackupRequest) {

		JSONArray cExist = portraitChecksumResponse.getPortraitCExist();
		List<String> cAdd = portraitChecksumResponse.getPortraitCAdd();
		if(cAdd == null || cAdd.size() == 0){
			return;
		}
		for(int i = 0; i < cExist.length(); i++){
			JSONObject item = cExist.optJSONObject(i);
			String cid = item.optString("cid");
			String psid = item.optString("psid");
			if(cAdd.contains(cid)){
				String csid = PrivateContactData.getContactSid(Integer.valueOf(cid), this.getUserName());
				if(!TextUtils.isEmpty(csid)) {
					fastBackupRequest.addPortrait(csid, psid);
				}else{
					Log.d("DEBUG_TAG", "cid:"+cid+",can't find sid");
				}
				cAdd.remove(cid);
			}
		}
	}

	/**
	 * Links each diff sid that exist already pairs with a server psid. Removing the sid mutates
	 * the response's own cDiff list, so backupDiffOrNewContactPortraits will not upload it again.
	 */
	protected void buildExistFastBackpRequest(List<String> sids,
			PhotoFastBackupRequest fastBackupRequest) {
		
		JSONArray  exist = portraitChecksumResponse.getPortraitExist();
		if(sids == null || sids.size() == 0){
			return;
		}
		for(int i = 0; i < exist.length(); i++){
			JSONObject item = exist.optJSONObject(i);
			String csid = item.optString("csid");
			String psid = item.optString("psid");
			if(sids.contains(csid)){
				fastBackupRequest.addPortrait(csid, psid);
				sids.remove(csid);
			}
		}
	}
	
	/**
	 * Empty hook that subclasses override to add more portraits to the fast request.
	 */
	protected void buildSubFastBackupRequest(
			PhotoFastBackupRequest fastBackupRequest){};

	private void doCloudFastPhotoBackup(PhotoFastBackupRequest fastBackupRequest) throws IOException, BusinessException{

		// No network call when neither list matched anything.
		if(fastBackupRequest.getPortraitSize() == 0){
			return ; //ignore empty request
		}
		
		String buzzURI = "v5/fast/photoback.action";
		BizURIRoller uriRoller = ContactUtil.getURIRoller(buzzURI);
		String resp = postForText(uriRoller, fastBackupRequest.toBytes(), true);
		
		try{
			JSONObject jresp = new JSONObject(resp);
			// A nonzero result raises BusinessException carrying the raw response; unparseable
			// JSON is wrapped the same way.
			if(jresp.optInt("result") != 0){
				throw new BusinessException(resp);
			}
		}catch(JSONException e){
			throw new BusinessException(e);
		}
		
	}
	
	/**
	 * Uploads what fast backup left over: remaining cDiff sids plus the new cAdd contacts
	 * converted to sids.
	 */
	private void backupDiffOrNewContactPortraits() throws IOException, BusinessException {

		List<String> cDiffList = portraitChecksumResponse.getPortraitCDiff();
		List<String> cAddList = portraitChecksumResponse.getPortraitCAdd();
		
		buildCaddCid2Sid(cDiffList, cAddList);
		buildSubBackupRequest(cDiffList);
		
		// A set of client checksums, so contacts with the same photo produce a single upload.
		Set<String> len2Upload = findLength2Upload(cDiffList);
		buildBatchBackupPhotoTask(len2Upload);
		
	}

	/**
	 * Builds one upload per distinct checksum and reports progress as cur/backupPortraitCount,
	 * e.g. with a count of 10 the first three checksums report 0.1, 0.2 and 0.3. flush sends what
	 * is queued and its value becomes the task result.
	 */
	private void buildBatchBackupPhotoTask(Set<String> len2Upload) throws BusinessException{

		if(len2Upload == null || len2Upload.size() == 0){
			return ;
		}
		
		int cur = 0;
		for(String clientAdler : len2Upload){
			Set<Integer> cids = photoSyncCache.getLen2CidsMap().get(clientAdler);
			if(cids != null){
				buildBackupOnePhoto(cids, cur);
			}
			cur++;
			notifyStepProgress((1.0f * cur)/ backupPortraitCount);
		}
		result = uploaderPool.flush();
	}
	
	/**
	 * Joins the sids of all contacts sharing one photo, e.g. cids {5,9} with sids "a" and "b" give
	 * "a,b". The photo and server checksum come from the first contact with a sid. Contacts
	 * without a sid are left out, and if none has one nothing is queued.
	 */
	private void buildBackupOnePhoto(Set<Integer> cids, int cur) throws BusinessException{
		
		int count = 0;
		String serverAdler = null;
		StringBuilder contactSids = new StringBuilder();
		RawContact rc = null;
		for(Integer cid : cids){
			String sid = PrivateContactData.getContactSid(cid, this.getUserName());
			if(!TextUtils.isEmpty(sid)){
				if(count != 0){
					contactSids.append(",");
				}
				contactSids.append(sid);
				count++;
				if(rc == null){
					rc = contactDao.queryRawContact(cid);
					serverAdler = photoSyncCache.getCid2ServerLenMap().get(cid);
				}
			}
		}
		if(rc != null){
			addPhotoMimeItem2Task(contactSids.toString(), serverAdler, rc.contactId, cur);
			// Counted once per photo group with a sid, even when no photo stream could be opened.
			cloudDiffCount++;
		}
	}

	/**
	 * Resolves each sid to a local cid and then to its cached client checksum; sids missing either
	 * lookup are dropped.
	 */
	private Set<String> findLength2Upload(List<String> cDiffList) {

		Set<String> len2Upload = new HashSet<String>();
		for(int i = 0; i < cDiffList.size(); i++){
			String sid = cDiffList.get(i);
			Integer cid = PrivateContactData.getContactCid(sid, this.getUserName());	
			if(cid != null){
				String cAdler = photoSyncCache.getCid2LenMap().get(cid);
				if(cAdler != null){
					len2Upload.add(cAdler);
				}
			}					
		}
		
		return len2Upload;
	}

	/**
	 * Appends to the same list object held by the response, so new contacts follow the diff upload
	 * path; contacts without a sid are skipped.
	 */
	private void buildCaddCid2Sid(List<String> cDiffList,
			List<String> cAddList) {

		for(String cid : cAddList){
			String sid = PrivateContactData.getContactSid(Integer.valueOf(cid), this.getUserName());
			if(!TextUtils.isEmpty(sid)){
				cDiffList.add(sid);
			}
		}
		
	}

	/**
	 * Empty hook for subclasses to adjust the diff list before checksums are looked up.
	 */
	protected void buildSubBackupRequest(List<String> cDiffList) {}
	
	private void addPhotoMimeItem2Task(String contactSid, String adler,
			Integer dataCid, int cur) throws BusinessException  {

		// A null stream means no photo could be read, and the contact is silently not uploaded.
		InputStream is = ContactPhotoProxy.openContactPhotoInputStream(mContext, dataCid.longValue());
		if(is != null){
			uploaderPool.addMimeItem(contactSid, adler, is, cur);
		}
	}

	@Override
	protected void doPortraitRestore() throws IOException,
			ClientDbException, BusinessException {

		// Order matters: the mapping must exist before the download request is built, and saving
		// checksums needs the ids collected during download.
		this.setProgressStep(ONGOING_RESTORE_BATCH_DOWNLOAD);
		this.computeRestorePortraitCount();
		
		JSONArray saddJsonArray = portraitChecksumResponse.getPortraitSAdd();
		this.buildPsid2CsidMap(saddJsonArray);
		JSONArray sdiffJsonArray = portraitChecksumResponse.getPortraitSDiff();
		this.buildPsid2CsidMap(sdiffJsonArray);
		this.buildSubRestoreRequest();
		this.batchDownloadPhoto();
		this.saveRestoreContactPortrait();
	}
	
	protected void buildSubRestoreRequest(){}
	
	protected void computeRestorePortraitCount() {
		// Denominator for restore progress, counting server adds plus server diffs.
		restorePortraitCount = portraitChecksumResponse.getPortraitSAdd().length()
								+ portraitChecksumResponse.getPortraitSDiffList().size();
	}

	/**
	 * Reads back the photo rows of all restored contacts and saves the Adler-32 of the stored
	 * bytes next to the server checksum for each contact. The visitor returns false after
	 * cancellation to stop the traversal.
	 */
	private void saveRestoreContactPortrait() {
		
		long start = System.currentTimeMillis();
		
		if(allRevertCidBuilder.length() > 0){
			
			// Drops the leading comma so the IN list parses, e.g. ",12,40" becomes "12,40".
			allRevertCidBuilder.deleteCharAt(0); // remove first ","
			final String where = "raw_contact_id in (" 
					+ allRevertCidBuilder.toString() +") and mimetype"
					+ " = ?" + " and data15 is not null ";
			final String[] whereArg = new String[]{ CommonDataKinds.Photo.CONTENT_ITEM_TYPE };
			
			contactDao.traverseContactData(new RawContactDao.DataVisitor() {
				@Override
				public boolean onVisit(Data data, int cur, int total) {
					String serverAdler = photoSyncCache.getCid2ServerLenMap().get(data.rawContactId);
					long computeAdler32 = CrcAdlerUtil.computeAdler32(data.data15);
					ContactPortrait cportrait = ContactPortrait.build(data.rawContactId, serverAdler, String.valueOf(computeAdler32));
					PrivateContactData.saveContactPortrait(mContext, cportrait, getUserName());
					return !isCancelled();
				}
			  }, where, whereArg, null);
		}
		
		Log.d("DEBUG_TAG", "saveRestoreContactPortrait adler32 ####:" + (System.currentTimeMillis() - start));
	}

	
	/**
	 * Does nothing when no server photo maps to a known contact. The visitor is set before the
	 * item list and execute, so it is in place for the first downloaded photo.
	 */
	private  void batchDownloadPhoto() throws UserCancelException, IOException, ClientDbException, BusinessException {
		
		if(pSid2CSidsList != null && pSid2CSidsList.size() != 0){
		
			downloaderPool.setVisitor(new PhotoStreamDownloaderV2.AutoCommitPhotoVisitor() {
				
				@Override
				public void onVisit(String contactSid, byte[] photoBytes,
						PhotoStreamDownloaderV2 photoDownloader) {
					int photoLength = photoBytes.length;
					// A photo over the budget could never fit in one batch, so it is not written
					// at all.
					if(photoLength > dbBinderTransactionSize){
						return;
					}
					Set<String> csids = pSid2CSidsList.get(contactSid);
					if(csids != null){
						for(String sid : csids){
							try{
								
								Integer cid = PrivateContactData.getContactCid(sid, LsfWrapper.getUserName());
								// Contacts without a positive local id cannot take a photo row.
								if(cid == null || cid == 0)
									continue;
								
								ArrayList<ContentProviderOperation> ops = photoDownloader.getOps();
								long opsTransactionCounter = photoDownloader.getOpsTransactionCounter();
								
								// Commits pending operations when this photo would reach the
								// budget, e.g. 400000 pending plus 150000 gives 550000 ≥ 512000,
								// so the batch is committed first and the counter restarts at
								// zero. Commits are serialized on the downloader pool.
								if((photoLength + opsTransactionCounter) >= dbBinderTransactionSize){
								 	synchronized(downloaderPool){
								 		ContactDButil.commitOperations(mContext, ops);
								 		opsTransactionCounter = 0;
								 	}
							 	}
								
								// Queues the delete and insert for this contact and records the
								// server checksum the nfs or pilot item reported for this photo.
								saveSinglePhoto(ops, cid, photoBytes, photoSyncCache.getSid2ServerAdlerMap().get(contactSid));
								opsTransactionCounter = opsTransactionCounter + photoLength;
								photoDownloader.setOpsTransactionCounter(opsTransactionCounter);
								
								int restored;
								// Increment and read share the performer's lock, the same one
								// saveSinglePhoto holds, so each visit gets a distinct count.
								synchronized(PhotoSyncPerformer.this){
									restored = ++curRestorePortrait;
								}
								notifyStepProgress((1.0f * restored)/ restorePortraitCount);
							
							}catch(ClientDbException e){
								
								LogUtil.e(e);
								// Saves half the current budget, e.g. 512000 becomes 256000, which
								// is read at the next construction; this run keeps its budget and
								// marks its result as 2.
								if(e.getCause() instanceof TransactionTooLargeException){
									SettingTools.saveLong(DB_BINDER_TRANSACTION_SIZE, dbBinderTransactionSize/2);
								}
								result = 2;
							}
						}
					}
				}
			});
			
			List<PhotoStreamDownloaderV2.DownloadMimeItem> mimeItemList = this.buildDownloadItemList();
			downloaderPool.setPortraitList(mimeItemList);
			downloaderPool.execute();
		}
	}




	/**
	 * Items from the nfs array carry a path and items from the pilot array carry an object key.
	 * Both record the server checksum by sid for use when the photo is saved.
	 */
	private List<PhotoStreamDownloaderV2.DownloadMimeItem> buildDownloadItemList() throws IOException,
			BusinessException {
		PhotoBatchRestoreResponse photoBatchRestoreResponse = buildDownloadPhotoPath();
		JSONArray nfsArray = photoBatchRestoreResponse.getNfsArray();
		JSONArray pilotArray = photoBatchRestoreResponse.getPilotArray();
		List<PhotoStreamDownloaderV2.DownloadMimeItem> mimeItemList = new ArrayList<PhotoStreamDownloaderV2.DownloadMimeItem>();
		for ( int i = 0; i < nfsArray.length(); i++) {
			JSONObject nfsItem = nfsArray.optJSONObject(i);
			String sid = nfsItem.optString("sid");
			String path = nfsItem.optString("path");
			String adler = nfsItem.optString("adler");
			this.photoSyncCache.getSid2ServerAdlerMap().put(sid, adler);
			mimeItemList.add(new PhotoStreamDownloaderV2.DownloadMimeItem(sid, path, null));
		}
		for ( int i = 0; i < pilotArray.length(); i++) {
			JSONObject pilotItem = pilotArray.optJSONObject(i);
			String sid = pilotItem.optString("sid");
			String objectKey = pilotItem.optString("key");
			String adler = pilotItem.optString("adler");
			this.photoSyncCache.getSid2ServerAdlerMap().put(sid, adler);
			mimeItemList.add(new PhotoStreamDownloaderV2.DownloadMimeItem(sid, null, objectKey));
		}
		return mimeItemList;
	}

	/**
	 * Collects every mapped psid, reporting progress and checking for cancellation per entry, then
	 * posts the batch revert request.
	 */
	private PhotoBatchRestoreResponse buildDownloadPhotoPath() throws IOException, BusinessException {
		
		PhotoBatchRestoreRequest request = new PhotoBatchRestoreRequest();
		int count = 0;
		for(String psid : pSid2CSidsList.keySet()){
			count++;
			notifyStepProgress((1.0f * count)/ pSid2CSidsList.size());
			checkCancelOperation();
			request.addPortrait(psid);
		}
	
		LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
		BizURIRoller roller = new BizURIRoller(LDSUtil.getContactServer(),
			"v5/batch/photorevert.action", lenovoId,
					"contact.sync.example");
		
		String responseStr = postForText(roller, request.toBytes(), false);
		return new PhotoBatchRestoreResponse(responseStr);
	}
	
	
	/**
	 * Skips contacts with no positive local id. A psid can collect several csids when many
	 * contacts share one photo.
	 */
	private void buildPsid2CsidMap(JSONArray jsonArray){
		for(int i = 0; i < jsonArray.length(); i++){
			JSONObject item = jsonArray.optJSONObject(i);
			String psid = item.optString("psid");
			String csid = item.optString("csid");
			/** check whether we have the contact **/
			Integer cid = PrivateContactData.getContactCid(csid, this.getUserName());
			if(cid == null || cid.intValue() <= 0){
				continue;
			}
			Set<String> csidsSet = pSid2CSidsList.get(psid);
			if(csidsSet == null){
				csidsSet = new HashSet<String>();
				pSid2CSidsList.put(psid, csidsSet);
			}
			csidsSet.add(csid);
		}
	}

	/**
	 * Synchronized because the cache map and allRevertCidBuilder are shared by every download
	 * visit.
	 */
	private synchronized void saveSinglePhoto(List<ContentProviderOperation> ops, Integer cid, byte[] photoBytes, String serverAdler) throws ClientDbException{

		Integer fieldId = photoSyncCache.getCid2fieldIdMap().get(cid);
	    this.buildSinglePhotoOperation(ops, photoBytes, fieldId, cid);
	    photoSyncCache.getCid2ServerLenMap().put(cid, serverAdler);
	    allRevertCidBuilder.append(",").append(cid);
	}

	
	private List<ContentProviderOperation> buildSinglePhotoOperation(
			List<ContentProviderOperation> ops, byte[] photoBytes, Integer fieldId, Integer cid) {

		Data photo = new Data();
		photo.mimetype = CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
		photo.rawContactId = cid;
		photo.data15 = photoBytes;
		
		// A contact with no cached photo row gets an insert and counts as a local add; otherwise
		// the old row is deleted before the insert and counts as a local diff.
		if(fieldId == null){
			localAddCount++;
			contactDao.newCreateDataOperation(ops, photo, cid);
		}else{
			localDiffCount++;
			ops.add(contactDao.newDeleteFieldDataOpertion(fieldId.intValue()));
			contactDao.newCreateDataOperation(ops, photo, cid);
		}	
		return ops;
	}
	
	@Override
	public void cancel(){
		// Both pools are stopped as well, so queued uploads and running downloads end with the
		// task.
		super.cancel();
		uploaderPool.close();
		downloaderPool.cancel();
	}
	
	@Override
	public Bundle getParams(){
		
		// Adds the four photo counters to the base parameters for the caller.
		Bundle bundle = super.getParams();
		bundle.putInt("PHOTO_LOCAL_ADD", localAddCount);
		bundle.putInt("PHOTO_LOCAL_DIFF", localDiffCount);
		
		bundle.putInt("PHOTO_CLOUD_ADD", cloudAddCount);
		bundle.putInt("PHOTO_CLOUD_DIFF", cloudDiffCount);

		return bundle;
	}

}
