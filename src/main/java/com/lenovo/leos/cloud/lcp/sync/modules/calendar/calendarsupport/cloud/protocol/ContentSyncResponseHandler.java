/*
 * Applies one calendar-support sync response to local reminder and birthday data, then moves
 * birthday photos between the device and the cloud. handleSyncResponse runs a fixed order of
 * steps. It merges the response's photo-upload list, queues photo retries from stored metadata,
 * records cid-to-sid links for items just backed up, applies cloud adds, updates and deletes,
 * transfers photos on Wi-Fi only, and finally posts deletions for duplicate cloud items. The steps
 * share two photo queues, a pending duplicate-delete request and a result counter, so later steps
 * consume what earlier steps filled. Progress is reported at 25, 50, 75 and 100.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.ByteInputStreamBody;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.autosync.util.Networks;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.CalendarSupportTaskCache;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.CalendarSupportUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.task.AbsCalendarSupportSyncTask;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.task.ContentTaskResult;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.BirthDayDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.BirthDayDaoImp;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.LeReminderDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.LeReminderDaoImp;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.SyncMetadataDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.SyncMetadataDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.privatedata.CalendarSupportDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.BirthDay;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.LeReminder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.SyncMetadata;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.HttpProvider;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-run state: the two photo maps, the duplicate-delete request and taskResult start empty
 * in the constructor and only grow during handleSyncResponse.
 */
public class ContentSyncResponseHandler implements BaseSyncResponseHandler {

    private static final String TAG = "LcpCalendarTask";
    /**
     * Used for cancellation checks and for the JSON post in reDeleteCloudDupData; httpProvider
     * below is the same object seen through the HttpProvider type.
     */
    private AbsCalendarSupportSyncTask superTask;
    private HttpProvider httpProvider;
    
    /**
     * Read once at construction; every cid/sid mapping and metadata flag written by this handler
     * is keyed by this user.
     */
    private String currentUser;
    private LeReminderDao leReminderDao;
    private BirthDayDao birthDayDao;
    private ContentTaskResult taskResult;
    /**
     * Collects "d" entries for cloud sids whose content already exists locally under another sid;
     * processOpAdd fills it and reDeleteCloudDupData sends it once.
     */
    private ContentSyncRequest delCloudDupRequest;
    
    /**
     * Photos are posted in multipart pages of this size, e.g. 7 queued photos go out as one page
     * of 5 and then one page of 2.
     */
    private static final int PHOTO_PAGE_NUMBER = 5; //photo contents uploaded in a page
    /**
     * Birthdays whose photo must be uploaded, keyed by local cid because the server sid may not be
     * known yet when they are queued.
     */
    private Map<Long,BirthDay> cid2UploadPhoto = new HashMap<Long, BirthDay>();
    /**
     * Birthdays whose photo must be downloaded, keyed by server sid so the querybirthphoto reply
     * can be matched back to them.
     */
    private Map<Long,BirthDay> sid2DownloadPhoto = new HashMap<Long, BirthDay>();
    
    
    /**
     * The task serves both as the cancellation source and as the HTTP provider, so it must
     * implement HttpProvider.
     */
    public ContentSyncResponseHandler(AbsCalendarSupportSyncTask superTask){
        this.superTask = superTask;
        this.httpProvider = superTask;
        this.currentUser = LsfWrapper.getUserName();
        this.leReminderDao = new LeReminderDaoImp();
        this.birthDayDao = new BirthDayDaoImp();
        this.taskResult = new ContentTaskResult();
        this.delCloudDupRequest = new ContentSyncRequest(currentUser);
    }
    
