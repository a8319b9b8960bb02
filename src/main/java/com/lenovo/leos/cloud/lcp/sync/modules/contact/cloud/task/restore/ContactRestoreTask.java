/*
 * Restores cloud contacts into the local contacts provider, driven by a checksum diff that the
 * base task supplies. onStartContactTask walks that diff in a fixed order: it writes server ids
 * onto duplicates, deletes contacts the server removed, and gathers the sids of changed and
 * server-added contacts into a restore request. Full pages are posted as they fill, and the last
 * partial request's response goes back to the base class. Each response goes through
 * onSaveContact, which turns contacts into batched add, update and delete operations. After each
 * commit, the server ids of newly created contacts are written back. Progress is reported by
 * mapping step constants onto percentage bands.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.restore;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.CommonSyncResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.ContactChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore.ContactRestoreRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore.ContactRestoreResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.ContactTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.GroupTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.PhotoTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.GroupDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.PrivateContactData;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Group;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Contact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Field;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactDButil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/*
 *<br><b>ClassName:</b> ContactRestoreTask
 *<br><b>Description:</b><font  color="#000080">恢复 通讯录</font>
 */
public class ContactRestoreTask extends ContactTask{

    /**正在恢复分组*/
    public static final int STATUS_ONGOING_G_RESTORE = 2;

    /**正在计量联系人本地校验码*/
    public static final int STATUS_ONGOING_C_DIFF_DB = 3;

    /**正在计量联系人校验码差异*/
    public static final int STATUS_ONGOING_C_DIFF_NET = 4;

    /**正在恢复联系人,第一步，同步寻址*/
    public static final int STATUS_ONGOING_C_RESTORE_DB = 5;

    /**正在恢复联系人,第二步，联网拉取数据 */
    public static final int STATUS_ONGOING_C_RESTORE_NET = 6;

    /**正在恢复联系人,第三步，恢复数据入库 */
    public static final int STATUS_ONGOING_C_RESTORE_DB2 = 7;

    /**正在恢复照片,第一步，校验码*/
    public static final int STATUS_ONGOING_P_DIFF_DB = 8;

    /**正在恢复照片,第二步*/
    public static final int STATUS_ONGOING_P_DIFF_NET = 9;

    /**正在恢复照片,第三步 */
    public static final int STATUS_ONGOING_P_RESTORE_DB = 10;

    /**正在恢复照片,第四步*/
    public static final int STATUS_ONGOING_P_RESTORE_NET = 11;

    /**正在恢复照片,第五步 */
    public static final int STATUS_ONGOING_P_RESTORE_DB2 = 12;

    public ContactRestoreTask() {
        super(TaskID.RestoreTaskID.CONTACT);
    }

    /**
     * Maps a server group sourceid to the local group cid. initGroupMap fills it, and
     * filterGroupFields reads it to rewrite group membership fields.
     */
    private Map<String,Integer> sid2cidGroupMap  = new HashMap<String,Integer>();

    /**
     * Visits every group through groupDao and records only groups that are not marked deleted and
     * have a non-empty sourceid. Returning true lets the traversal continue to the end.
     */
    private void initGroupMap(){
        groupDao.traverseAllGroup(new GroupDao.GroupVisitor(){
            @Override
            public boolean onVisit(Group group, int cur, int total) {
                if(0 == group.deleted 
                        && !TextUtils.isEmpty(group.sourceid)){
                    sid2cidGroupMap.put(group.sourceid,group.cid);
                }
                return true;
            }
        });
    }

    /**
     * Local cids queued for deletion because the server deleted them.
     * buildContactRestoreOperations checks it so that a checksum match cannot turn such a contact
     * into an update target.
     */
    private List<Integer> deletedCids = new ArrayList<Integer>();
    
    /**
     * Each entry holds a batch operation index and the server sid as a long.
     */
    private List<Long[]> operationIndex2SidList = new ArrayList<Long[]>();

