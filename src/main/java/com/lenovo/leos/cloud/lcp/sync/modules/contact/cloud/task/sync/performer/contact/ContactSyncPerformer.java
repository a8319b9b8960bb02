/*
 * Runs a two-phase contact sync as a cloud task: startTask first uploads local changes chosen by
 * an earlier checksum comparison, then downloads server changes and writes them to the device
 * contacts database. Each phase turns the checksum lists into a request, posts it in pages of 1001
 * as it fills, and walks the server reply to build batched content provider operations. Counters,
 * progress fields, the name list and the pending sid index lists are shared across these steps.
 * Progress steps only move forward, and getParams reports counters and collected names to the
 * listener.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.CommonSyncResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.backup.ContactBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.backup.ContactBackupResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore.ContactRestoreRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore.ContactRestoreResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.ContactSyncTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.PrivateContactData;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Contact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Field;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.BizFactory;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactDButil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactRuntimeCacheHolder;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one sync run; the counters and progress fields below are never reset, so
 * they describe this run only.
 */
public class ContactSyncPerformer extends CloudTask {

    /**
     * Page trigger for both backup and restore requests: a request is posted mid-build when its
     * queued size is a positive multiple of this value, for example 1001 or 2002.
     */
    private static final int CONTACT_BACKUP_PAGE_SIZE = 1001;
    /**
     * Pending provider operations are flushed once the list grows past this value, so at 101 or
     * more. The list can exceed it by one contact's operations, because the check runs after each
     * contact.
     */
    protected static final int CONTACT_DB_COMMIT_SIZE = 100;

    /**
     * Bundle keys under which getParams reports the counts of upload results by kind.
     */
    public static final String CONTACT_CLOUD_ADD = "CONTACT_CLOUD_ADD";
    public static final String CONTACT_CLOUD_DIFF = "CONTACT_CLOUD_DIFF";
    public static final String CONTACT_CLOUD_DELETE = "CONTACT_CLOUD_DELETE";
    public static final String CONTACT_CLOUD_MERGE = "CONTACT_CLOUD_MERGE";

    /**
     * Bundle keys under which getParams reports the counts of contacts applied locally by kind.
     */
    public static final String CONTACT_LOCAL_ADD = "CONTACT_LOCAL_ADD";
    public static final String CONTACT_LOCAL_DIFF = "CONTACT_LOCAL_DIFF";
    public static final String CONTACT_LOCAL_DELETE = "CONTACT_LOCAL_DELETE";
    public static final String CONTACT_LOCAL_MERGE = "CONTACT_LOCAL_MERGE";

    /**
     * Backup counters count server reply entries by their op value. Restore counters count
     * contacts deleted, updated or added locally.
     */
    private int opBackupAddCount;
    private int opBackupUpdateCount;
    private int opBackupDeleteCount;
    private int opCloudMergeCount;
    private int opLocalMergeCount;
    private int opRestoreAddCount;
    private int opRestoreUpdateCount;
    protected int opRestoreDeleteCount;
    
    /**
     * Refreshed from checksumPerformer on each restore save. It matches a server contact to an
     * existing local one by core checksum when no sid mapping exists.
     */
    private ContactChangeVerifyChecksumBuilder checksumBuilder;
    
    /**
     * Guards nameList. It must be reentrant because notifyProgress holds it while calling
     * getParams, which locks it again.
     */
    private Lock lockForNameList = new ReentrantLock();
    /**
     * Display names collected while building and saving, handed to the listener in batches through
     * getParams.
     */
    private List<CharSequence> nameList = new ArrayList<CharSequence>();
    /**
     * True only inside flushNameList, so that one progress report hands over the remaining names
     * even when there are fewer than 20.
     */
    private boolean finishBuild = false;

    /**
     * Backup progress fraction is backupCur / backupTotal. For example, 30 of 120 gives 0.25,
     * which the PREPARE step turns into (int)(2.5) = 2 percent.
     */
    int backupTotal = 0;
    int backupCur = 0;

