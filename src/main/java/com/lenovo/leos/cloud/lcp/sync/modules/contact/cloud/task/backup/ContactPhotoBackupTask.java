/*
 * Backs up contact photos to the cloud server. With checksum enabled, startTask first scans local
 * photo rows to build a portrait checksum request, which also fills sid2fieldIdMap and sid2cidMap.
 * It posts that request, then uploads only the photos the reply lists as differing or deleted on
 * the server, looking each one up through sid2cidMap. With checksum disabled, it walks every photo
 * row and queues each photo. Photos go to the stream uploader netTask, which is executed after
 * every ten queued items and once more at the end. Scanning and queuing report progress up to 0.3.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.backup;

import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.ContactChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.ContactChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.PhotoTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream.PhotoStreamExecutor;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream.PhotoStreamUploaderV2;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactPhotoProxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ContactPhotoBackupTask extends PhotoTask {
	 //每10张头像上传一次
    private static final int PHOTO_PAGE_NUMBER = 10;
	/**
	 * Count of photos handed toward upload in this run: incremented per non-empty photo in
	 * full-scan mode, set to the list length in checksum mode.
	 */
	public int syncedNumber = 0;

	@Override
	protected void startTask() throws IOException, BusinessException {
		ContactChecksumResponse checksumResponse = null;
		if(isChecksum()) {
			checksumResponse = doPhotoCompare();
			// Result 2 maps to 699; any other nonzero result, or a null response (unparseable
			// reply), gives -2.
			if (checksumResponse == null || checksumResponse.getResult() != 0) {
				if(checksumResponse != null && checksumResponse.getResult() == 2) {
					this.result = 699;//数据上传中
					return;
				}
				this.result = -2; //检验和请求返回服务器错误
				return;
			}
		}
		doPortraitBackup(checksumResponse);
	}
	
	private void doPortraitBackup(ContactChecksumResponse checksumResponse)
			throws BusinessException {
		if(isChecksum()) {
			// In checksum mode a zero portrait count means nothing differs, so no upload happens
			// at all, not even a final execute.
			if(checksumResponse!=null&&checksumResponse.getPortraitNumber()!=0) {
				doAddPortraitOperations(checksumResponse);
			}
		}else {
			doAddPortraitOperations();
		}
	
	}
	//对于关闭校验和，直接进行遍历全部做备份
    private void doAddPortraitOperations() throws BusinessException {
    	// The SQL filter admits empty blobs, so the visitor below rechecks the blob length before
    	// queuing.
    	final String where = "mimetype = ? and data15 is not null ";
		final String[] whereArg = new String[] { CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
		
		// The anonymous visitor cannot throw checked exceptions, so a failed page upload is stored
		// here and rethrown once traversal has stopped.
		final Exception[] uploadError = new Exception[1];
		contactDao.traverseContactData(new RawContactDao.DataVisitor() {
			int photoCount = 0;
			@Override
			public boolean onVisit(Data data, int cur, int total) {
				RawContact rawcontact = contactDao.queryRawContact(data.rawContactId);
				// Rows whose raw contact is missing or has no sourceid are skipped but still
				// advance progress.
				String sid = rawcontact == null ? null : rawcontact.sourceid;
				if(sid!=null) {
					byte[] photo = data.data15;
					if (photo != null && photo.length > 0) {
						addPhotoMimeItem2Task(sid, rawcontact.contactId);
						photoCount = photoCount+1;
						ContactPhotoBackupTask.this.syncedNumber = ContactPhotoBackupTask.this.syncedNumber+1;
						// The 10th, 20th, 30th queued photo and so on each trigger a page upload
						// of the items queued so far.
						if(photoCount != 0 && photoCount % PHOTO_PAGE_NUMBER == 0) {
							try {
								netTask.execute();//分页上传
							} catch (Exception e) {
								ThrowableExtension.printStackTrace(e);
								uploadError[0] = e;
								return false;
							}
						} 
					
					}
				}
				//progress
				notifyProgress(0.3f * (cur+1) / total);
				// Returning false ends the traversal; unless a page upload failed, the final execute
				// below still runs.
				return !isCancelled();
			}
			
		}, where, whereArg,null);
		// A BusinessException is rethrown with its own type; any other stored failure is rethrown
		// unchecked, and in both cases the final execute is skipped.
		if (uploadError[0] instanceof BusinessException) {
			throw (BusinessException) uploadError[0];
		}
		if (uploadError[0] != null) {
			throw (RuntimeException) uploadError[0];
		}
		// Sends the remainder after the last full page, for example 3 photos when 23 were queued.
		netTask.execute(); //网络备份
    }  
  
	private void doAddPortraitOperations(
			ContactChecksumResponse checksumResponse) throws BusinessException {
		// Every sid in the list counts, even those whose raw contact or photo stream is missing,
		// so a page may carry fewer than ten items.
		int photoCount = 0;
		//contact visitor
		List<String> contactSidList = getAddPhotoContactSidList(checksumResponse);
		int len = contactSidList.size();
		// i is 1-based, so the item is at i-1. Progress uses i; for example, len 10 ends at
		// 0.3.
		for(int i = 1;i<=len;i++) {  //流式推
			streamBackupPortrait(contactSidList,i,len);
			photoCount = photoCount+1;
			if(photoCount != 0 && photoCount % PHOTO_PAGE_NUMBER == 0) {
				netTask.execute();
			}
		}
		netTask.execute(); //网络备份
		syncedNumber = photoCount;
	}

	/**
	 * Cancellation is checked before each item, so the loop stops mid-list with
	 * UserCancelException. The sid must already be in sid2cidMap, which buildPortraitCheckSum
	 * fills during the checksum scan.
	 */
	private void streamBackupPortrait(List<String> contactSidList, int i, int len)
			throws UserCancelException {

		if(isCancelled()) {
			throw new UserCancelException();
		}

		String contactSid = contactSidList.get(i-1);
		Integer dataCid = sid2cidMap.get(contactSid);
		RawContact rc = contactDao.queryRawContact(dataCid);
		if(rc != null) {
			addPhotoMimeItem2Task(contactSid, rc.contactId);
		}
				//progress
		notifyProgress(0.3f * i / len);

	}

	/**
	 * Opens the contact's photo stream and queues it under the server sid; a null stream is
	 * skipped. The cast depends on getNetTask returning PhotoStreamUploaderV2.
	 */
	private void addPhotoMimeItem2Task(String sid, Integer contactId) {
		InputStream is = ContactPhotoProxy.openContactPhotoInputStream(mContext, contactId.longValue());
		if (is != null) {
			((PhotoStreamUploaderV2)netTask).addMimeItem(sid, is);
		}
	}

	/**
	 * Gathers sids from the diff list and then the server-delete list. Diffs add to opUpdateCount,
	 * while server-side deletions add to opAddCount.
	 */
	private List<String> getAddPhotoContactSidList(
			ContactChecksumResponse checksumResponse)
			throws UserCancelException {
		final List<String> contactSidList = new ArrayList<String>();
		checksumResponse.traversePortraitDiff(new ContactProtocol.Visitor() {
			@Override
			public boolean onVisit(Bundle bundle) {
				ContactPhotoBackupTask.this.opUpdateCount = ContactPhotoBackupTask.this.opUpdateCount+1;
				contactSidList.add(bundle.getString("sid"));
				return !isCancelled();
			}
		});
		
		checksumResponse.traversePortraitSDelete(new ContactProtocol.Visitor() {
			
			@Override
			public boolean onVisit(Bundle bundle) {
				ContactPhotoBackupTask.this.opAddCount = ContactPhotoBackupTask.this.opAddCount+1;
				contactSidList.add(bundle.getString("sid"));
				return !isCancelled();
			}
		});
		// A visitor returning false only stops the traversal; this check turns cancellation into
		// an exception before any upload.
		if(isCancelled()) {
			throw new UserCancelException();
		}
		return contactSidList;
	}
	
	/**
	 * Posts the portrait checksum request to the contact server. A reply that is not valid JSON
	 * yields null, which startTask maps to -2.
	 */
	private ContactChecksumResponse doPhotoCompare() throws IOException {
		ContactChecksumResponse checksumResponse = null;

		final ContactChecksumRequest requestBody = buildPortraitCheckSumRequest();

		String path = "v4/checksum.action?ys=true";
		LenovoId lid = LcpConfigHub.init().getLenovoId();
		String[] server = LDSUtil.getContactServer();
		BizURIRoller req = new BizURIRoller(server, path, lid, "contact.cloud.lps.lenovo.com");

		String text = postForText(req, requestBody.toBytes(), true);
		try {
			checksumResponse = new ContactChecksumResponse(text);
		}catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return checksumResponse;
	}

	private ContactChecksumRequest buildPortraitCheckSumRequest() {
		final String deviceId = LsfWrapper.getDeviceId();
		final ContactChecksumRequest checksumRequest = ContactChecksumRequest.newPortraitChecksumRequest(deviceId);

		final String where = "mimetype = ? and data15 is not null ";
		final String[] whereArg = new String[] { CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
		// This scan never stops early, because the visitor always returns true, and its progress
		// reaches 0.3 at the last row.
		contactDao.traverseContactData(new RawContactDao.DataVisitor() {
			@Override
			public boolean onVisit(Data data, int cur, int total) {
				buildPortraitCheckSum(checksumRequest,data);
				notifyProgress(((float)(cur+1)/total) * 0.3f);
				return true;
			}
		}, where, whereArg,null);
		return checksumRequest;
	}

	/**
	 * A photo is listed only when its raw contact has a sourceid, the blob is non-empty and
	 * ContactPhotoProxy reports a positive length. The sid maps recorded here are what the upload
	 * phase later relies on.
	 */
	private void buildPortraitCheckSum(ContactChecksumRequest checksumRequest,
			Data data) {
		RawContact rawcontact = contactDao.queryRawContact(data.rawContactId);
		String sid = rawcontact == null ? null : rawcontact.sourceid;
		if(sid!=null) {
			byte[] photo = data.data15;
			if (photo != null && photo.length > 0) {
				int length = ContactPhotoProxy.getContactPhotoLength(mContext, rawcontact.contactId);
				if(length>0){
					checksumRequest.addPortrait(sid, length);
					sid2fieldIdMap.put(sid, data.cid);
					sid2cidMap.put(sid, rawcontact.cid);
				}
			}
		 

		}
		
	}
	
	@Override
	protected PhotoStreamExecutor getNetTask() {
		return new PhotoStreamUploaderV2("v4/stream/photobackup.action");
	}
	


}
