/*
 * Builds the ChecksumRequest that summarises local SMS by month and phone. The messages are
 * selected by the conversation list and by backup or restore mode, so setSmsConversation and
 * setRestore must be called before buildChecksumRequest. In backup mode, each message's uid is
 * checked against the uid-to-lock map of already backed-up messages. Messages whose lock state is
 * unchanged are left out and their ids are kept in excludeIds. Messages whose lock state changed
 * have their stored state queued for deletion. An SMS whose uid equals the previously added one is
 * treated as a duplicate and deleted on a background thread. Finally the request gets its type and
 * phone list.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.ChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.backup.IncrementalBackupManage;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.SmsDaoV2;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.Sms;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.SmsConversation;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsVisitor;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @see ChecksumRequest 构建ChecksumRequest
 * 规则：
 * 1. 备份时：用Sms+已备份短信状态
 * 2. 恢复时：直接用Sms
 *
 */
public class SmsConverChecksumBuilder implements ChecksumBuilder {
    private Context context = ContextUtil.getContext();
    private SmsDaoV2 smsDao;
    //是否进行了恢复
    private boolean isRestore;
    private List<SmsConversation> smsConversation;
    /**
     * Ids of backed-up messages whose lock state has not changed; this class only appends to it,
     * so repeated builds on one instance keep the earlier ids.
     */
    private List<Integer> excludeIds;
    //短信uid + 加锁状态
    private Map<String,Integer> cacheSmsKey2Locks;
    
    public SmsConverChecksumBuilder(SmsDaoV2 smsDao) {
        assert context != null;
        this.smsDao = smsDao;
        cacheSmsKey2Locks = new HashMap<String, Integer>();
        excludeIds = new ArrayList<Integer>();
    }

    public void setSmsConversation(List<SmsConversation> smsConversation) {
        this.smsConversation = smsConversation;
    }
    
    public void setRestore(boolean isRestore) {
        this.isRestore = isRestore;
    }

    public boolean isRestore() {
        return isRestore;
    }

    public List<Integer> getExcludeIds() {
        return excludeIds;
    }

    @Override
    public ChecksumRequest buildChecksumRequest(final StepProgressListener progressL) {
        ChecksumRequest checksum = newChecksumRequest();
        HashMap<String, Integer> smsUids = new HashMap<String, Integer>();
        //备份时，取出已备份短信的uid和加锁状态
        if (!isRestore) {
            IncrementalBackupManage incrementalBackupManage = IncrementalBackupManage.getInstance();
            incrementalBackupManage.checkIncremental();
            smsUids = incrementalBackupManage.getBackedUpSmsUids();
        }
        batchQuerySms2Request(checksum, progressL, smsUids);
        return checksum;
    }

    private ChecksumRequest newChecksumRequest() {
        String deviceId = LsfWrapper.getDeviceId();
        // The request always carries pid "-1".
        String pid = "-1";
        return new ChecksumRequest(deviceId, pid);
    }

