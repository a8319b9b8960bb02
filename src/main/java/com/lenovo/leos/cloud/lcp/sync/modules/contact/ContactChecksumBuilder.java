/*
 * Walks the device's contact data rows, groups them by raw contact id, and computes a checksum for
 * each contact from its sorted fields, starred flag and group server ids. When merging is on, each
 * contact is compared with those already seen in the same pass. An exact checksum match queues a
 * delete of one copy, keeping the copy with a photo. Contacts whose name and phone fields match
 * have their missing fields copied into the first such contact, which is written at once, and the
 * source contact is deleted. The maps and lists held in fields accumulate across the whole pass,
 * and afterChecksum commits the queued deletes and returns them as a ChecksumResult.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.util.JSONUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.Task;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.GroupDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.RawContactDao;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.impl.GroupDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.CheckSumVO;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Data;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Group;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.RawContact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Contact;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Field;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.BizFactory;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ChecksumUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

public class ContactChecksumBuilder {
    /**
     * Maximum number of operations sent in one applyBatch call by batchCommit.
     */
    private static final int DB_COMMIT_SIZE = 100;
    /**
     * When false, checksums are only collected: no duplicate is deleted and no contact is merged.
     */
    private boolean bMergeContact = true;

    public static class ChecksumResult {
        /**
         * Checksum of each surviving contact, keyed by raw contact id.
         */
        public Map<Integer, CheckSumVO> allContactChecksumObjectMap;
        /**
         * Exact-match checksum codes first, then core name-and-phone codes, each in "a$b" form.
         */
        public List<String> canBeMergedContactChecksumList;
    }


    private Context context;
    private RawContactDao contactDao;
    private GroupDao groupDao;

    /**
     * Raw contact id to checksum, used for exact duplicate detection through CheckSumVO equality.
     */
    private Map<Integer, CheckSumVO> allChecksumVOMap = new HashMap<>();
    /**
     * Reverse of allChecksumVOMap, so an equal checksum object finds the contact id that already
     * holds it.
     */
    private Map<CheckSumVO, Integer> revertAllChecksumVOMap = new HashMap<CheckSumVO, Integer>();
    private List<String> checksumMergeGroupList = new ArrayList<>();
    /**
     * Delete operations for exact duplicates, applied only after the whole traversal by
     * afterChecksum.
     */
    private List<ContentProviderOperation> deleteContactQueue = new ArrayList<>();
    /**
     * Raw contact ids deleted as exact duplicates or merged into another contact.
     */
    private List<Integer> checksumMergedCids = new ArrayList<Integer>();
    private Task parentTask;
    /**
     * Core name-and-phone checksum code to the first contact id that carried it; later matches
     * merge into that contact.
     */
    private Map<String, Integer> coreFieldChecksumMap = new HashMap<String, Integer>();
    private List<String> checksumLikedMergeGroupList = new ArrayList<String>();
    private StepProgressListener stepProgressListener;

    /**
     * Needs an application context for the content resolver; the group DAO is scoped to the
     * current user name.
     */
    public ContactChecksumBuilder(Task parentTask) {
        this.context = ContextUtil.getContext();

        assert (context != null);

        String currentUser = LsfWrapper.getUserName();
        this.contactDao = BizFactory.newRawContactDao();
        this.groupDao = new GroupDaoImpl(currentUser);

        this.parentTask = parentTask;
    }

    public ChecksumResult buidChecksum(boolean bDeletedRepeatedContact) {
        // The flag stays set for later calls on this builder.
        bMergeContact = bDeletedRepeatedContact;

        return buidChecksum();
    }

    public ChecksumResult buidChecksum() {
        prepareChecksumRequest();
        // Rethrows a cancel that arrives after prepareChecksumRequest returns. The String
        // overload skips this check.
        validateCancel();

        return afterChecksum();
    }

    public ChecksumResult buidChecksum(String request) {
        prepareChecksumRequest(request);

        return afterChecksum();
    }

    private ChecksumResult afterChecksum() {
        // The queued deletes are logged here and then committed in batches of up to 100.
        if (deleteContactQueue.size() > 0) {
            LogUtil.devDebug("deleteContact",
                    "after checksum deleteContactQueue:" + deleteContactQueue.size());
        }
        batchCommit(deleteContactQueue);
        ChecksumResult result = new ChecksumResult();
        // The returned map and list are this builder's own collections, not copies.
        result.allContactChecksumObjectMap = allChecksumVOMap;
        checksumMergeGroupList.addAll(checksumLikedMergeGroupList);
        // 可合并checksum，第一组是server能合并部分，第二组是客户端能合并部分
        result.canBeMergedContactChecksumList = checksumMergeGroupList;
        return result;
    }

    /**
     * 准本计算check sum的数据
     * @param cids
     */
    private void prepareChecksumRequest(String cids) {
        try {
            List<Field> fields = new ArrayList<Field>();
            List<Field> photos = new ArrayList<Field>();

            // With ids, only rows whose raw_contact_id is in the comma-separated list are visited.
            // The visitor assumes each contact's rows arrive one after another, because it starts
            // a new contact whenever the id changes.
            if (cids != null) {
                contactDao.traverseContactData(new ContactDataVisitor(fields, photos),
                        "raw_contact_id" + " in ( " + cids + " )", null, null);
            } else {
                contactDao.traverseAllContactData(new ContactDataVisitor(fields, photos),
                        "raw_contact_id");
            }

            // The visitor stops the traversal by returning false when the task is cancelled; this
            // turns that early stop into a CancellationException.
            if (parentTask != null && parentTask.isCancelled()) {
                throw new CancellationException();
            }

            // 处理好最后一个联系人
            if (fields.size() > 0) {
                // The visitor only flushes a contact when the next one begins, so the last contact
                // is built here.
                buildOneContactChecksumRequest(fields, photos);
            }
        } catch (RuntimeException e) {
            LogUtil.e(e);
            throw e;
        }
    }

    private void prepareChecksumRequest() {
        prepareChecksumRequest(null);
    }

    private void buildOneContactChecksumRequest(List<Field> fields, List<Field> photos) {
        Field f = fields.get(0);
        // Contact-level values such as the id and starred flag come from the first row.
        RawContact rawContact = ContactUtil.buildRawContact(f);

        // 复制出fields以后完成client checksum的任务；否则后面的逻辑可能会修改fields对象的内容
        List<Field> protoFiles = new ArrayList<Field>(fields);
        // computeChecksum sorts fields in place, so the copy above keeps the row order that
        // merging later relies on, with the first row still the source contact's.
        String[] checksum = computeChecksum(rawContact, fields);
        String checkSumCode = unionCheckSumCode(checksum);

        // Records the photo count, which decides which copy survives an exact match.
        CheckSumVO protoChecksumVo = CheckSumVO.build(rawContact, checksum, photos.size());

        if (bMergeContact) {
            saveChecksumAndMergeContact(rawContact, protoFiles, checkSumCode, protoChecksumVo);
        } else
        	allChecksumVOMap.put(protoChecksumVo.cid, protoChecksumVo);
    }

    private void saveChecksumAndMergeContact(RawContact rawContact, List<Field> protoFiles,
            String checkSumCode, CheckSumVO protoChecksumVo) {
        // Exact duplicate: the new checksum equals one already stored for an earlier contact.
        if (allChecksumVOMap.containsValue(protoChecksumVo)) {
            // 已完全相同
            if (!checksumMergeGroupList.contains(checkSumCode)) {
                checksumMergeGroupList.add(checkSumCode);
            }

            // 取新的带image的做check sum,删除不带image的
            if (protoChecksumVo.photos > 0 && revertAllChecksumVOMap.get(protoChecksumVo) != null
                    && allChecksumVOMap.get(revertAllChecksumVOMap.get(protoChecksumVo)) != null
                    && allChecksumVOMap.get(revertAllChecksumVOMap.get(protoChecksumVo)).photos <= 0) {
                // The new contact has a photo and the stored one has none, so the stored contact
                // is deleted and the new one takes its place in both maps.
                ContactUtil.buildDeleteContactOperations(contactDao, deleteContactQueue,
                        revertAllChecksumVOMap.get(protoChecksumVo));
                
                Integer cid = revertAllChecksumVOMap.get(protoChecksumVo);
                checksumMergedCids.add(cid);
                
                allChecksumVOMap.remove(cid);
                
                allChecksumVOMap.put(protoChecksumVo.cid, protoChecksumVo);
                
                // The key is equal to the existing one, so this only repoints it to the new
                // contact id.
                revertAllChecksumVOMap.put(protoChecksumVo, protoChecksumVo.cid);
            } else {
                // Otherwise the newer contact is the one discarded, including when both have
                // photos.
                ContactUtil.buildDeleteContactOperations(contactDao, deleteContactQueue,
                        rawContact.cid);
                checksumMergedCids.add(rawContact.cid);
            }
        } else {
            addOrMergeContact(protoFiles, protoChecksumVo);
        }
    }

    
    public String[] computeChecksum(RawContact rawContact, List<Field> fields) {
    	// Group rows are replaced by the groups' server ids, so the checksum does not depend on
    	// local group row ids; groups without a server id are left out.
    	List<Long> groupIds = seperateGroupIds(fields);
        String str = buildChecksumString(fields, groupIds, rawContact.starred == 1);

        return ChecksumUtil.computeChecksum(str);
    }

    private String buildChecksumString(List<Field> fields, List<Long> groupIds, boolean starred) {
        // Sorting both lists makes the string independent of row order, so the same data always
        // yields the same checksum.
        Collections.sort(fields);
        Collections.sort(groupIds);
        StringBuilder sb = new StringBuilder();

        for (Field f : fields) {
            String val = f.toString();
            // Group and photo rows, and fields with blank text or empty values, add nothing, so a
            // photo alone does not change the checksum.
            if (Field.MIMETYPE_GROUP.equals(f.mimetype) || Field.MIMETYPE_PHOTO.equals(f.mimetype) || isBlank(val)
                    || JSONUtil.isEmpty(f.value)) {
                continue;
            }

            sb.append(f.mimetype).append(":").append(f.flag).append(":");

            if (f.value != null) {
                sb.append(f.toString());
            }

            sb.append('\n');
        }

        // For example, one phone field, unstarred, in groups 9 and 5 gives
        // "<mimetype>:<flag>:<value>\nstar:false\ncategorys:5 9 ".
        sb.append("star:").append(starred ? "true" : "false").append('\n');
        sb.append("categorys:");
        for (Long id : groupIds) {
            sb.append(id).append(" ");
        }
        return sb.toString();
    }

    private List<Long> seperateGroupIds(List<Field> finalFields) {
        // Works on a copy, so the caller's list keeps its group and photo rows, which
        // buildChecksumString then skips.
        List<Field> fields = new ArrayList<Field>(finalFields);

        List<Long> groupIds = new ArrayList<Long>();
        for (int i = fields.size() - 1; i >= 0; i--) {
            Field field = fields.get(i);
            if (Field.MIMETYPE_GROUP.equals(field.mimetype)) {
                fields.remove(i);
                try {
                    // Group rows hold the local group id as their value; a non-numeric value or a
                    // failed lookup only drops that group.
                    int groupId = Integer.valueOf(field.value.toString());
                    Group g = groupDao.queryGroup(groupId);
                    if (g != null && g.sourceid != null) {
                        groupIds.add(Long.valueOf(g.sourceid));
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else if (Field.MIMETYPE_PHOTO.equals(field.mimetype)) {
                fields.remove(i);
            }
        }
        return groupIds;
    }

    private String unionCheckSumCode(String[] checksum) {
        // Expects at least two checksum parts and joins the first two with "$".
        return checksum[0] + "$" + checksum[1];
    }

    /**
     * 加入check list中，同时比较是否有可合并的数据
     * 
     * @param fields
     * @param protoCheckSumVo
     */
    private void addOrMergeContact(List<Field> fields, CheckSumVO protoCheckSumVo) {
            
            // Copied before computeCoreFieldChecksum strips photo rows from fields, so a merge
            // still carries the source's photo.
            List<Field> protoFields = new ArrayList<Field>(fields);
            
            // Null when the contact has no non-blank phone; such a contact is never merged.
            String[] coreCheckSum = computeCoreFieldChecksum(fields);
    
            // 如果找不到自动合并的key,作为新的联系人,加到map中
            if (coreCheckSum == null) {
            	allChecksumVOMap.put(protoCheckSumVo.cid, protoCheckSumVo);
            	 
            	revertAllChecksumVOMap.put(protoCheckSumVo, protoCheckSumVo.cid);
            } else {
                String coreCheckSumCode = unionCheckSumCode(coreCheckSum);
                Integer targetCId = coreFieldChecksumMap.get(coreCheckSumCode);
                if (targetCId != null) {
                	
                	// Copies the source's missing fields into the first contact with this code and
                	// deletes the source at once.
                	List<Field> newFields = mergeContact(protoFields, targetCId);
                	
                	// null means the target has no fields or the merge failed. The contact then
                	// falls through and becomes the target for this code.
                	if (newFields != null) {
                		
                		// The merged contact keeps the target's id, so its entry is replaced with
                		// a checksum over the merged fields.
                		CheckSumVO checkSumVo = getCheckSumObject(newFields);
                		
                		allChecksumVOMap.put(checkSumVo.cid, checkSumVo);
                		
                		revertAllChecksumVOMap.put(checkSumVo, checkSumVo.cid);
                		
                		if (!checksumLikedMergeGroupList.contains(coreCheckSumCode)) {
                            checksumLikedMergeGroupList.add(coreCheckSumCode);
                        }
                		
                		return;
                	}
                }
                // 作为可自动合并的第一个联系人加入check list
                coreFieldChecksumMap.put(coreCheckSumCode, protoCheckSumVo.cid);
                
                allChecksumVOMap.put(protoCheckSumVo.cid, protoCheckSumVo);
                	
                revertAllChecksumVOMap.put(protoCheckSumVo, protoCheckSumVo.cid);
            }
    }

    /**
     * 根据核心字段计算出来的checksum获取联系人ID
     * 
     * @param coreCheckSumCode
     * @return
     */
    public Integer getCidByCoreChecksumKey(String coreCheckSumCode) {
        return coreFieldChecksumMap.get(coreCheckSumCode);
    }

    /**
     * Same code that addOrMergeContact uses as the key of coreFieldChecksumMap; null when the
     * contact has no phone.
     */
    public String computeCoreChecksum(List<Field> fields) {
        String[] checksum = computeCoreFieldChecksum(fields);
        return checksum == null ? null : unionCheckSumCode(checksum);
    }

    /**
     * 计算核心字段checksum
     * 
     * @param fields
     * @return
     */
    private String[] computeCoreFieldChecksum(List<Field> fields) {
        // Removes photo rows from the caller's list.
        removePhotoField(fields);
        String str = buildCoreFieldChecksumString(fields);
        // Also catches the null returned when there is no phone.
        if (isBlank(str)) {
            return null;
        }

        return ChecksumUtil.computeChecksum(str);
    }

    /**
     * 只取NAME和PHONE字段进行排序和比较
     * 
     * @param fields
     * @return
     */
    private String buildCoreFieldChecksumString(List<Field> fields) {
        List<Field> checkFileds = new ArrayList<Field>(fields);
        // Sorted by mimetype and value only, so two contacts whose phones differ only in type
        // still produce the same string.
        Collections.sort(checkFileds, filedNoFlagComparator);
        boolean hasPhone = false;

        StringBuilder sb = new StringBuilder();

        for (Field f : checkFileds) {
            if (!Field.MIMETYPE_NAME.equals(f.mimetype) && !Field.MIMETYPE_PHONE.equals(f.mimetype)) {
                continue;
            }

            String val = f.toString();
            if (isBlank(val) || JSONUtil.isEmpty(f.value)) {
                continue;
            }

            if (Field.MIMETYPE_PHONE.equals(f.mimetype)) {
                hasPhone = true;
            }

            sb.append(f.mimetype).append(":");

            if (f.value != null) {
                sb.append(f.toString());
            }

            sb.append('\n');
        }

        // A name alone never yields a core key; at least one non-blank phone is required.
        return hasPhone ? sb.toString() : null;
    }

    private void removePhotoField(List<Field> fields) {
        for (int i = fields.size() - 1; i >= 0; i--) {
            Field field = fields.get(i);

            if (Field.MIMETYPE_PHOTO.equals(field.mimetype)) {
                fields.remove(i);
            }
        }
    }

    private Comparator<Field> filedNoFlagComparator = new Comparator<Field>() {
        @Override
        public int compare(Field lhs, Field rhs) {
            // Orders by mimetype, with null treated as empty, then by text; a null right-hand
            // field sorts first.
            int result = 1;
            if (rhs == null) {
                return result;
            }

            String lhsMimetypeFlag = (lhs.mimetype == null) ? "" : lhs.mimetype;
            String rhsMimetypeFlag = (rhs.mimetype == null) ? "" : rhs.mimetype;

            if (!lhsMimetypeFlag.equals(rhsMimetypeFlag)) {
                return lhsMimetypeFlag.compareTo(rhsMimetypeFlag);
            }

            String lhsValue = lhs.toString();
            String rhsValue = rhs.toString();

            result = lhsValue.compareTo(rhsValue);
            return result;
        }
    };

    /**
     * 把源联系人中目标联系人没有的字段合并到目标联系人
     * 
     * @param fromFields
     * @param targetContactId
     * @return
     */
    private List<Field> mergeContact(List<Field> fromFields, int targetContactId) {
        // The source contact id and starred flag come from its first row.
        int srouceContactId = fromFields.get(0).cid;
        int sourceStared = 0;
        
        if (fromFields.get(0) != null) {
            sourceStared = fromFields.get(0).stared;
        }

        // Reads the target's current rows from the database, so fields added by earlier merges in
        // this pass are included.
        Contact targetContact = queryTargetContact(targetContactId);
        List<Field> toFields = targetContact.fields;
        
        if (toFields.size() == 0) {
            return null;
        }

        String targetServerId = null;
        
        if (toFields.get(0) != null) {
            targetServerId = toFields.get(0).sid;
        }

        int targetStared = 0;
        if (toFields.get(0) != null) {
            targetStared = toFields.get(0).stared;
        }

        List<Field> addFields = new ArrayList<>();
        // 只把目标联系人中没有的字段加入到最后返回的字段中，准备处理
        for (Field fromField : fromFields) {
            // Name and nickname are never copied; the target keeps its own.
            if (Field.MIMETYPE_NAME.equalsIgnoreCase(fromField.mimetype)
                    || Field.MIMETYPE_NICKNAME.equalsIgnoreCase(fromField.mimetype)) {
                // NOOP
            } else {
                boolean found = false;

                for (Field toField : toFields) {
                    if (toField.mimetype == null || toField.value == null || fromField.value == null) {
                        continue;
                    }

                    if (toField.mimetype.equals(fromField.mimetype)) {
                        // If the target has any photo, a source photo counts as present and is not
                        // copied.
                        if (Field.MIMETYPE_PHOTO.equals(toField.mimetype)) {
                            found = true;
                            break;
                        }

                        if (Field.MIMETYPE_EVENT.equals(toField.mimetype)) {
                            // Events match only when both the type flag and the text are equal, so
                            // the same date under another type is copied.
                            if (fromField.flag != null && fromField.flag.equals(toField.flag)) {
                                if (toField.toString().equalsIgnoreCase(fromField.toString())) {
                                    found = true;
                                    break;
                                }
                            }
                        } else if (toField.toString().equalsIgnoreCase(fromField.toString())) {
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    // Copied fields are repointed to the target's contact id, server id and
                    // starred flag.
                    fromField.cid = targetContactId;
                    fromField.sid = targetServerId;
                    fromField.stared = targetStared;
                    addFields.add(fromField);
                }
            }
        }

        // 可以合并的情况，会删除源联系人，则需要把源联系人的收藏信息合并到目标联系人中合并中
        boolean updateStarred = false;
        // Because the source will be deleted, its starred state moves to the target, but only when
        // the target is not already starred.
        if (targetContact.starred == 0 && sourceStared == 1) {
            updateStarred = true;
        }

        return mergeContactFields(targetContactId, srouceContactId, addFields, toFields,
                updateStarred);

    }

    /**
     * 查询目标联系人
     */
    private Contact queryTargetContact(int targetContactId) {
        final Contact contact = new Contact();
        contactDao.traverseContact(new RawContactDao.ContactVisitor() {

            @Override
            public boolean onVisit(RawContact rawContact, List<Data> datas, int cur, int total) {
                // Fills a Contact with the rows of the single raw contact whose id is passed
                // below.
                contact.cid = rawContact.cid;
                contact.starred = rawContact.starred;
                contact.sourceid = rawContact.sourceid;
                for (Data data : datas) {
                    Field f = Field.newInstance(data);
                    if (f != null) {
                        contact.fields.add(f);
                    }
                }
                // Returning false stops the traversal after the first contact.
                return false; // only one contact
            }
        }, String.valueOf(targetContactId));

        return contact;
    }

    /**
     * 合并联系人字段
     * 
     * @param targetContactId
     * @param srouceContactId
     * @param addFields
     * @param toFields
     * @param updateStarred
     * @return
     */
    private List<Field> mergeContactFields(int targetContactId, int srouceContactId,
            List<Field> addFields, List<Field> toFields, boolean updateStarred) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        
        // 补充差异的联系人字段
        if (addFields.size() > 0) {
            Contact c = new Contact();
            c.cid = targetContactId;
            c.fields.addAll(addFields);
            // Inserts the missing fields into the target; the returned list also gains them so the
            // merged checksum covers them.
            contactDao.buildCreateFieldsOpertions(ops, c);
            toFields.addAll(addFields);
        }

        // 更新收藏信息
        if (updateStarred) {
            RawContact rc = new RawContact();
            rc.cid = targetContactId;
            rc.starred = 1;
            // Writes the starred column on the target and marks every in-memory field as starred
            // too.
            ops.add(contactDao.newUpdateOpertion(rc, "starred"));
            for (Field field : toFields) {
                field.stared = 1;
            }
        }
        LogUtil.devDebug("deleteContact",
                "checksum like merge contactid:" + srouceContactId);
        
        // 删除源联系人
        ContactUtil.buildDeleteContactOperations(contactDao, ops, srouceContactId);
        
        // 执行合并
        if (digestDBBatchOperation(ops) == null) {
            return null;
        }
        checksumMergedCids.add(srouceContactId);
        return toFields;
    }

    /**
     * 获取联系人checksum对象
     * @param fields
     * @return
     */
    private CheckSumVO getCheckSumObject(List<Field> fields) {
        // Contact values are read from the first row before computeChecksum re-sorts the list.
        RawContact rawContact = ContactUtil.buildRawContact(fields.get(0));
        
        int photos = 0;

        for (Field field : fields) {
            if (Field.MIMETYPE_PHOTO.equals(field.mimetype)) {
                // Photo presence is recorded as 0 or 1 rather than as a count.
                photos = 1;
                break;
            }
        }

        String[] checksum = computeChecksum(rawContact, fields);
        return CheckSumVO.build(rawContact, checksum, photos);
    }
    
    private ContentProviderResult[] digestDBBatchOperation(List<ContentProviderOperation> ops) {
        // Throws before applying anything if the task was cancelled, leaving the operations
        // unapplied.
        validateCancel();
        if (ops != null && ops.size() > 0) {
            try {
                // Requires an ArrayList, and every caller in this class passes one. The list is
                // cleared whether or not the batch succeeds, and a failure is only logged and
                // returns null.
                ContentProviderResult[] results = context.getContentResolver().applyBatch(
                        ContactsContract.AUTHORITY, (ArrayList<ContentProviderOperation>) ops);
                ops.clear();
                return results;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                ops.clear();
            }
        }
        return null;
    }

    /**
     * Lets callers stop a pass by throwing CancellationException once the parent task is
     * cancelled.
     */
    public void validateCancel() {
        if ((parentTask != null && parentTask.isCancelled())) {
            throw new CancellationException();
        }
    }

    protected void batchCommit(List<ContentProviderOperation> ops) {
        int opsLength = ops.size();
        if (opsLength > 0) {
            // For 250 operations, times is 2 and mod is 50, giving batches [0,100), [100,200) and
            // [200,250). Exactly 100 operations go in one batch below.
            if (opsLength > DB_COMMIT_SIZE) {
                int mod = opsLength % DB_COMMIT_SIZE;
                int i = 0;
                int times = opsLength / DB_COMMIT_SIZE;
                while (i < times) {
                    // Each batch is a copy, so clearing it does not touch ops; only the
                    // single-batch path clears ops itself.
                    ArrayList<ContentProviderOperation> sub = new ArrayList<>(ops.subList(i
                            * DB_COMMIT_SIZE, (i + 1) * DB_COMMIT_SIZE));
                    digestDBBatchOperation(sub);
                    i++;
                }

                if (mod > 0) {
                    digestDBBatchOperation(new ArrayList<>(ops.subList(i * DB_COMMIT_SIZE,
                            opsLength)));
                }
            } else {
                digestDBBatchOperation(ops);
            }
        }
    }

 
    public void setStepProgressListener(StepProgressListener stepProgressListener) {
        this.stepProgressListener = stepProgressListener;
    }

    /**
     * True for null, empty, or only whitespace characters as defined by Character.isWhitespace.
     */
    public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }

        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects one contact's rows into the shared fields and photos lists and hands them to
     * buildOneContactChecksumRequest when the contact id changes.
     */
    private class ContactDataVisitor implements RawContactDao.DataVisitor {

        private List<Field> fields;
        private List<Field> photos;

        private ContactDataVisitor(List<Field> fields, List<Field> photos) {
            this.fields = fields;
            this.photos = photos;
        }

        @Override
        public boolean onVisit(Data data, int cur, int total) {
            // A cancel here propagates out through the DAO traversal and prepareChecksumRequest.
            if (parentTask != null && parentTask.isCancelled()) {
                throw new CancellationException();
            }

            com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Field field = com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Field
                    .newInstance(data);

            boolean keepVisiting = true;
            if (field == null) {
                // Rows that Field cannot represent are logged and skipped but do not stop the
                // traversal.
                Log.d("TaskContactAdapter", "Unknown client field:" + data);

            } else {
                Field last = fields.size() == 0 ? null : fields.get(fields.size() - 1);
                if (last != null && field.cid != last.cid) {
                    // A new contact id means the previous contact is complete; its lists are
                    // built, then reset to hold only this row.
                    buildOneContactChecksumRequest(fields, photos);
                    fields.clear();
                    fields.add(field);
                    photos.clear();
                    if (Field.MIMETYPE_PHOTO.equals(field.mimetype)) {
                        photos.add(field);
                    }
                } else {
                    if (Field.MIMETYPE_PHOTO.equals(field.mimetype)) {
                        photos.add(field);
                    }

                    fields.add(field);
                }

                // 回调进度
                if (stepProgressListener != null) {
                    // cur is passed as a 1-based count for progress.
                    stepProgressListener.onStepProgress(cur + 1, total, null);
                }

                // 取消任务
                keepVisiting = parentTask == null ? true : !parentTask.isCancelled();
            }

            return keepVisiting;
        }
    }

}