    /**
     * Network type is read once, so the same Wi-Fi answer gates retry building and both photo
     * transfers even if the connection changes mid-run.
     */
    @Override
    public ContentTaskResult handleSyncResponse(BaseCalendarSupportProtocol response,
            final StepProgressListener stepProgressListener) {
        ContentSyncResponse contentSyncResponse = (ContentSyncResponse) response;
        Map<Long,BirthDay> uploadBirthPhotoMap = contentSyncResponse.getUploadBirthPhotoList();
        // Merged before tranverseSidCid runs, because that step flags only the birthdays already
        // present in cid2UploadPhoto as starting an upload.
        if(uploadBirthPhotoMap.size() > 0){
            cid2UploadPhoto.putAll(uploadBirthPhotoMap);
        }
        
        boolean isWifi = Networks.isWIFI(ContextUtil.getContext());
        // Runs before the data passes so retried photos join the same queues as new ones and are
        // sent in the same pages.
        buildRetryPhotoTask(isWifi);
        
        // 处理备份数据的cid与sid映射关系
        tranverseSidCid(stepProgressListener, contentSyncResponse);

        // 处理云端恢复数据
        tranverseData(stepProgressListener, contentSyncResponse);
        
        // Without Wi-Fi no photo moves in this run.
        if(isWifi){
            // 上传生日头像
            uploadBirthPhoto(stepProgressListener, contentSyncResponse);
            
            // 下载生日头像
            downloadBirthPhoto(stepProgressListener);
        }

        // 删除云端冗余数据
        reDeleteCloudDupData();
        // Runs last because processOpAdd, called during tranverseData, is what fills
        // delCloudDupRequest.
        return taskResult;
    }

    /**
     * For each item the server confirms as backed up, stores the cid-to-sid link along with the
     * local row's content CRC and counts it as an add.
     */
    private void tranverseSidCid(final StepProgressListener stepProgressListener,
            ContentSyncResponse contentSyncResponse) {
        LogUtil.d(TAG, "开始处理备份数据的sid、cid关系");
        contentSyncResponse.tranversMap(new ContentSyncResponse.ContentBackupVisitor() {

            @Override
            public boolean onVisit(String type, Long cid, Long sid) {
                
                if (type.equals("reminder")) {
                    // If the local row is gone by now, no link is stored and nothing is counted.
                    LeReminder newUploadReminder = leReminderDao.queryLeReminderById(cid);
                    if (newUploadReminder != null) {
                        String contentCrc = newUploadReminder.getContentCrcValue();
                        CalendarSupportDBHelper.setLeReminderCID2SID(currentUser, cid, sid, contentCrc);
                        Log.d(TAG, "提醒数据[cid=" + cid + ", sid=" + sid + "]备份成功，关系已添加");
                        taskResult.opLeReminderAdd++;
                    }
                } else if (type.equals("birthday")) {
                    BirthDay newUploadBirthday = birthDayDao.queryBirthDayById(cid);
                    if (newUploadBirthday != null) {
                        String contentCrc = newUploadBirthday.getContentCrcValue();
                        CalendarSupportDBHelper.setBirthdayCID2SID(currentUser, cid, sid, contentCrc);
                        
                        // Only birthdays queued for photo upload are marked as beginning an
                        // upload; the others just get their link.
                        BirthDay hasPhotoObj = cid2UploadPhoto.get(cid);
                        if(hasPhotoObj != null){
                            CalendarSupportUtils.setBeginUploadFlag(currentUser, hasPhotoObj);
                        }
                        
                        Log.d(TAG, "生日数据[cid=" + cid + ", sid=" + sid + "]备份成功，关系已添加");
                        taskResult.opBirthdayAdd++;
                    }
                }

                // Returning false stops the traversal once the task is cancelled.
                return !superTask.isCancelled();
            }

        });
        
        // Reported even when the traversal stopped early on cancellation.
        setpProgress(stepProgressListener, 25);
    }