    /**
     * Chooses how to apply one server contact. For add or update, a known sid updates that local
     * contact. Otherwise the contact's core checksum is looked up, and a positive cid that is not
     * in deletedCids is updated in place; anything else is added as new. Delete only queues work
     * when the sid maps to a local contact. Any other op value adds nothing.
     */
    private void buildContactRestoreOperations(List<ContentProviderOperation> ops,Contact c){
        String sid = c.sourceid;
        if("add".equalsIgnoreCase(c.op) 
                || "update".equalsIgnoreCase(c.op)){  
            Integer cid = sid2cidMap.get(sid);
            if(null != cid){//sid 相同
                opUpdateCount++;
                restoreDiffContact(ops,c,cid);
            }else{//sid不同
                // A contact with an unknown sid may still match a local contact by content, which
                // avoids creating a duplicate.
                Integer objCid =  checksumBuilder.getCidByCoreChecksumKey(checksumBuilder.computeCoreChecksum(c.fields));
                if(null != objCid && objCid>0 &&  !deletedCids.contains(objCid)){
                    opUpdateCount++;
                    restoreDiffContact(ops,c,objCid);
                }else{
                    opAddCount++;
                    restoreAddContact(ops,c,sid);
                }
            }
        }else if("delete".equalsIgnoreCase(c.op)){
            Integer cid = sid2cidMap.get(sid);
            if(null != cid){
                opDeleteCount++;
                c.cid = cid;
                LogUtil.devDebug("deleteContact",
                        "ContactRestoreTask buildContactRestoreOperations delete contactid:"
                                + c.cid);
                ContactUtil.buildDeleteContactOperations(contactDao, ops, c.cid);
                // The private sid record is removed now, while the queued delete operations only
                // run when the batch is committed.
                PrivateContactData.delContactSid(c.cid, getUserName());
            }
        }
    }
    
    /**
     * Before queuing an add, deletes any local contact that already carries this sourceid. This
     * keeps a re-sent contact from appearing twice.
     */
    private void restoreAddContact(List<ContentProviderOperation> ops,Contact c,String sid){
        int cid = contactDao.queryContactCId(c.sourceid);
        if(cid > 0) {
            LogUtil.devDebug("deleteContact",
                    "ContactRestoreTask restoreAddContact delete contactid:"
                            + cid);
            ContactUtil.buildDeleteContactOperations(contactDao, ops, cid);
            PrivateContactData.delContactSid(cid, getUserName());
        }
        Long[] idx2sid = new Long[2];
        // ops.size() is taken before the create operations are appended, so it is the index of the
        // first create operation in this batch. For example, with 12 operations already queued the
        // index is 12, and commit reads results[12].
        idx2sid[0] = (long) ops.size();
        // The sid must parse as a decimal long, otherwise NumberFormatException is thrown after any
        // delete operations above were added.
        idx2sid[1] = Long.parseLong(sid);
        operationIndex2SidList.add(idx2sid);
        contactDao.buildCreateContactOpertions(ops, c);
    }

    /**
     * Overwrites an existing local contact with the server copy. Its text fields are deleted and
     * recreated from c.fields, and an update of the starred flag is queued. updateContactGSid is
     * called directly instead of being added to ops, so it runs before the batch is committed.
     */
    private void restoreDiffContact(List<ContentProviderOperation> ops,Contact c,Integer objCid) {
        c.cid = objCid;
        contactDao.buildDeleteTextFieldsOpertions(ops, c.cid);
        contactDao.buildCreateFieldsOpertions(ops, c);
        RawContact rawcontact = new RawContact();
        rawcontact.cid = c.cid;
        rawcontact.starred = c.starred;
        rawcontact.sourceid = c.sourceid;
        ops.add(contactDao.newUpdateOpertion(rawcontact, "starred"));
        contactDao.updateContactGSid(rawcontact);
    }
    