    private void batchQuerySms2Request(final ChecksumRequest requestBody, final StepProgressListener progressL,
            final HashMap<String, Integer> backedUpSmsUids) {
        String where = buildWhereByBackupOrRestore();
        // Counted with the same where clause as the traversal, so it serves as the progress
        // denominator.
        final int allTotal = smsDao.getSmsSize(where, null);
        final List<Integer> delList = new ArrayList<Integer>();
        final List<String> delSmsStateList = new ArrayList<String>();
        final Set<String> phoneSet = new HashSet<String>();
        
        SmsVisitor visitor = new SmsVisitor() {
            // Updated only when a message is added, so excluded messages never become the
            // comparison point for duplicates.
            String lastSmsUid = "";
            @Override
            public boolean onVisit(Sms sms, int current, int total,
                    int offset) {
                boolean result = true;
                String curSmsUid = SmsUtil.getSmsUid(sms);
                // Only a uid equal to the last added one counts as a duplicate, so duplicates are
                // caught only when the ordering given to traverseSms puts them next to each other.
                if (curSmsUid.equals(lastSmsUid)) {
                    //标记重复短信待删除
                    delList.add(sms.getId());
                } else {
                    Integer saveLocked = backedUpSmsUids.get(curSmsUid);
                    if (saveLocked != null) {
                        //已备份且加锁状态未变的短信不再上传
                        if (saveLocked.intValue() == sms.getLocked()) {
                            excludeIds.add(sms.getId());
                            return result;
                        }
                        delSmsStateList.add(curSmsUid);
                    }
                    requestBody.addSms2Request(sms);
                    lastSmsUid = curSmsUid;
                    phoneSet.add(sms.getAddress());
                    putCacheSmsKey(sms, curSmsUid);
                    // The listener's return value becomes the visitor's return value handed back
                    // to traverseSms; the position is current plus offset out of allTotal.
                    result = progressL.onStepProgress(current + offset, allTotal, null);
                }
                return result;
            }
            
            private void putCacheSmsKey(Sms sms, String curSmsUid) {
                cacheSmsKey2Locks.put(curSmsUid, sms.getLocked());
            }
        };
        
        // Runs synchronously; the two deletion lists are only acted on after the traversal
        // finishes.
        smsDao.traverseSms(visitor, where, null, " date DESC,body " , -1, 0);
        if (delList != null && ! delList.isEmpty()) {
            // Deletion runs on a new thread, so buildChecksumRequest returns without waiting for
            // it.
            deleteList2Asyn(delList);
        }
        if (!delSmsStateList.isEmpty()) {
            deleteSmsStateList2Asyn(delSmsStateList);
        }
        buildPhoneList(requestBody, phoneSet);
    }
    
    private void deleteList2Asyn(final List<Integer> delList) {
        if (delList == null || delList.isEmpty()) {
            return;
        }
        
        Thread delThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int deleteCount = smsDao.asycDeleteSms(delList);
                Log.d("SmsDaoImpl", "应该删除：" + delList.size() + ",-----实际删除重复短信个数：" + deleteCount);
            }
        });
        delThread.start();
    }

    private void deleteSmsStateList2Asyn(final List<String> delSmsStateList) {
        if (delSmsStateList == null || delSmsStateList.isEmpty()) {
            return;
        }
        
        Thread delThread = new Thread(new Runnable() {
            @Override
            public void run() {
                IncrementalBackupManage.getInstance().asyncDeleteSmsState(delSmsStateList);
            }
        });
        delThread.start();
    }

    private String buildWhereByBackupOrRestore(){
        String conversWhere = null;
        if (isRestore) {
            // Restore selects by conversation addresses, while backup selects by conversations
            // through SmsUtil.buildSmsConversWhere.
            conversWhere = SmsUtil.buildSmsAddressWhere(smsConversation);
        } else {
            conversWhere = SmsUtil.buildSmsConversWhere(smsConversation);
        }
        return conversWhere;
    }
    
    
    private void buildPhoneList(ChecksumRequest requestBody, Set<String> phoneSet) {
        if (isRestore) {
            buildRestorePhoneList(requestBody);
        } else {
            buildBackupPhoneList(requestBody, phoneSet);
        }
    }

    private void buildBackupPhoneList(ChecksumRequest requestBody, Set<String> phoneSet) {
        // "all" is sent only when nothing was added and nothing was excluded; otherwise the raw
        // sms addresses of added messages are listed under "phone".
        if (phoneSet.size() == 0 && excludeIds.size() == 0) {//如果需要备份的联系人为空且没有排除的短信id时
            requestBody.addType("all");
        } else {
            requestBody.addType("phone");
            for (String phoneNum : phoneSet) {
                requestBody.addPhoneList(phoneNum);
            }
        }
    }

    private void buildRestorePhoneList(ChecksumRequest requestBody) {
        // Restore lists the addresses of the chosen conversations as stored, without formatting; a
        // null list requests "all".
        if (smsConversation != null) {
            requestBody.addType("phone");
            for (int i = 0; i < smsConversation.size(); i++) {
                SmsConversation conversation = smsConversation.get(i);
                requestBody.addPhoneList(conversation.getAddress());
            }
        }else {
            //如果恢复的联系人为空时,默认恢复全部的数据
            requestBody.addType("all");
        }
    }
    public Map<String,Integer> getCacheSmsKey2Locks() {
        return cacheSmsKey2Locks;
    }
    
    public void setCacheSmsKey2Locks(Map<String,Integer> cacheSmsKey2Locks) {
        this.cacheSmsKey2Locks = cacheSmsKey2Locks;
     }
}