    private void tranverseData(final StepProgressListener stepProgressListener,
            ContentSyncResponse contentSyncResponse) {
        LogUtil.d(TAG, "开始处理云端恢复数据");
        // Each cloud item is routed by whether sync metadata exists for its sid: none means add, a
        // stored row with a cid means delete or update.
        contentSyncResponse.tranverseData(new ContentSyncResponse.ContentRestoreVisitor() {

            @Override
            public boolean onVisit(String type, String op, Object content, Long sid, String time) {
                try {
                    SyncMetadata metadata = CalendarSupportDBHelper.getSyncMetadataBySid(currentUser, sid);
                    // Whatever the op is, an unknown sid goes to processOpAdd, which ignores items
                    // with null content.
                    if (metadata == null) {
                        LogUtil.d(TAG, "本地没有[sid=" + sid + ", type=" + type + ", op=" + op + ", modifyTime=" + time
                                + "]的数据，准备新增");
                        processOpAdd(type, content, sid, time);
                    } else {
                        // Metadata with id 0 or less is treated as having just been backed up in
                        // this run and is skipped.
                        if(metadata.getId() > 0) {
                            Long cid = metadata.getCid();
                            // Metadata without a cid has nothing local to change, so the item is
                            // dropped.
                            if (cid != null) {
                                if (op.equals("d")) {
                                    // For deletes the stored metadata type code decides the kind:
                                    // 1 reminder, 2 birthday, 3 schedule. processOpDelete has no
                                    // schedule branch, so code 3 deletes nothing.
                                    if(metadata.getType()==1){
                                        type = "reminder";
                                    } else if(metadata.getType()==2){
                                        type = "birthday";
                                    } else if(metadata.getType()==3){
                                        type = "schedule";
                                    }
                                    LogUtil.d(TAG, "准备删除本地数据[sid=" + sid + ", type=" + type + ", op=" + op + ", modifyTime="
                                            + time + "]");
                                    processOpDelete(type, cid);
                                } else {
                                    LogUtil.d(TAG, "本地存在[sid=" + sid + ", type=" + type + ", op=" + op + ", modifyTime="
                                            + time + "]的数据，准备更新");
                                    processOpUpdate(type, content, time, cid, sid);
                                }
                            }
                        } else {
                            LogUtil.d(TAG, "数据[sid=" + sid + ", type=" + type + ", op=" + op + ", modifyTime="
                                    + time + "]刚刚已经备份过，不再处理");
                        }

                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                return !superTask.isCancelled();
            }

        });
        
        setpProgress(stepProgressListener, 50);
    }
    
    /**
     * Inserts a cloud item locally unless an item with the same main-field checksum already
     * exists. In that case the existing row only takes the server time, and the incoming sid may
     * be queued for deletion in the cloud.
     */
    private void processOpAdd(String type, Object content, Long sid, String time) {
        if (content != null) {
            
            long modifyTime;
            try {
                // A timestamp that does not parse as a long drops the whole item before anything
                // is written.
                modifyTime = Long.parseLong(time);
            } catch(Exception e){
                LogUtil.e("服务器传回错误的时间戳:" + time);
                return;
            }
            
            if (type.equals("reminder")) {
                LeReminder leReminder = (LeReminder) content;
                leReminder.setLastModifyTime(modifyTime);
                
                String curChecksum = leReminder.getMainFieldChecksum();
                // An empty checksum never matches, so such items are always inserted. The lookup
                // uses the task-wide checksum cache rather than querying the database.
                if(!TextUtils.isEmpty(curChecksum) && CalendarSupportTaskCache.Crc2LeReminderCid.containsKey(curChecksum)){
                    // 本地已经有一个相同checksum的提醒存在，不重复添加，可能只是sid不同。
                    // 若云端sid与本地记录的不同，则发起删除动作
                    LogUtil.d(TAG, "发现在本地已有checksum=" + curChecksum + "的提醒，不再重复添加，考虑删除云端冗余");
                    Long cid = CalendarSupportTaskCache.Crc2LeReminderCid.get(curChecksum);
                    // The cached cid may no longer have a row; then nothing is updated and no
                    // cloud delete is queued.
                    leReminder = leReminderDao.queryLeReminderById(cid);
                    if(leReminder != null){
                        leReminder.setLastModifyTime(modifyTime);
                        leReminderDao.updateLeReminder(leReminder);
                        
                        // 删除云端的sid
                        Long existSid = CalendarSupportDBHelper.getLeReminderSID(currentUser, cid);
                        // Example: local cid 7 is linked to sid 100 and the cloud also sends the
                        // same content as sid 200, so "d" for 200 is queued. If the cid has no sid
                        // yet, nothing is queued.
                        if (existSid != null && existSid.longValue() != sid.longValue()) {
                            try {
                                delCloudDupRequest.addBackupData(type, "d", sid, null, null);
                            } catch (JSONException e) {
                                Log.d(TAG, "构建删除云端冗余数据json出错", e);
                            }
                        }
                    }
                }else{
                    // A cid of 0 or less means the insert failed, so no link is stored and nothing
                    // is counted.
                    Long cid = leReminderDao.insertLeReminder(leReminder);
                    if (cid > 0) {
                        String contentCrc = leReminder.getContentCrcValue();
                        CalendarSupportDBHelper.setLeReminderCID2SID(currentUser, cid, sid, contentCrc);
                        taskResult.opLeReminderAdd++;
                    }
                }
            } else if (type.equals("birthday")) {
                BirthDay birthDay = (BirthDay) content;
                // Both times are set to the server time, so a freshly restored birthday does not
                // look locally modified.
                birthDay.setNetLastModifyTime(modifyTime);
                birthDay.setLocalLastModifyTime(modifyTime);
                
                String curChecksum = birthDay.getMainFieldChecksum();
                if(!TextUtils.isEmpty(curChecksum) && CalendarSupportTaskCache.Crc2BirthDayCid.containsKey(curChecksum)){
                    LogUtil.d(TAG, "发现在本地已有checksum=" + curChecksum + "的生日，不再重复添加，考虑删除云端冗余");
                    Long cid = CalendarSupportTaskCache.Crc2BirthDayCid.get(curChecksum);
                    birthDay = birthDayDao.queryBirthDayById(cid);
                    if(birthDay != null){
                        birthDay.setNetLastModifyTime(modifyTime);
                        birthDay.setLocalLastModifyTime(modifyTime);
                        birthDayDao.updateBirthDay(birthDay);
                        
                        // 删除云端的sid
                        Long existSid = CalendarSupportDBHelper.getBirthdaySID(currentUser, cid);
                        if (existSid != null && existSid.longValue() != sid.longValue()) {
                            try {
                                delCloudDupRequest.addBackupData(type, "d", sid, null, null);
                            } catch (JSONException e) {
                                Log.d(TAG, "构建删除云端冗余数据json出错", e);
                            }
                        }
                    }
                }else{
                    Long cid = birthDayDao.insertBirthDay(birthDay);
                    if (cid > 0) {
                        // The new cid is put on the object because this same object goes to the
                        // metadata helpers and into sid2DownloadPhoto.
                        birthDay.setId(cid);
                        String contentCrc = birthDay.getContentCrcValue();
                        CalendarSupportDBHelper.setBirthdayCID2SID(currentUser, cid, sid, contentCrc);
                        taskResult.opBirthdayAdd++;
                        // A restored birthday with a photo URI has no local file yet, so it is
                        // queued for download by its sid.
                        if(!TextUtils.isEmpty(birthDay.getPhotoUri())){
                            // 需要下载生日头像
                            sid2DownloadPhoto.put(sid, birthDay);
                            CalendarSupportUtils.setBeginDownloadFlag(currentUser, birthDay);
                        }
                    }
                }
            }
        }
    }

    /**
     * Overwrites the local row for cid with the cloud content and refreshes the stored link and
     * CRC. Long.valueOf throws on a bad timestamp; tranverseData catches this and skips the item.
     */
    private void processOpUpdate(String type, Object content, String time, Long cid, Long sid) throws Exception {
        if (content != null) {
            if (type.equals("reminder")) {
                LeReminder leReminder = (LeReminder) content;
                leReminder.setId(cid);
                leReminder.setLastModifyTime(Long.valueOf(time));
                leReminderDao.updateLeReminder(leReminder);
                
                String contentCrc = leReminder.getContentCrcValue();
                CalendarSupportDBHelper.setLeReminderCID2SID(currentUser, cid, sid, contentCrc);
                taskResult.opLeReminderUpdate++;

            } else if (type.equals("birthday")) {
                BirthDay birthDay = (BirthDay) content;
                birthDay.setId(cid);
                birthDay.setNetLastModifyTime(Long.valueOf(time));
                
                // Must run before updateBirthDay, because it compares the new photo name against
                // the row still stored; after the update the two would always match.
                if(isDownloadPhoto(birthDay)){
                    LogUtil.d(TAG, "生日数据[sid=" + sid +", cid=" + cid +", type=" + type + "]需要下载更新头像");
                    sid2DownloadPhoto.put(sid, birthDay);
                    CalendarSupportUtils.setBeginDownloadFlag(currentUser, birthDay);
                }
                
                birthDayDao.updateBirthDay(birthDay);
                
                String contentCrc = birthDay.getContentCrcValue();
                CalendarSupportDBHelper.setBirthdayCID2SID(currentUser, cid, sid, contentCrc);
                taskResult.opBirthdayUpdate++;
            }
        }
    }

    /**
     * Removes the local row and its sid link. For birthdays the photo file is deleted first,
     * because its location is read from the row being deleted.
     */
    private void processOpDelete(String type, Long cid) {
        if (type.equals("reminder")) {
            leReminderDao.deleteLeReminderById(cid);
            CalendarSupportDBHelper.delLeReminderSID(currentUser, cid);
            taskResult.opLeReminderDelete++;
        } else if (type.equals("birthday")) {
            BirthDay birthDay = birthDayDao.queryBirthDayById(cid);
            if(birthDay != null && !TextUtils.isEmpty(birthDay.getPhotoUri())){
                // The location from getBirthPhotoFile2 is tried first; getBirthPhotoFile is only
                // checked when that file is missing.
                File photoFile = CalendarSupportUtils.getBirthPhotoFile2(birthDay.getPhotoUri());
                if(photoFile != null && photoFile.exists()){
                    photoFile.delete();
                } else {
                    File photoFile1 = CalendarSupportUtils.getBirthPhotoFile(birthDay.getPhotoUri());
                    if(photoFile1 != null && photoFile1.exists()){
                        photoFile1.delete();
                    }
                }
            }
            
            birthDayDao.deleteBirthDayById(cid);
            CalendarSupportDBHelper.delBirthdaySID(currentUser, cid);
            taskResult.opBirthdayDelete++;
        }

    }
    
    /**
     * 删除云端的冗余sid
     */
    private void reDeleteCloudDupData(){
        // The request is posted to v3/syncmodify only when at least one duplicate was queued. The
        // reply is parsed just for logging, and a failure is logged, not retried.
        if(!delCloudDupRequest.isEmpty()){
            try {
                BizURIRoller uriRoller = CalendarSupportUtils.buildURIRoller("v3/syncmodify");
                String json = superTask.post(uriRoller, delCloudDupRequest.toBytes(), false);
                ContentSyncResponse syncResponse = new ContentSyncResponse(json);
                Log.d(TAG, "删除云端冗余数据结果：" + syncResponse);
            } catch (Exception e) {
                Log.d(TAG, "删除云端冗余数据出错", e);
            }
        }
    }
    
    /**
     * Requeues birthday photos from earlier runs whose two extra metadata columns disagree; it
     * does nothing when those columns are absent or off Wi-Fi. Example: ex1 "p.jpg", ex2 "" and
     * photo URI "p.jpg" means the upload matches and the download does not, so the item is queued
     * for download by sid.
     */
    private void buildRetryPhotoTask(boolean isWifi){
        if(!SyncMetadata.HasExColumn || !isWifi){
            return;
        }
        
        SyncMetadataDao dao = new SyncMetadataDaoImpl();
        List<SyncMetadata> metas = dao.queryByUserName(currentUser);
        if(metas != null) {
            for(SyncMetadata metadata : metas){
                // 类型2为生日
                if (metadata.getType() == 2){
                    String uploadEx = CalendarSupportUtils.replaceNullStr(metadata.getEx1());
                    String downloadEx = CalendarSupportUtils.replaceNullStr(metadata.getEx2());
                    if(!uploadEx.equals(downloadEx)){
                        BirthDay curItem = birthDayDao.queryBirthDayById(metadata.getCid());
                        // Rows missing locally, or with an isDeleted value above zero, are left
                        // alone.
                        if(curItem != null && curItem.getIsDeleted()<=0){
                            String photoUri = curItem.getPhotoUri();
                            // A birthday that no longer has a photo gets both columns cleared, so
                            // they match and this retry stops on later runs.
                            if(TextUtils.isEmpty(photoUri)){
                                metadata.setEx1("");
                                metadata.setEx2("");
                                CalendarSupportDBHelper.setToUpdateList(metadata);
                                continue;
                            }
                            if(!uploadEx.equals(photoUri)){
                                cid2UploadPhoto.put(metadata.getCid(), curItem);
                            }else if(!downloadEx.equals(photoUri)){
                                sid2DownloadPhoto.put(metadata.getSid(), curItem);
                            }
                        }
                    }
                }
            }
        }
        return;
    }
    
    /**
     * Catches NoClassDefFoundError as well, so a runtime without the multipart classes only logs.
     * Progress 75 is reported only when something was queued.
     */
    public void uploadBirthPhoto(StepProgressListener stepProgressListener,
            ContentSyncResponse contentSyncResponse) {
        if(cid2UploadPhoto.isEmpty()){
            return;
        }
        
        try {
            uploadMultipartEntity();
        } catch (Exception e) {
            Log.d(TAG, "备份生日头像失败!", e);
        } catch (NoClassDefFoundError e){
            Log.d(TAG, "没有找到MultipartEntity", e);
        }
        
        setpProgress(stepProgressListener, 75);
    }

    /**
     * Walks cid2UploadPhoto and adds each photo that has a sid and a non-empty file as a part.
     * Every PHOTO_PAGE_NUMBER parts it posts the page and starts a new entity, then posts any
     * remainder at the end.
     */
    private void uploadMultipartEntity() throws IOException, JSONException, BusinessException{
        BizURIRoller uriRoller = CalendarSupportUtils.buildURIRoller("v3/backbirthphoto");
        
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        
        int photoCount = 0;
        // key是sid, value是birthDay
        Map<Long, BirthDay> currentUploadMap = new HashMap<Long, BirthDay>();
        List<InputStream> openStreams = new ArrayList<InputStream>();
        
        try {
            Set<Long> uploadItems = cid2UploadPhoto.keySet();
            for(Long cid : uploadItems){
                BirthDay entry = cid2UploadPhoto.get(cid);
                // The sid is looked up by the entry's id; birthdays with no sid yet are skipped
                // this run.
                Long sid = CalendarSupportDBHelper.getBirthdaySID(currentUser, entry.getId());
                if(sid != null){
                    
                    String photoUri = entry.getPhotoUri();
                    File photoFile = CalendarSupportUtils.getBirthPhotoFile2(photoUri);
                    // Each of the two file locations is accepted only if it exists and is
                    // non-empty. When neither is usable, the photo reference is removed from the
                    // birthday.
                    if(photoFile == null || !photoFile.exists() || photoFile.length() <=0){
                        photoFile = CalendarSupportUtils.getBirthPhotoFile(photoUri);
                        if(photoFile == null || !photoFile.exists() || photoFile.length() <= 0){
                            deleteNoFilePhotoUri(entry);
                            continue;
                        }
                    }
                    
                    // Keyed by sid so uploadPartPhotos can drop the sids the server reports as
                    // failed.
                    currentUploadMap.put(sid, entry);
                    
                    // Streams stay open until their page has been posted, since the entity reads
                    // them during the post.
                    FileInputStream photoInputStream = new FileInputStream(photoFile);
                    openStreams.add(photoInputStream);
                    
                    // Part name and file name are "sid|netLastModifyTime", e.g. "42|1500".
                    String itemName = sid + "|" + entry.getNetLastModifyTime();
                    InputStreamBody inputPart = new ByteInputStreamBody(photoInputStream, itemName);
                    entity.addPart(itemName, inputPart);
                    
                    // Example: the 5th and 10th photos each trigger a post; with 12 photos the
                    // last 2 are sent by the check after the loop.
                    if (++photoCount != 0 && photoCount % PHOTO_PAGE_NUMBER == 0) {
                        uploadPartPhotos(uriRoller, entity, currentUploadMap);
                        currentUploadMap.clear();
                        closeStreams(openStreams);
                        
                        entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    }
                    
                }
            }
            
            // Skipped when the count is an exact multiple of the page size, including 0, since
            // that page was already posted inside the loop.
            if((photoCount % PHOTO_PAGE_NUMBER)!=0){
                uploadPartPhotos(uriRoller, entity, currentUploadMap);
            }
        } finally {
            // Closes whatever is still open if a read or a post throws partway through.
            closeStreams(openStreams);
        }
    }
    
    /**
     * Clears the list after closing, so the finally block in uploadMultipartEntity does not close
     * the same streams again.
     */
    private void closeStreams(List<InputStream> streams){
        for (InputStream stream : streams) {
            IOUtil.close(stream);
        }
        streams.clear();
    }
    
    /**
     * Posts one page, then flags every birthday in it as uploaded except those whose sid is in the
     * reply's "failed" array. Example: page sids 11, 12 and 13 with failed [12] flags 11 and 13.
     * If the post fails or the reply does not parse, nothing is flagged.
     */
    private void uploadPartPhotos(BizURIRoller uriRoller, MultipartEntity entity, Map<Long, BirthDay> currentUploadMap){
        long startTime = System.currentTimeMillis();
        JSONObject json = null;
        String responseStr = null;
        try {
            responseStr = httpProvider.post(uriRoller, entity);
            json = CalendarSupportUtils.getJsonFromResponse(responseStr);
        } catch (Exception e) {
            if(e != null){
                // The exception message is logged in place of the response body.
                responseStr = e.getMessage();
            } else {
                responseStr = "未知异常";
            }
        }
        Log.d(TAG, "上传生日头像完成，耗时:" + (System.currentTimeMillis() - startTime) + ", 服务器返回:" + responseStr );
                    
        // 记录上传成功
        if (!SyncMetadata.HasExColumn || json == null) {
            return;
        }
        
        try {
            JSONArray failedSids = json.getJSONArray("failed");
            int total = failedSids.length();
            long sid;
            for (int i = 0; i < total; i++) {
                // optLong gives 0 for non-numeric entries, which the sid > 0 check skips.
                sid = failedSids.optLong(i);
                if (sid > 0) {
                    currentUploadMap.remove(sid);
                }
            }

            for (BirthDay item : currentUploadMap.values()) {
                CalendarSupportUtils.setUploadOrDownloadSuccessFlag(currentUser, item);
            }

        } catch (Exception e) {
            Log.d(TAG, "保存生日头像上传成功记录失败", e);
        }
    }
    
    /**
     * Asks the server for URLs and sizes of the queued sids, then downloads each one; progress 100
     * is reported only when something was queued.
     */
    private void downloadBirthPhoto(StepProgressListener stepProgressListener){
        // 下载生日头像
        if(sid2DownloadPhoto.isEmpty()){
            return;
        }
        
        // http请求获取下载数据信息
        JSONArray respData = getDownLoadPhotoInfo();
        downloadPhotoAndSave(respData);
        
        setpProgress(stepProgressListener, 100);
    }
    
    // http请求获取下载数据信息
    private JSONArray getDownLoadPhotoInfo() {
        JSONArray photoMetadata = null;
        JSONObject request = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for(Long sid: sid2DownloadPhoto.keySet()){
            jsonArray.put(sid);
        }

        try {
            request.put("data", jsonArray);
            byte[] requestBody = request.toString().getBytes();

            BizURIRoller uriRoller = CalendarSupportUtils.buildURIRoller("v2/querybirthphoto");
            String responseData = httpProvider.post(uriRoller, requestBody, false);
            photoMetadata = CalendarSupportUtils.getJsonFromResponse(responseData).optJSONArray("data");
        } catch (Exception e) {
            Log.d(TAG, "获取云端生日头像原数据失败!", e);
        }
        
        return photoMetadata;
    }
    
    /**
     * For each reply entry with a positive sid that is still queued, downloads its url and checks
     * it against its size. A failure on one entry is logged and the loop goes on.
     */
    private void downloadPhotoAndSave(JSONArray respData) {
        if(respData != null){
            int total = respData.length();
            long sid, size;
            String url;
            JSONObject jsonItem;
            for(int i=0; i<total; i++){
                jsonItem = respData.optJSONObject(i);
                if(jsonItem != null){
                    sid = jsonItem.optLong("sid");
                    // A missing size reads as 0, so any non-empty download for that entry fails
                    // the length check in readInputStream.
                    size = jsonItem.optLong("size");
                    url = jsonItem.optString("url");
                    
                    if(sid > 0) {
                        try {
                            BirthDay birthDay = sid2DownloadPhoto.get(sid);
                            if(birthDay != null){
                                download2PhotoUrl(birthDay, url, size);
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "下载sid=" + sid + "生日头像失败!", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses the file path for the birthday's photo URI, falling back to getBirthPhotoFile, and
     * returns without downloading when neither gives a file. Opening the stream truncates an
     * existing file, and readInputStream takes over closing it.
     */
    private void download2PhotoUrl(BirthDay birthDay, String url, long size) throws IOException{
        File photoFile = CalendarSupportUtils.getBirthPhotoFile2(birthDay.getPhotoUri());
        if(photoFile == null){
            photoFile = CalendarSupportUtils.getBirthPhotoFile(birthDay.getPhotoUri());
            if(photoFile == null){
                return;
            }
        }
        
        FileOutputStream os = new FileOutputStream(photoFile);
        readInputStream(os, birthDay, url, size);
    }

    /**
     * Streams the body of a GET on url into os and flags the birthday as downloaded only when the
     * byte count equals size. An empty url, a non-200 status or a short body throws instead.
     * Example: size 2048 with 1024 bytes written throws, and no flag is set.
     */
    private void readInputStream(FileOutputStream os, BirthDay birthDay, String url, long size) throws IOException {
        long start = System.currentTimeMillis();
        InputStream in = null;
        try {
            if (TextUtils.isEmpty(url)){
               throw new IllegalArgumentException("downUrl is empty!");
            }
            
            URIRoller roller = new URIRoller.DefaultURIRoller(url);
            HttpResponse  response = httpProvider.getForHttpResponse(roller);
            StatusLine statusLine = response.getStatusLine();
            if(statusLine.getStatusCode()!= HttpStatus.SC_OK){
                throw new IOException("Network request fail!");
            }
    
            in = AndroidHttpClient.getUngzippedContent(response.getEntity());
            byte[] buf = new byte[8192];
            int len, writeLen = 0;
            while ((len = in.read(buf)) > -1) {
                os.write(buf, 0, len);
                writeLen = writeLen + len;
            }
    
            if (writeLen != size) {
                throw new IOException("download file has not been completed!");
            }

            LogUtil.d(TAG, "下载[" + url + "]头像完成，耗时:" + (System.currentTimeMillis() - start) + "毫秒");
            if(SyncMetadata.HasExColumn){
                CalendarSupportUtils.setUploadOrDownloadSuccessFlag(currentUser, birthDay);
            }
        } finally {
            // Both streams are closed even when the download throws.
            IOUtil.asynchronousClose(in);
            IOUtil.asynchronousClose(os);
        }
    }

    /**
     * Turns a birthday whose photo file is gone into one with a system head icon, and clears both
     * extra metadata columns so buildRetryPhotoTask sees them equal and stops retrying it.
     * Failures are only logged.
     */
    private void deleteNoFilePhotoUri(BirthDay birthDay){
        try{
            birthDay.setPhotoUri("");
            birthDay.setIsSystemHeadIcon(1);
            birthDayDao.updateBirthDay(birthDay);
            SyncMetadata meta = CalendarSupportDBHelper.getBirthdaySyncMetadata(currentUser, birthDay.getId());
            if(meta != null){
                meta.setEx1("");
                meta.setEx2("");
                CalendarSupportDBHelper.setToUpdateList(meta);
            }
        } catch (Exception e){
            LogUtil.d("去掉生日不存在的photo_uri出错了");
        }
    }
    
    /**
     * Reports a download as needed only when the new URI is non-empty, the stored row exists and
     * the file-name parts differ. Example: "/a/p1.jpg" and "/b/p1.jpg" both give "/p1.jpg", so no
     * download.
     */
    private boolean isDownloadPhoto(BirthDay birthDay) {
        boolean isDownload = false;
        String newPhotoUri = birthDay.getPhotoUri();
        if(TextUtils.isEmpty(newPhotoUri)){
            return false;
        }
        
        BirthDay daoBirthDay= birthDayDao.queryBirthDayById(birthDay.getId());
        if(daoBirthDay != null){
            String daoPhotoUri = daoBirthDay.getPhotoUri();
            if(!getPhotoName(daoPhotoUri).equals(getPhotoName(newPhotoUri))){
                return true;
            }
        }
        
        return isDownload;
    }
    
    /**
     * Returns the text from the last separator on, separator included, or the trimmed whole string
     * when there is none; null becomes "".
     */
    private String getPhotoName(String photoUri) {
        String photoName;
        if(photoUri == null) {
            photoName = "";
        } else {
            int indexOfLast = photoUri.lastIndexOf(File.separator);
            if(indexOfLast > -1){
                photoName = photoUri.substring(indexOfLast);
            } else {
                photoName = photoUri.trim();
            }
        }
        return photoName;
    }

    /**
     * The total is always 100, so cur is a percentage. The listener must not be null.
     */
    private void setpProgress(StepProgressListener stepProgressListener, int cur){
        stepProgressListener.onStepProgress(cur, 100, null);
    }
}