    /**
     * Runs the batch through digestDBBatchOperation, then writes each recorded server id onto the
     * contact created at its stored index. If the results are null, no server ids are written.
     * Failures while writing server ids are only printed, so restoring continues. The index list
     * is cleared in every case because its indexes only match this batch's results.
     */
    private void commit(List<ContentProviderOperation> ops){
        ContentProviderResult[] resluts = digestDBBatchOperation(ops);
        try{//update gsid 的异常只打印，不中断恢复
            if(null != resluts){
                for(Long[] idx2sid : operationIndex2SidList){
                    Long position = idx2sid[0];
                    Long gsid = idx2sid[1];
                    if(null != position && null != gsid){
                        // The created row's id is the second path segment of the result uri. For
                        // example, a uri path of raw_contacts/57 gives cid 57.
                        Integer cid = Integer.valueOf(resluts[position.intValue()].uri.getPathSegments().get(1));
                        RawContact rawcontact = new RawContact(cid.intValue(),String.valueOf(gsid));
                        contactDao.updateContactGSid(rawcontact);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            operationIndex2SidList.clear();
        }
    }
    
    /**
     * Replaces each group field's value, a server group sid, with the local group cid from
     * sid2cidGroupMap. Fields whose sid has no local group get a null value and are dropped. The
     * drops are collected first and removed after the loop, because removing from the list while
     * iterating over it would throw ConcurrentModificationException.
     */
    protected void filterGroupFields(Contact c){
        List<Field> fields = c.fields;
        List<Field> removedFileds = new ArrayList<Field>();
        for(Field f : fields){
            if(Field.MIMETYPE_GROUP.equalsIgnoreCase(f.mimetype)){
                f.value = sid2cidGroupMap.get(f.value);
                if(null == f.value || TextUtils.isEmpty(f.value.toString())){
                    removedFileds.add(f);
                }
            }
        }
        for(Field rf : removedFileds){
            fields.remove(rf);
        }
    }

    /**
     * Posts one restore page and parses the reply. The simulated network progress is started only
     * the first time the network step is reached. It is stopped on an IO failure, on a parse
     * failure and on success.
     */
    private ContactRestoreResponse doNetRequest(ContactRestoreRequest requestBody) throws BusinessException, IOException{
        if(isCancelled()){
            throw new UserCancelException();
        }
        if(!isProgressStepPassed(STATUS_ONGOING_C_RESTORE_NET)){//模拟联网任务进度
            setProgressStep(STATUS_ONGOING_C_RESTORE_NET);
            startVirtualNetWorkTask();
        }

        // The restore endpoint path is resolved through the base task's URI roller.
        BizURIRoller uriRoller = getURIRoller("v4/revert.action");
        String body;
        try {
            body = this.postForText(uriRoller, requestBody.toBytes(), true);
        } catch (IOException e) {
            stopVirtualNetWorkTask();
            throw e;
        }

        ContactRestoreResponse netResp = null;
        // If the body is not valid JSON, an IOException is thrown so the request is reported as
        // failed.
        try {
            netResp = new ContactRestoreResponse(body);
        } catch (JSONException e) {
            e.printStackTrace();
            stopVirtualNetWorkTask();
            throw new IOException(e);
        }
        stopVirtualNetWorkTask();
        return netResp;  
    }
    
    /**
     * Builds the restore request while applying the local-only parts of the diff. Server deletes
     * are recorded in deletedCids before server adds are processed. Adds can already post pages
     * and save contacts through onSaveContact, and that saving consults deletedCids. Diff sids are
     * added first, so they count toward the first page.
     */
    private ContactRestoreRequest buildContactRestoreRequest(
            ContactChecksumResponse checksumBody) throws UserCancelException {
        String deviceType = LsfWrapper.getDeviceId();
        ContactRestoreRequest requestBody = new    ContactRestoreRequest(deviceType);

        // Denominator for the save progress in onSaveContact: contacts that differ plus contacts
        // added on the server.
        restoreTotalProgress = checksumBody.contactDiffSize()
                + checksumBody.contactSAddSize();

        buildRestoreDup(checksumBody);

        notifyStepProgress(0.2F);
        buildRestoreDiff(requestBody, checksumBody);

        notifyStepProgress(0.4F);
        buildRestoreServerDeleted(checksumBody);

        notifyStepProgress(0.8F);
        buildRestoreServerAdd(requestBody, checksumBody);
        return requestBody;
    }

    /**
     * For contacts present on both sides, writes the server sid onto the local cid without
     * fetching anything. Returning false from the visitor stops the traversal once the task is
     * cancelled.
     */
    private void buildRestoreDup(ContactChecksumResponse checksumBody)
            throws UserCancelException {
        checksumBody.traverseContactDup(new ContactProtocol.Visitor() {
            @Override
            public boolean onVisit(Bundle bundle) {
                RawContact c = new RawContact();
                c.cid = bundle.getInt("cid");
                c.sourceid = bundle.getString("sid");
                contactDao.updateContactGSid(c);
                return !isCancelled();
            }
        });
        if (isCancelled()) {
            throw new UserCancelException();
        }
    }
    
    /**
     * Queues the sids of changed contacts into the request. No paging happens here, so these sids
     * wait for the first page posted by buildRestoreServerAdd or onStartContactTask.
     */
    private void buildRestoreDiff(final ContactRestoreRequest requestBody,
            ContactChecksumResponse checksumBody) throws UserCancelException {
        checksumBody.traverseContactDiff(new ContactProtocol.Visitor() {
            @Override
            public boolean onVisit(Bundle bundle) {
                String sid = bundle.getString("sid");
                requestBody.addRawContact(sid);
                return !isCancelled();
            }
        });
        if (isCancelled()) {
            throw new UserCancelException();
        }
    }

    /**
     * Queues deletion of every local contact whose sid the server deleted, and skips sids that are
     * unknown locally. Operations are flushed whenever the batch exceeds dbCommistSize, and once
     * more after the traversal. digestDBBatchOperation is used directly because no new contact ids
     * need mapping.
     */
    private void buildRestoreServerDeleted(ContactChecksumResponse checksumBody)
            throws UserCancelException {
        final List<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        checksumBody.traverseContactSDelete(new ContactProtocol.Visitor() {
            @Override
            public boolean onVisit(Bundle bundle) {
                String sid = bundle.getString("sid");
                Integer cid = sid2cidMap.get(sid);
                if (null != cid) {
                    opDeleteCount++;
                    LogUtil.devDebug("deleteContact",
                            "ContactRestoreTask buildRestoreServerDeleted delete contactid:"
                                    + cid);
                    ContactUtil.buildDeleteContactOperations(contactDao,
                            ops, cid);
                    PrivateContactData.delContactSid(cid, getUserName());
                    // 已删除的 cid 不再按校验码匹配更新
                    deletedCids.add(cid);
                }

                if (ops.size() > dbCommistSize) {
                    digestDBBatchOperation(ops);
                }
                return !isCancelled();
            }
        });
        if (isCancelled()) {
            throw new UserCancelException();
        }
        digestDBBatchOperation(ops);
    }
    
    /**
     * Queues each server-added sid and may post a page after each one. Traversal stops on cancel
     * or on a failed page. A failed page that is not a cancel only leaves result set, and the
     * method returns normally.
     */
    private void buildRestoreServerAdd(final ContactRestoreRequest requestBody,
            ContactChecksumResponse checksumBody)
            throws UserCancelException {
        checksumBody.traverseContactSAdd(new ContactProtocol.Visitor() {
            @Override
            public boolean onVisit(Bundle bundle) {
                String sid = bundle.getString("sid");
                requestBody.addRawContact(sid);
                return !isCancelled()
                        && checkOrDoPageRestoreContact(requestBody);
            }
        });
        if (isCancelled()) {
            throw new UserCancelException();
        }
    }
    
    /**
     * Posts the request when its size is a positive multiple of REQ_CONTACT_PAGE_SIZE, then saves
     * the response and empties the request. Because the array is cleared after each post, a post
     * happens each time it reaches the page size. Returns false to stop the traversal, setting
     * result to 1 for cancellation and 699 for other errors.
     */
    private boolean checkOrDoPageRestoreContact(final ContactRestoreRequest requestBody ) {
        try {
            int len = requestBody.queryRestoreSize();
            if (len > 0 && len % REQ_CONTACT_PAGE_SIZE == 0) {
                // push to net
                ContactRestoreResponse resp = doNetRequest(requestBody);
                if (null != resp) {
                    onSaveContact(resp);
                }
                requestBody.clearContactArray();
            }
        } catch (UserCancelException e) {
            e.printStackTrace();
            result = 1;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            if (isCancelled()) {
                result = 1;
            } else {
                result = 699;
            }
            return false;
        }
        return true;
    }

    @Override
    protected boolean needCheckSum() {
        return true;
    }

    @Override
    protected boolean needStart() {
        return true;
    }
    
    /**
     * The photo and group phases are supplied as their restore variants.
     */
    @Override
    protected PhotoTask getPhotoTask(){
        return new ContactPhotoRestoreTask();
    }
    
    @Override
    protected GroupTask getGroupTask(){
        return new GroupRestoreTask();
    }
    
    /**
     * Builds the request, which may already post and save full pages, and then posts whatever sids
     * remain. If none remain, result is set to 0 and null is returned.
     */
    @Override
    protected CommonSyncResponse onStartContactTask(
            ContactChecksumResponse checksumBody) throws BusinessException,
            IOException {
        if(isCancelled()){
            throw new UserCancelException();
        }
        setProgressStep(STATUS_ONGOING_C_RESTORE_DB);//联系人同步寻址，准备收集本地差异 

        ContactRestoreRequest requestBody = buildContactRestoreRequest(checksumBody);
        ContactRestoreResponse netResp = null;
        if(requestBody.hasRestoreData()){
            netResp = doNetRequest(requestBody);
        }else{
            result = 0;
        }
        return netResp;
    }
    
    /**
     * Saves one response page. The group map is reloaded on each call so that groups present
     * locally at save time are included. Each contact is filtered, turned into operations and
     * counted toward progress, and the batch is committed whenever it grows past dbCommistSize.
     * For example, with a total of 200 after 50 contacts, the step progress is 0.25, which reports
     * 5 + 35 + 10 = 50 percent.
     */
    @Override
    protected void onSaveContact(CommonSyncResponse syncResponse)
            throws BusinessException {
        if (!isProgressStepPassed(STATUS_ONGOING_C_RESTORE_DB2)) {// 联系人入库
            setProgressStep(STATUS_ONGOING_C_RESTORE_DB2);
        }
        initGroupMap();//初始化分组MAP
        final List<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        syncResponse.traverseContact(new ContactProtocol.Visitor() {
            @Override
            public boolean onVisit(Bundle bundle) {
                Contact c = (Contact) bundle.get("ct");
                filterGroupFields(c);
                buildContactRestoreOperations(ops, c);
                restoreCurProgress++;
                notifyStepProgress(restoreCurProgress / (1F * restoreTotalProgress));
                if (ops.size() > dbCommistSize) {
                    commit(ops);
                }
                return !isCancelled();
            }
        });
        if (isCancelled()){
            throw new UserCancelException();
        }
        commit(ops);
    }
    
    /**
     * Stores the server version only when it is positive.
     */
    @Override
    protected void onSaveStatus() {
        Long version = doFetchServerVersion();
        if(version>0){
            ContactDButil.writeLastServerVersion(mContext,version);
        }
    }

    private int restoreTotalProgress = 0;

    private int restoreCurProgress = 0;

    /**
     * Offset added to every band. Bands of 5, 10, 5, 5, 10, 40 and 20 then cover 5 to 100 percent.
     */
    private int virtualTaskProgressNumber = 5;// 进度的基础偏移
    
    /**
     * Converts a 0–1 fraction within the current step into an overall percentage. Step 1 reports
     * 0, and Integer.MAX_VALUE reports 100. Steps with no case, including photo steps 9 to 12,
     * report nothing.
     */
    @Override
    protected void notifyStepProgress(float stepProgress) {
        switch (getProgressStep()) {// 应用场景匹配
        case 1:
            notifyProgress(0f);
            break;
        case STATUS_ONGOING_G_RESTORE:
            notifyProgress(virtualTaskProgressNumber + (int) (5 * stepProgress));// 分组同步(标记/建立关系)占5%
            break;
        case STATUS_ONGOING_C_DIFF_DB:
            notifyProgress(virtualTaskProgressNumber + 5 + (int) (10 * stepProgress));// 联系人寻址(收集)占10%
            break;
        case STATUS_ONGOING_C_DIFF_NET:
            notifyProgress(virtualTaskProgressNumber + 15 + (int) (5 * stepProgress));// 联系人同步归档占5%
            break;
        case STATUS_ONGOING_C_RESTORE_DB:
            notifyProgress(virtualTaskProgressNumber + 20 + (int) (5 * stepProgress));// 联系人寻址(用差异数据覆盖)占5%
            break;
        case STATUS_ONGOING_C_RESTORE_NET:
            notifyProgress(virtualTaskProgressNumber + 25 + (int) (10 * stepProgress));// 联系人拉取数据占10%
            break;
        case STATUS_ONGOING_C_RESTORE_DB2:
            notifyProgress(virtualTaskProgressNumber + 35 + (int) (40 * stepProgress));// 联系人入库占40%
            break;
        case STATUS_ONGOING_P_DIFF_DB:
            notifyProgress(virtualTaskProgressNumber + 75 + (int) (20 * stepProgress));// 照片占20%
            break;
        case Integer.MAX_VALUE:
            notifyProgress(100f);// 已经完成
            break;
        }
    }
    
    /**
     * These getters tell the base task which step constant to use for its group, photo and
     * checksum phases, selecting the matching progress band above.
     */
    @Override
    protected int getGroupProgressStauts() {
        return STATUS_ONGOING_G_RESTORE;
    }
    
    @Override
    protected int getPhotoProgressStauts() {
        return STATUS_ONGOING_P_DIFF_DB;
    }
    
    @Override
    protected int getChecksumDBProgressStatus() {
        return STATUS_ONGOING_C_DIFF_DB;
    }

    @Override
    protected int getChecksumNETProgressStatus() {
        return STATUS_ONGOING_C_DIFF_NET;
    }
}