    /**
     * Polled by the simulated progress thread and cleared by stopVirtualNetWorkTask.
     */
    private boolean doingNetWork = true;
    /**
     * Simulates progress while a backup post is in flight. It adds 0.05 every 100 ms, so it ticks
     * about 20 times (about two seconds) before passing 1.0. It stops earlier when doingNetWork is
     * cleared or the task is cancelled. In the SERVER step these values map to 10 through 30
     * percent.
     */
    Runnable virtualNetWork = new Runnable() {
        float step = 0.05f;

        @Override
        public void run() {
            float curProgress = 0;
            while (doingNetWork && !isCancelled()) {
                curProgress += step;
                if (curProgress > 1) {
                    break;
                }
                notifyStepProgress(curProgress);

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    };

    /**
     * Restore progress fraction is restoreCur / restoreTotal, mapped into the 30–100 band of the
     * RESTORE step.
     */
    int restoreTotal = 0;
    int restoreCur = 0;
    /**
     * Local ids removed by buildSDelete in this run. Checksum matching skips them, so a server
     * contact is not written onto a row that is being deleted.
     */
    protected List<Integer> deletedCids = new ArrayList<Integer>();

    /**
     * Each entry is {index of the new contact's first operation in the pending list, position of
     * the server sid in operationSidList}. commit() uses it to read back the new raw contact id,
     * and clears both lists after every commit.
     */
    private List<Integer[]> operationIndex2SidList = new ArrayList<Integer[]>();
    private List<String> operationSidList = new ArrayList<String>();

    /**
     * Single DAO used for every read and every operation build in both phases.
     */
    protected RawContactDao contactDao = BizFactory.newRawContactDao();
    
    /**
     * Step ids for setProgressStep. notifyStepProgress maps each step to a band of the 0–100 bar:
     * PREPARE 0–10, SERVER 10–30, RESTORE 30–100.
     */
    public static final int ONGOING_C_SYNC_PREPARE = 2;
    public static final int ONGOING_C_SYNC_SERVER = 3;
    public static final int ONGOING_C_SYNC_RESTORE = 4;

    /**
     * Result and request of the checksum comparison. Their lists decide what each phase uploads,
     * deletes or downloads.
     */
    protected SyncChecksumResponse contactChecksumResponse;
    protected SyncChecksumRequest contactChecksumRequest;
    protected ContactChecksumPerformer checksumPerformer;
    
    private StepProgressListener stepProgressListener;
    
    /**
     * Takes the checksum result, request and local merge group count from a checksum performer
     * that has already run. The listener may be null, in which case notifyProgress falls back to
     * the base class.
     */
    public ContactSyncPerformer(final StepProgressListener stepProgressListener, ContactChecksumPerformer checksumPerformer) {
        this.stepProgressListener = stepProgressListener;
        this.contactChecksumResponse = checksumPerformer.getChecksumResponse();
        this.contactChecksumRequest = checksumPerformer.getChecksumRequest();
        this.opLocalMergeCount = checksumPerformer.getLocalMergeGroupCount();
        this.checksumPerformer = checksumPerformer;
    }

    /**
     * Backup runs completely before restore starts, with a cancellation check between the two
     * phases.
     */
    @Override
    protected void startTask() throws BusinessException, ClientDbException, IOException {
        // 备份
        doBackup();
        checkCancelOperation();
        // 恢复
        doRestore();
    }

    /**
     * Builds one backup request from the checksum lists, posting full pages as it goes. It then
     * posts whatever remains and writes the returned sids back locally.
     */
    protected void doBackup() throws BusinessException, ClientDbException, IOException {
        //返回给前台当前按键
        setProgressStep(ONGOING_C_SYNC_PREPARE);
        long startbuild = System.currentTimeMillis();
        // Total for the progress fraction, counting deletes, adds and diffs alike.
        backupTotal = getBackupCount();
        
        String deviceId = LsfWrapper.getDeviceId();
        ContactBackupRequest requestBody = new ContactBackupRequest(deviceId);

        // First backup
        if (contactChecksumResponse.getSyncType() == SyncChecksumResponse.SYNC_TYPE_FIRST_BACKUP) {
            LogUtil.d("backupRequest type is first backup");

            buildAddContactFirstBackup(requestBody);
        } else {
            // Delete from cloud
            buildCDeleteContactsX(requestBody, contactChecksumResponse.getContactCDel());

            // Add to cloud
            buildCAddContactsX(requestBody, contactChecksumResponse.getContactCAdd());

            // Update to cloud
            buildCDiffContactsX(requestBody, contactChecksumResponse.getContactCDiff());
        }
        
        // Flushes names before the early return below, so the listener receives them even when
        // nothing is sent.
        flushNameList();

        // With nothing left to send, result becomes 0 unless an earlier page failed with 699 or a
        // database batch failed with 201. Those failure codes survive an empty final page.
        if (!requestBody.hasBackupData()) {
            if (result != 699 && result != 201) {
                result = 0;
            }
            return;
        }

        // Timing logs around building, posting and saving, written under a debug tag.
        long endbuild = System.currentTimeMillis();
        Log.d("DEBUG_TAG", "ContactBackupRequest:" + (endbuild - startbuild));
        ContactBackupResponse backupResponse = doBackupNetRequest(requestBody);
        long endResp = System.currentTimeMillis();
        Log.d("DEBUG_TAG", "doBackupNetRequest:" + (endResp - endbuild));
        onSaveBackupedContact(backupResponse);
        Log.d("DEBUG_TAG", "onSaveBackupedContact:" + (System.currentTimeMillis() - endResp));
    }

    /**
     * Sum of the three upload lists. For example, 5 adds, 3 diffs and 2 deletes give 10.
     */
    protected int getBackupCount() {
        return contactChecksumResponse.getContactCAdd().size() + contactChecksumResponse.getContactCDiff().size()
                + contactChecksumResponse.getContactCDel().size();
    }

    // 首次备份逻辑
    private void buildAddContactFirstBackup(final ContactBackupRequest request) {
        // Traversal stops when the visitor returns false, which buildBackupContact does on
        // cancellation or on a failed page post.
        contactDao.fastTraverseVisibleContact(new RawContactDao.ContactVisitor() {
            @Override
            public boolean onVisit(RawContact contact, List<Data> fields, int total, int n) {
                notifyStepProgress(total / (n * 1.0f));
                return buildBackupContact(request, contact, fields);
            }

        });
    }

    // 相对首次的增量备份逻辑
    protected void buildCDeleteContactsX(ContactBackupRequest requestBody, List<Long> sids) {
        // Del operation
        if (sids == null || sids.size() == 0) {
            return;
        }

        // Deletes only queue server ids, with no local lookup. Each one still advances the backup
        // progress.
        int total = sids.size();
        for (int i = 0; i < total; i++) {
            backupCur++;
            notifyStepProgress((backupCur * 1.0f) / backupTotal);

            Long sid = sids.get(i);
            requestBody.delContact(sid);
        }
    }

    /**
     * Uses the runtime contact cache when it holds any entry. Otherwise it reads the mapped
     * contacts from the database.
     */
    protected void buildCDiffContactsX(final ContactBackupRequest requestBody, List<Long> sids) throws UserCancelException {
        if (sids == null || sids.size() == 0) {
            return;
        }

        Map<Integer, RawContact> visilableRawcontacts = ContactRuntimeCacheHolder.getInstance().getVisilableRawcontacts();

        if (visilableRawcontacts != null && visilableRawcontacts.size() > 0) {
            buildCDiffContactsFromCache(requestBody, sids);
        } else {
            buildCDiffContactsFromDB(requestBody, sids);
        }
    }

    /**
     * Maps each server sid to a local cid for the current user through PrivateContactData. Sids
     * whose contact is not in the cache are skipped.
     */
    private void buildCDiffContactsFromCache(final ContactBackupRequest requestBody, List<Long> sids) {
        Map<Integer, RawContact> visilableRawcontacts = ContactRuntimeCacheHolder.getInstance().getVisilableRawcontacts();

        for (Long sid : sids) {
            int cid = PrivateContactData.getContactCid(String.valueOf(sid), getUserName());
            RawContact rawcontact = visilableRawcontacts.get(cid);
            if (rawcontact != null) {
                buildUpdateContact(requestBody, rawcontact, rawcontact.dataFields);
            }
        }
    }

    /**
     * Builds a comma-separated id filter, for example cids 12 and 40 give "12,40", so one
     * traversal visits just those contacts. Sids without a positive local cid are dropped, and if
     * none remain nothing is queried.
     */
    private void buildCDiffContactsFromDB(final ContactBackupRequest requestBody, List<Long> sids) {
        StringBuilder cidsBuilder = new StringBuilder();
        for (Long sid : sids) {
            int cid = PrivateContactData.getContactCid(String.valueOf(sid), getUserName());
            if (cid > 0) {
                cidsBuilder.append(cid).append(",");
            }
        }

        if (cidsBuilder.length() == 0) {
            return;
        }

        // Removes the trailing comma. The length check above guarantees there is at least one id.
        cidsBuilder.deleteCharAt(cidsBuilder.length() - 1);

        contactDao.fastTraverseVisibleContact(new RawContactDao.ContactVisitor() {
            @Override
            public boolean onVisit(RawContact c, List<Data> dataFields, int m, int n) {
                backupCur++;
                notifyStepProgress((backupCur * 1.0f) / backupTotal);

                buildUpdateContact(requestBody, c, dataFields);
                // Returning false on cancellation ends the traversal early.
                return !isCancelled();
            }

        }, cidsBuilder.toString());
    }

    /**
     * Photo and group rows are left out of the uploaded fields. Name rows are also collected into
     * the name list, and rows Field cannot convert are logged and skipped. The update carries the
     * contact's sourceid with an empty group id list.
     */
    private void buildUpdateContact(final ContactBackupRequest requestBody, RawContact c, List<Data> dataFields) {
        List<Field> fields = new ArrayList<Field>();
        final List<Long> groupIds = new ArrayList<Long>();

        for (Data data : dataFields) {
            Field field = Field.newInstance(data);
            if (field != null) {
                if (!Field.MIMETYPE_PHOTO.equals(field.mimetype) && !Field.MIMETYPE_GROUP.equals(field.mimetype)) {
                    fields.add(field);
                }
                if (Field.MIMETYPE_NAME.equals(field.mimetype)) {
                    addToNameList(data.data1);
                }
            } else {
                Log.d("ContactBackupTask", "Unknown client field:" + data);
            }
        }

        requestBody.updateContact(c.cid, c.starred != 0, fields, groupIds, c.sourceid);
    }

    /**
     * Uses the cache or the database the same way as the diff path. Because the visitors only stop
     * traversal on cancellation, it throws UserCancelException afterwards so the backup does not
     * continue.
     */
    protected void buildCAddContactsX(final ContactBackupRequest request, List<Integer> addCids) throws UserCancelException {
        if (addCids == null || addCids.size() == 0) {
            return;
        }

        Map<Integer, RawContact> visilableRawcontacts = ContactRuntimeCacheHolder.getInstance().getVisilableRawcontacts();

        if (visilableRawcontacts != null && visilableRawcontacts.size() > 0) {
            buildCAddContactsFromCache(request, addCids);
        } else {
            buildCAddContactsFromDB(request, addCids);
        }
        
        if (isCancelled()) {
            throw new UserCancelException();
        }
    }

    /**
     * Contacts missing from the cache are skipped without advancing backup progress.
     */
    private void buildCAddContactsFromCache(final ContactBackupRequest request, List<Integer> addCids) {
        Map<Integer, RawContact> visilableRawcontacts = ContactRuntimeCacheHolder.getInstance().getVisilableRawcontacts();

        for (Integer cid : addCids) {
            RawContact rawcontact = visilableRawcontacts.get(cid);
            if (rawcontact != null) {
                buildBackupContact(request, rawcontact, rawcontact.dataFields);
            }
        }
    }

    /**
     * The caller's empty check guarantees at least one id before the trailing comma is removed.
     */
    private void buildCAddContactsFromDB(final ContactBackupRequest request, List<Integer> addCids) {
        StringBuilder idsBuilder = new StringBuilder();
        for (Integer cid : addCids) {
            idsBuilder.append(cid).append(",");
        }

        idsBuilder.deleteCharAt(idsBuilder.length() - 1);

        contactDao.fastTraverseVisibleContact(new RawContactDao.ContactVisitor() {
            @Override
            public boolean onVisit(RawContact c, List<Data> dataFields, int m, int n) {
                backupCur++;
                notifyStepProgress((backupCur * 1.0f) / backupTotal);

                return buildBackupContact(request, c, dataFields);
            }

        }, idsBuilder.toString());
    }

    // Add
    private boolean buildBackupContact(final ContactBackupRequest request, RawContact c, List<Data> dataFields) {
        try {
            List<Field> fields = new ArrayList<Field>();
            final List<Long> groupIds = new ArrayList<Long>();

            for (Data data : dataFields) {
                Field field = Field.newInstance(data);
                if (field != null) {
                    if (!Field.MIMETYPE_PHOTO.equals(field.mimetype) && !Field.MIMETYPE_GROUP.equals(field.mimetype)) {
                        fields.add(field);
                    }
                    if (Field.MIMETYPE_NAME.equals(field.mimetype)) {
                        addToNameList(data.data1);
                    }
                } else {
                    Log.d("ContactBackupTask", "Unknown client field:" + data);
                }
            }

            request.addContact(c.cid, c.starred != 0, fields, groupIds);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (isCancelled()) {
            return false;
        }

        // After each added contact, checks whether the request now holds a full page.
        return checkOrDoPageBackupContact(request);
    }

    /**
     * When the queued size is a positive multiple of 1001, posts the page, stores the returned
     * sids and clears the contact array. Failures become a result code instead of an exception,
     * because this runs inside a DAO visitor: 1 for cancellation and 699 for any other error.
     * Returning false stops the traversal.
     */
    private boolean checkOrDoPageBackupContact(ContactBackupRequest requestBody) {
        try {

            // 分页上传
            int len = requestBody.queryBackupSize();
            if (len > 0 && len % CONTACT_BACKUP_PAGE_SIZE == 0) {
                ContactBackupResponse backupResponse = doBackupNetRequest(requestBody);

                onSaveBackupedContact(backupResponse);

                requestBody.clearContactArray();
            }

        } catch (UserCancelException e) {
            ThrowableExtension.printStackTrace(e);
            result = 1;
            return false;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            if (isCancelled()) {
                result = 1;
            } else {
                result = 699;
            }

            return false;
        }

        return true;
    }

    // 备份网络请求
    private ContactBackupResponse doBackupNetRequest(ContactBackupRequest requestBody) throws BusinessException, IOException {
        // Only the first post switches to the SERVER step and starts simulated progress. Later
        // pages find the step already at SERVER, so they run without it.
        if (curProgressStep < ONGOING_C_SYNC_SERVER) {
            setProgressStep(ONGOING_C_SYNC_SERVER);
            startVirtualNetWorkTask();
        }

        checkCancelOperation();
        long start = System.currentTimeMillis();
        // Resolves to v5/contactbackup.action?ys=true on the contact server.
        BizURIRoller roller = getURIRoller("v5/contactbackup.action");
        String json = postForText(roller, requestBody.toBytes(), true);
        Log.d("DEBUG_TAG", "doBackupNetRequest:" + (System.currentTimeMillis() - start));
        stopVirtualNetWorkTask();
        // A nonzero result in the reply becomes a BusinessException carrying the raw JSON text,
        // and unparsable JSON is wrapped the same way.
        try {
            ContactBackupResponse response = new ContactBackupResponse(json);
            if (response.getResult() != 0) {
                throw new BusinessException(json);
            }
            return response;
        } catch (JSONException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Creates a new single-thread executor for each call. Calling shutdown right after execute
     * lets the thread end once the runnable returns, without waiting for it.
     */
    protected void startVirtualNetWorkTask() {
        doingNetWork = true;
        ExecutorService exec = Executors.newFixedThreadPool(1);
        exec.execute(virtualNetWork);
        // 任务结束后释放线程
        exec.shutdown();
    }

    /**
     * The runnable notices the cleared flag on its next loop check, up to 100 ms later.
     */
    protected void stopVirtualNetWorkTask() {
        doingNetWork = false;
    }

    /**
     * Walks the server's per-contact results. Delete entries remove the local contact and its sid
     * mapping, and add and update entries record the returned sid against the local cid.
     */
    protected void onSaveBackupedContact(CommonSyncResponse backupResponse) throws BusinessException, ClientDbException {
        LogUtil.i("CommonSyncResponse:" + backupResponse);

        final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Fixed markers within the current step. In SERVER, 0.6 gives (int)(12) + 10 = 22 and 0.8
        // gives 26.
        notifyStepProgress(0.6f);
        backupResponse.traverseContact(new ContactProtocol.Visitor() {
            @Override
            public boolean onVisit(Bundle b) {
                String op = b.getString("op");

                if ("delete".equals(op)) {
                    opBackupDeleteCount++;
                    /* 同步的客户端删除响应直接在DB中删除 */
                    Integer cid = PrivateContactData.getContactCid(String.valueOf(b.getLong("sid")), getUserName());
                    // A null or non-positive cid means no local contact is mapped, so nothing is
                    // deleted.
                    if (cid != null && cid > 0) {
                    	LogUtil.devDebug("deleteContact", "ContactSyncPerformer onSaveBackupedContact delete contactid:" + cid);
                        ContactUtil.buildDeleteContactOperations(contactDao, ops, cid);
                        PrivateContactData.delContactSid(cid, getUserName());
                    }
                } else if ("add".equalsIgnoreCase(op)) {
                    opBackupAddCount++;
                    updateRawContactSID(b);
                } else if ("update".equalsIgnoreCase(op)) {
                    opBackupUpdateCount++;
                    updateRawContactSID(b);
                }

                // A database failure during the walk sets result 201 and stops the walk. A failure
                // in the final flush below is thrown instead.
                if (ops.size() > CONTACT_DB_COMMIT_SIZE) {
                    try {
                        digestDBBatchOperation(ops);
                    } catch (ClientDbException e) {
                        result = 201;
                        return false;
                    }
                }

                return !isCancelled();
            }

            private void updateRawContactSID(Bundle b) {
                int cid = b.getInt("cid");
                PrivateContactData.setContactSid(cid, String.valueOf(b.getLong("sid")), getUserName());
            }
        });

        notifyStepProgress(0.8f);
        // A cancellation throws before the final flush, so pending deletes are not committed.
        if (isCancelled()) {
            throw new UserCancelException();
        }
        digestDBBatchOperation(ops);
    }

    // 恢复逻辑
    protected void doRestore() throws BusinessException, IOException, ClientDbException {
        //返回给前台当前按键
        setProgressStep(ONGOING_C_SYNC_RESTORE);
        // Restore requests carry the device id, like backup requests.
        String deviceId = LsfWrapper.getDeviceId();
        ContactRestoreRequest requestBody = new ContactRestoreRequest(deviceId);

        // The total counts all three server lists, but deletes advance restoreCur only when a
        // local contact is found. Local deletes run first, so deletedCids is filled before
        // matching. Diffs and adds only queue sids, and full pages are fetched and applied as they
        // fill.
        restoreTotal = getRestoreCount();

        // Delete from local
        buildSDelete(contactChecksumResponse.getContactSDel());

        // Update to local
        buildSDiffRequest(requestBody, contactChecksumResponse.getContactSDiff());

        // Add to local
        buildSAddRequest(requestBody, contactChecksumResponse.getContactSAdd());

        // Uses the same result rule as backup: 0 unless an earlier failure code of 699 or 201 is
        // already set.
        if (!requestBody.hasRestoreData()) {
            if (result != 699 && result != 201) {
                result = 0;
            }
            return;
        }

        ContactRestoreResponse response = doRestoreNetRequest(requestBody);
        onSaveRestoreContact(response);
        
        // Reached only after a final restore request has been sent and saved. The early return
        // above skips this flush.
        flushNameList();
    }
    
    /**
     * Raises finishBuild around a single progress report so the listener receives the names even
     * when fewer than 20 are queued. The flag is reset at once, so later reports go back to
     * waiting for 20. In the RESTORE step, 1.0 reports 100.
     */
    private void flushNameList(){
    	finishBuild = true;
    	notifyStepProgress(1f);
    	finishBuild = false;
    }

    /**
     * Sum of server diffs, deletes and adds. For example, 4, 1 and 5 give 10.
     */
    protected int getRestoreCount() {
        return contactChecksumResponse.getContactSDiff().size() + contactChecksumResponse.getContactSDel().size() + contactChecksumResponse.getContactSAdd().size();
    }

    // 更新本地联系人
    protected void buildSDiffRequest(ContactRestoreRequest requestBody, List<Long> sids) throws BusinessException {
        if (sids == null || sids.size() == 0) {
            return;
        }

        // Each server sid is queued for download, and the page check may fetch and apply a full
        // page mid-loop. Its boolean result is ignored here, so a failed page shows only in
        // result.
        for (Long sid : sids) {
            requestBody.addRawContact(String.valueOf(sid));
            checkOrDoPageRestoreContact(requestBody);
        }
    }

    // 从本地删除联系人
    protected void buildSDelete(List<Long> sids) throws ClientDbException {
        if (sids == null || sids.size() == 0) {
            return;
        }

        // Delete operations for each mapped local contact are batched, flushed past 100, and
        // flushed once more at the end. Sids with no local mapping are skipped without touching
        // progress.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (Long sid : sids) {
            Integer cid = PrivateContactData.getContactCid(String.valueOf(sid), getUserName());

            if (cid != null && cid > 0) {
                // 仅对本地对应的联系人进行DB处理
                restoreCur++;
                notifyStepProgress((restoreCur * 1.0f) / restoreTotal);
                opRestoreDeleteCount++;
                
                LogUtil.devDebug("deleteContact", "ContactSyncPerformer buildSDelete delete contactid:" + cid);
                ContactUtil.buildDeleteContactOperations(contactDao, ops, cid);
                PrivateContactData.delContactSid(cid, getUserName());
                // Recorded so that checksum matching later in this run will not pick this cid.
                deletedCids.add(cid);
            }

            if (ops.size() > CONTACT_DB_COMMIT_SIZE) {
                digestDBBatchOperation(ops);
            }
        }

        digestDBBatchOperation(ops);
    }

    // 添加到本地
    protected void buildSAddRequest(ContactRestoreRequest requestBody, List<Long> sids) throws BusinessException {
        if (sids == null || sids.size() == 0) {
            return;
        }

        for (Long sid : sids) {
            // Cancellation is checked before each added sid. The diff loop above has no such
            // check.
            checkCancelOperation();

            requestBody.addRawContact(String.valueOf(sid));
            checkOrDoPageRestoreContact(requestBody);
        }
    }

    /**
     * Pages like the backup path, except that a BusinessException from the server is rethrown and
     * ends the restore instead of becoming 699. Cancellation still yields result 1, and other
     * errors yield 699.
     */
    private boolean checkOrDoPageRestoreContact(ContactRestoreRequest requestBody) throws BusinessException {
        try {

            // 分页上传
            int len = requestBody.queryRestoreSize();
            if (len > 0 && len % CONTACT_BACKUP_PAGE_SIZE == 0) {
                ContactRestoreResponse response = doRestoreNetRequest(requestBody);

                onSaveRestoreContact(response);

                requestBody.clearContactArray();
            }

        } catch (UserCancelException e) {
            ThrowableExtension.printStackTrace(e);
            result = 1;
            return false;
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            if (isCancelled()) {
                result = 1;
            } else {
                result = 699;
            }

            return false;
        }

        return true;
    }

    // 恢复网络请求
    private ContactRestoreResponse doRestoreNetRequest(ContactRestoreRequest requestBody) throws BusinessException, IOException {
        // Unlike the backup post, this post changes no progress step and starts no simulated
        // progress. A cancelled task throws before sending.
        if (isCancelled()) {
            throw new UserCancelException();
        }

        // Resolves to v5/contactrevert.action?ys=true on the contact server.
        BizURIRoller roller = getURIRoller("v5/contactrevert.action");
        String json = postForText(roller, requestBody.toBytes(), true);
        try {
            ContactRestoreResponse response = new ContactRestoreResponse(json);
            if (response.getResult() != 0) {
                throw new BusinessException(json);
            }
            return response;
        } catch (JSONException e) {
            throw new BusinessException(json);
        }
    }

    // 基于合并规则判断是应该更新本地对应记录还是直接插入本地数据库
    protected void onSaveRestoreContact(CommonSyncResponse syncResponse) throws BusinessException, ClientDbException {
        // Refreshed on every page, so each page matches contacts against the checksum builder's
        // current state.
        checksumBuilder = checksumPerformer.getChecksumBuilder();
        final List<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Walks the response twice: first to collect names for the listener, then to build
        // database operations.
        notifyNameProgress(syncResponse);

        syncResponse.traverseContact(new ContactProtocol.Visitor() {
            public boolean onVisit(Bundle bundle) {
                Contact c = (Contact) bundle.get("ct");

                buildContactRestoreOperations(ops, c);

                // Advances once per response entry, including delete entries that build no
                // operations.
                restoreCur++;
                notifyStepProgress((restoreCur * 1.0f) / restoreTotal);

                // Flushes through commit, not digestDBBatchOperation, so each added contact in the
                // batch gets its sid stored. A database failure sets result 201 and stops the
                // walk.
                if (ops.size() > CONTACT_DB_COMMIT_SIZE) {
                    try {
                        commit(ops);
                    } catch (ClientDbException e) {
                        result = 201;
                        return false;
                    }
                }

                return !isCancelled();
            }
        });

        // A cancellation throws before the final commit, so pending operations are not applied.
        if (isCancelled()) {
            throw new UserCancelException();
        }

        commit(ops);
    }

    /**
     * For every non-delete entry, converts its fields back to Data, keeps the structured-name
     * rows, and adds the display name parsed from each field's JSON value. It then repeats the
     * current progress value so the listener can pick up names once exactly 20 are queued.
     */
    private void notifyNameProgress(CommonSyncResponse syncResponse) {
        syncResponse.traverseContact(new ContactProtocol.Visitor() {
            @Override
            public boolean onVisit(Bundle bundle) {
                Contact c = (Contact) bundle.get("ct");

                if (!"delete".equalsIgnoreCase(c.op)) {
                    List<Field> fields = c.fields;
                    for (int i = 0; i < fields.size(); i++) {
                        Field f = fields.get(i);
                        Data data = f.toData();
                        if (data != null) {
                            String mimetype = data.mimetype;
                            if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                Field field = Field.newInstance(data);
                                JSONObject json = null;
                                if (field != null) {
                                    json = (JSONObject) field.value;
                                }
                                if (json != null) {
                                    addToNameList(ContactUtil.parseContactDisplayName(json));
                                }
                            }
                        }
                    }

                    // 继续更新恢复进度条
                    notifyStepProgress((restoreCur * 1.0f) / restoreTotal);
                }
                return !isCancelled();
            }
        });
    }

    /**
     * Decides how a server contact lands locally. A sid deleted locally since the checksum request
     * has its old mapping dropped first. A positive mapped cid means update in place. Otherwise a
     * core-checksum match to a local contact not deleted in this run is updated. Failing both, the
     * contact is added. For example, sid 55 mapped to cid 12 updates 12, and an unmapped sid whose
     * checksum matches cid 30 updates 30.
     */
    private void buildContactRestoreOperations(List<ContentProviderOperation> ops, Contact c) {
        String sid = c.sourceid;

        if ("delete".equalsIgnoreCase(c.op)) {
            // do nothing there
			return;
        } else {
            // 还原目标联系人不存在，不区分增量或合并（因为本地副本数据已经被删除）
			if (contactChecksumRequest.getContactLocalDeleteSid().contains(Long.valueOf(sid))) {
				PrivateContactData.delContactCid(sid, getUserName());
			}
			Integer cid = PrivateContactData.getContactCid(sid, getUserName());
			if (cid != null && cid > 0) {
				opRestoreUpdateCount++;
				restoreDiffContact(ops, c, cid);
			} else {
			    // 1. 计算核心校验码
			    // 2. 根据核心校验码，查询 cid
			    Integer clientId = null;
				// Without a checksum builder, clientId stays null, so every unmapped contact is
				// added.
				if (checksumBuilder != null) {
				    String coreChecksumKey = checksumBuilder.computeCoreChecksum(c.fields);
				    clientId = checksumBuilder.getCidByCoreChecksumKey(coreChecksumKey);
				}
                if (clientId != null && clientId > 0 && !deletedCids.contains(clientId)) {
					opRestoreUpdateCount++;
					restoreDiffContact(ops, c, clientId);
				} else {
					opRestoreAddCount++;
					restoreAddContact(ops, c, sid);
				}
            }
            
        }
    }

    private void restoreAddContact(List<ContentProviderOperation> ops, Contact c, String sid) {
        // If the DAO finds a local contact that already carries this sourceid, it is deleted
        // together with its mapping before the new one is created.
        int cid = contactDao.queryContactCId(c.sourceid);
        // 删除同步源与当前同步源包含重复联系人
        if (cid > 0) {
        	LogUtil.devDebug("deleteContact", "ContactSyncPerformer restoreAddContact delete contactid:" + cid);
            ContactUtil.buildDeleteContactOperations(contactDao, ops, cid);
            PrivateContactData.delContactSid(cid, getUserName());
        }

        // Records the position where this contact's operations start, e.g. {37, sid} when 37
        // operations are already pending. commit() reads results[37] for the new id.
        Integer[] idx2sid = { ops.size(), operationSidList.size() };
        operationSidList.add(sid);
        operationIndex2SidList.add(idx2sid);

        // The visitor accepts every data row.
        contactDao.buildCreateContactOpertions(ops, c, new RawContactDao.DataVisitor() {
            @Override
            public boolean onVisit(Data data, int m, int n) {
                return true;
            }
        });
    }

    /**
     * Sets starred from the server copy and clears deleted and dirty on the raw contact.
     * updateContactGSid is called directly, outside ops, to store the sid for this cid. The
     * contact's existing field rows are then queued for deletion through
     * buildDeleteNotGroupPortraitFieldsOpertions, and fields are recreated from the server copy.
     */
    private void restoreDiffContact(List<ContentProviderOperation> ops, Contact c, Integer cid) {
        c.cid = cid;

        RawContact rawcontact = new RawContact();
        rawcontact.cid = c.cid;
        rawcontact.starred = c.starred;
        rawcontact.sourceid = c.sourceid;
        rawcontact.deleted = 0;
        rawcontact.dirty = 0;

        ops.add(contactDao.newUpdateOpertion(rawcontact, "starred", "deleted", "dirty"));
        contactDao.updateContactGSid(rawcontact);
        contactDao.buildDeleteNotGroupPortraitFieldsOpertions(ops, c.cid);

        contactDao.buildCreateFieldsOpertions(ops, c, new RawContactDao.DataVisitor() {
            @Override
            public boolean onVisit(Data data, int m, int n) {
                return true;
            }
        });
    }

    // ops--->DB
    // ops--clean
    private void commit(List<ContentProviderOperation> ops) throws ClientDbException {
        // Null results mean no operations were pending, so nothing is linked.
        ContentProviderResult[] results = digestDBBatchOperation(ops);
        try {
            if (results != null) {
                try {
                    // Links each added contact to its server sid. The new id is read as the second
                    // path segment of the result uri at the recorded index, so a uri ending
                    // raw_contacts/87 yields 87. A failure while linking is printed, and the
                    // remaining links in this batch are skipped.
                    for (Integer[] idx2sid : operationIndex2SidList) {
                        Integer opPosition = idx2sid[0];
                        String gsid = operationSidList.get(idx2sid[1]);
                        if (opPosition != null && gsid != null) {
                            Integer gcid = Integer.valueOf(results[opPosition].uri.getPathSegments().get(1));

                            RawContact rawcontact = new RawContact(gcid, gsid);
                            contactDao.updateContactGSid(rawcontact);
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } finally {
        	// The index lists are cleared after every linking attempt, including one that throws,
        	// because their positions refer only to the batch just committed.
        	operationIndex2SidList.clear();
        	operationSidList.clear();
        }
    }

    /**
     * Appends ?ys=true to the action path and pairs it with the contact server base and the
     * configured account id.
     */
    protected BizURIRoller getURIRoller(String buzzURL) {
        String requestUrl = new StringBuilder(String.valueOf(buzzURL)).append("?ys=true").toString();
        LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
        return new BizURIRoller(LDSUtil.getContactServer(), requestUrl, lenovoId, "sync-host.example");
    }

    /**
     * Returns null without touching the database when the list is empty. commit relies on that
     * null to skip linking.
     */
    protected ContentProviderResult[] digestDBBatchOperation(List<ContentProviderOperation> ops) throws ClientDbException {
        return ops.size() == 0 ? null : ContactDButil.commitOperations(mContext, ops);
    }

    /**
     * Holds the lock only for the add, so visitor threads and the progress reader can interleave.
     */
    private void addToNameList(String name) {
        lockForNameList.lock();
        try {
            nameList.add(name);
        } finally {
            lockForNameList.unlock();
        }
    }

    /**
     * Reports every counter on each call. Names are drained into the bundle only when exactly 20
     * are queued, or when any are queued during a flush; otherwise they wait for a later call.
     */
    @Override
    public Bundle getParams() {
        Bundle bundle = super.getParams();
        bundle.putInt(CONTACT_CLOUD_ADD, opBackupAddCount);
        bundle.putInt(CONTACT_CLOUD_DIFF, opBackupUpdateCount);
        bundle.putInt(CONTACT_CLOUD_DELETE, opBackupDeleteCount);
        bundle.putInt(CONTACT_CLOUD_MERGE, opCloudMergeCount);

        bundle.putInt(CONTACT_LOCAL_ADD, opRestoreAddCount);
        bundle.putInt(CONTACT_LOCAL_DIFF, opRestoreUpdateCount);
        bundle.putInt(CONTACT_LOCAL_DELETE, opRestoreDeleteCount);
        bundle.putInt(CONTACT_LOCAL_MERGE, opLocalMergeCount);

        lockForNameList.lock();
        try {
            if (nameList.size() == 20 || (nameList.size() > 0 && finishBuild)) {
                ArrayList<CharSequence> tmp = new ArrayList<CharSequence>(nameList);
                bundle.putCharSequenceArrayList(ContactSyncTask.CONTACT_NAME_LIST, tmp);
                nameList.clear();
            }
        } finally {
            lockForNameList.unlock();
        }
        return bundle;
    }
    
    /**
     * Maps a 0–1 fraction into the band of the current step. In RESTORE, 45 of 90 gives 0.5, and
     * (int)(35) + 30 = 65. Step 1 always reports 0, Integer.MAX_VALUE reports 100, and any other
     * step reports nothing.
     */
    public void notifyStepProgress(float progress) {
        switch (getProgressStep()) {
            case 1:
				notifyProgress(0);
				break;
            case ONGOING_C_SYNC_PREPARE:
                notifyProgress((int)(progress * 10));
                break;
            case ONGOING_C_SYNC_SERVER:
                notifyProgress((int)(progress * 20) + 10);
                break;
            case ONGOING_C_SYNC_RESTORE:
                notifyProgress((int)(progress * 70) + 30);
                break;
            case Integer.MAX_VALUE:
                notifyProgress(100);
            default:
                break;
        }
    }
    
    /**
     * Without a listener, the base class handles the value. With one, the value is truncated to an
     * int out of 100, and a bundle marked force-notify is attached only when names are due;
     * otherwise the bundle is null.
     */
    @Override
    protected void notifyProgress(float current) {
        if (stepProgressListener == null) {
            super.notifyProgress(current);
        } else {
            // The lock is held across the check, the drain in getParams and the listener call, so
            // no name slips in between.
            lockForNameList.lock();
            Bundle bundle = null;
            try {
                if (nameList.size() == 20 || (nameList.size() > 0 && finishBuild)) {
                    bundle = getParams();
                    bundle.putBoolean(ContactSyncTask.CONTACT_FORCE_NOTIFY, true);
                }
                stepProgressListener.onStepProgress((int)current, 100, bundle);
            } finally {
                lockForNameList.unlock();
            }
        }
    }

    /**
     * Moves only forward. The old step is first reported at 1.0, so leaving PREPARE reports 10,
     * and reaching Integer.MAX_VALUE also reports 100 at once. A step not above the current one
     * does nothing.
     */
    @Override
    protected void setProgressStep(int progressStep) {
        if (progressStep > curProgressStep) {
            notifyStepProgress(1f);
            curProgressStep = progressStep;
            if (curProgressStep == Integer.MAX_VALUE) {
                notifyStepProgress(1f);
            }
        }
    }
}
