/*
 * Restores contact photos from the cloud. startTask first posts a checksum of local photos (source
 * id and photo size) and reads back which sids to fetch. The diff and server-added lists are
 * walked into one ContactPhotoRestoreRequest, which is downloaded through the
 * PhotoStreamDownloader net task each time it reaches 50 sids and once more at the end. Each
 * received photo becomes ContentProviderOperations that are applied in small batches. The
 * sid2fieldIdMap and sid2cidMap entries filled while building the checksum let a received sid be
 * matched to its local photo row and contact; result carries the outcome code.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.restore;

import android.content.ContentProviderOperation;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.ContactChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.ContactChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore.ContactPhotoRestoreRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.PhotoTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream.PhotoStreamDownloader;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream.PhotoStreamExecutor;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactPhotoProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ContactPhotoRestoreTask extends PhotoTask {

    /**
     * The visitors send the request as soon as it holds this many sids; finalPortraitRestore sends
     * whatever is left over.
     */
    private static final int PHOTO_PAGE_NUMBER = 50;//一次下载数量

    /**
     * Pending operations are applied once there are more than this many; the default of 5 can be
     * overridden by the CONTACT_PHOTO_DB_COMMIT_SIZE setting.
     */
    private int dbCommitSize = 5;//一次commit数量

    private int syncedNumber = 0;//已同步数量

    /**
     * Taken from the server's portrait count and used as the divisor for download progress.
     */
    private int totalNumber = 0;//总共数量

    public ContactPhotoRestoreTask() {
        super();

        dbCommitSize = SettingTools.readInt("CONTACT_PHOTO_DB_COMMIT_SIZE", dbCommitSize);
    }

    @Override
    protected void startTask() throws IOException {
        // Outcome codes: no parsable response, or a nonzero server result, gives -2, except a
        // server result of 2, which gives 699.
        ContactChecksumResponse checksumBody = doContactCompare();
        if (checksumBody == null) {
            LogUtil.e("ContactChecksumResponse is null");
            result = -2;
        } else if (checksumBody.getResult() != 0) {
            if (checksumBody.getResult() == 2) {
                result = 699;
            } else {
                result = -2;
            }
        } else {
            doPortraitRestore(checksumBody);
        }
    }

    private ContactChecksumResponse doContactCompare() throws IOException {
        notifyProgress(0.0F);
        ContactChecksumRequest requestBody = buildPortraitCheckSumRequest();
        String uriPath = "v4/checksum.action?ys=true";

        LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
        BizURIRoller roller = new BizURIRoller(LDSUtil.getContactServer(), uriPath, lenovoId, "contact.cloud.lps.lenovo.com");
        ContactChecksumResponse response = null;
        notifyProgress(0.1F);
        // A body that cannot be parsed as JSON is logged and null is returned, which startTask
        // turns into result -2.
        String jsonReturn = postForText(roller, requestBody.toBytes(), true);
        try {
            response = new ContactChecksumResponse(jsonReturn);
        } catch (JSONException e) {
            LogUtil.w(e);
        }
        return response;
    }

    private void doPortraitRestore(ContactChecksumResponse checksumBody) {
        totalNumber = checksumBody.getPortraitNumber();
        // A zero portrait count skips the restore entirely, so the progress division in
        // saveSinglePhoto never runs with a zero total.
        if (totalNumber != 0) {
            notifyProgress(0.2F);
            String deviceId = LsfWrapper.getDeviceId();

            ContactPhotoRestoreRequest request = new ContactPhotoRestoreRequest(deviceId);
            notifyProgress(0.3F);
            // Diff sids are visited before server-added sids, and both go into the same request,
            // so a single page can hold sids from both lists.
            buildRestoreDiff(request, checksumBody);

            buildRestoreServerAdd(request, checksumBody);

            finalPortraitRestore(request);
        }
    }

    private void finalPortraitRestore(final ContactPhotoRestoreRequest request) {
        if (request.getPortraitSize() > 0) {
            try {
                pagePortraitRestore(request);
            } catch (Exception e) {
                LogUtil.w(e);
                // Any failure sets result 2, but the leftover sids are still cleared.
                this.result = 2;
            }
            request.clearPortraits();
        }
    }

    private void buildRestoreDiff(final ContactPhotoRestoreRequest request, ContactChecksumResponse checksumBody) {
        checksumBody.traversePortraitDiff(new ContactProtocol.Visitor() {

            @Override
            public boolean onVisit(Bundle sid) {
                request.addPortrait(sid.getString("sid"));
                // A full page is downloaded and then cleared. A failure sets result 2 and returns
                // false to stop the traversal; otherwise traversal goes on until the task is
                // cancelled.
                if (request.getPortraitSize() >= PHOTO_PAGE_NUMBER) {
                    try {
                        pagePortraitRestore(request);
                    } catch (Exception e) {
                        LogUtil.w(e);
                        result = 2;
                        return false;
                    }
                    request.clearPortraits();
                }
                return !ContactPhotoRestoreTask.this.isCancelled();
            }
        });
    }

    private void buildRestoreServerAdd(final ContactPhotoRestoreRequest request, ContactChecksumResponse checksumBody) {
        checksumBody.traversePortraitSAdd(new ContactProtocol.Visitor() {
            @Override
            public boolean onVisit(Bundle sid) {
                request.addPortrait(sid.getString("sid"));
                // Same paging, failure and cancel handling as for the diff list.
                if (request.getPortraitSize() >= PHOTO_PAGE_NUMBER) {
                    try {
                        pagePortraitRestore(request);
                    } catch (Exception e) {
                        LogUtil.w(e);
                        result = 2;
                        return false;
                    }
                    request.clearPortraits();
                }
                return !isCancelled();
            }
        });
    }

    private ContactChecksumRequest buildPortraitCheckSumRequest() {
        String deviceId = LsfWrapper.getDeviceId();
        final ContactChecksumRequest checksumRequest = ContactChecksumRequest.newPortraitChecksumRequest(deviceId);
        // Only photo rows whose blob is present go into the checksum.
        String where = "mimetype = ? and data15 is not null ";
        String[] whereArg = new String[]{ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
        contactDao.traverseContactData(new RawContactDao.DataVisitor() {
            @Override
            public boolean onVisit(Data contact, int cur, int total) {
                buildPortraitCheckSum(checksumRequest, contact);
                return true;
            }
        }, where, whereArg, null);

        return checksumRequest;

    }

    /**
     * Skips a photo whose raw contact is missing or has no source id, whose blob is empty, or
     * whose length from ContactPhotoProxy is not positive. Otherwise it adds the sid and size to
     * the request and records the photo row id and raw contact cid for the restore step.
     */
    private void buildPortraitCheckSum(ContactChecksumRequest checksumRequest, Data data) {
        RawContact rawcontact = contactDao.queryRawContact(data.rawContactId);
        String sourceId = rawcontact == null ? null : rawcontact.sourceid;
        if (sourceId == null)
            return;

        byte[] photo = data.data15;
        if (photo == null || photo.length <= 0)
            return;

        int photoSize = ContactPhotoProxy.getContactPhotoLength(mContext, rawcontact.contactId);
        if (photoSize <= 0)
            return;

        checksumRequest.addPortrait(sourceId, photoSize);
        sid2fieldIdMap.put(sourceId, data.cid);//记录下头像data对应的cid，以便还原时方便
        sid2cidMap.put(sourceId, rawcontact.cid);//记录下contact对应的cid，以便还原时方便
    }

    private void pagePortraitRestore(ContactPhotoRestoreRequest request) throws IOException, BusinessException {
        // An empty request is never sent.
        if (!request.hasRestoreData())
            return;

        streamPortraitRestore(request);

    }

    private void streamPortraitRestore(ContactPhotoRestoreRequest request) throws IOException, BusinessException {
        final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ((PhotoStreamDownloader) netTask).setRequestBody(request);
        netTask.setVisitor(new PhotoStreamExecutor.PhotoVisitor() {

            @Override
            public void onVisit(String sid, byte[] photoBytes) {
                saveSinglePhoto(ops, sid, photoBytes);
            }
        });

        netTask.execute();
        // Operations still pending after the download finishes are applied here, so a page ends
        // with nothing left unapplied.
        if (ops.size() > 0) {
            batchUpdateContacts(ops);
            ops.clear();
        }
    }


    /**
     * A failed applyBatch is logged and sets result 2. The caller still clears the operations, so
     * those photos are not written.
     */
    private void batchUpdateContacts(List<ContentProviderOperation> ops) {
        try {
            if (ops.size() > 0) {
                // The cast holds because the only caller passes the ArrayList built in
                // streamPortraitRestore.
                mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, (ArrayList<ContentProviderOperation>) ops);
            }
        } catch (Exception e) {
            LogUtil.w(e);
            result = 2;
        }
    }

    private void saveSinglePhoto(List<ContentProviderOperation> ops, String sid, byte[] photoBytes) {

        // A missing fieldId means there is no local photo row, so only an insert is built. A cid
        // missing from the map is looked up by sid, and a lookup result of 0 means the photo is
        // skipped, though it still counts for progress.
        Integer fieldId = sid2fieldIdMap.get(sid);
        Integer cid = sid2cidMap.get(sid);
        if (cid == null) {
            int qcid = contactDao.queryContactCId(sid);
            if (qcid != 0)
                cid = qcid;
        }
        if (cid != null) {
            buildSinglePhotoOperation(ops, photoBytes, fieldId, cid);
        }

        if (ops.size() > dbCommitSize) {
            batchUpdateContacts(ops);
            ops.clear();
        }
        // Progress moves from 0.3 to 0.9 as photos arrive; for example, the 25th of 50 gives 0.3 +
        // 25 × 0.6 / 50 = 0.6.
        notifyProgress(0.3F + (++syncedNumber * 0.6F) / totalNumber);
    }

    /**
     * Copies the photo bytes into a new photo data row for the raw contact. With a known fieldId,
     * the old photo row is deleted before the insert and the photo is counted as an update;
     * otherwise it is counted as an add.
     */
    private void buildSinglePhotoOperation(List<ContentProviderOperation> ops, byte[] photoBytes, Integer fieldId, Integer cid) {
        Data photo = new Data();
        photo.mimetype = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
        photo.rawContactId = cid;
        if (photoBytes == null) {
            photo.data15 = null;
        } else {
            photo.data15 = new byte[photoBytes.length];
            System.arraycopy(photoBytes, 0, photo.data15, 0, photoBytes.length);
        }
        if (fieldId == null) {
            opAddCount++;
            contactDao.newCreateDataOperation(ops, photo, cid);
        } else {
            opUpdateCount++;
            ops.add(contactDao.newDeleteFieldDataOpertion(fieldId));
            contactDao.newCreateDataOperation(ops, photo, cid);
        }
    }

    @Override
    protected PhotoStreamExecutor getNetTask() {
        // Each execute call downloads the sids of the current restore request from this endpoint.
        return new PhotoStreamDownloader("v4/stream/photorevert.action");
    }
}
