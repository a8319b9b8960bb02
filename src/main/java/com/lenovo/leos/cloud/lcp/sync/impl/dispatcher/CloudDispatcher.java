/*
 * Maps each TaskID to a newly built cloud task and reports how many records of a type the cloud
 * holds. dispatchTask picks a helper by the ID's kind: backup, restore or sync. Each helper
 * compares the ID against known constants and creates a fresh task object on every call. An ID
 * with no matching constant leaves the result null, which the inherited dispatch turns into
 * UnSupportedTaskTypeException. getCount asks a per-module utility for the cloud-side record count
 * and throws that exception itself for types it does not cover.
 */
package com.lenovo.leos.cloud.lcp.sync.impl.dispatcher;

import com.lenovo.leos.cloud.lcp.sync.exception.UnSupportedTaskTypeException;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.task.backup.AppBackupTask;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.task.restore.AppRestoreTask;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.CalendarFacade;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.CalllogUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.cloud.task.CalllogBackupTask;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.cloud.task.CalllogRestoreTask;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID.BackupTaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID.RestoreTaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID.SyncTaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.backup.ContactBackupTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.restore.ContactRestoreTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.ContactSyncTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.task.DocBackupTask;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.task.DocRestoreTask;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.task.backup.MmsBackupTask;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.task.restore.MmsRestoreTask;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.util.MmsUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.cloud.task.ImageBatchDownloadTask;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.cloud.task.ImageBatchUploadTask;
import com.lenovo.leos.cloud.lcp.sync.modules.settings.cloud.task.SettingBackupTask;
import com.lenovo.leos.cloud.lcp.sync.modules.settings.cloud.task.SettingRestoreTask;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.SmsDistributedController;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.wifi.WifiConfSyncTask;

public class CloudDispatcher extends TaskDispatcher {
	

	/**
	 * The three checks are separate ifs, not else-if; an ID of none of the three kinds passes all
	 * of them and null is returned.
	 */
	@Override
	protected CloudTask dispatchTask(TaskID taskId) {
		CloudTask task = null;
		if(taskId instanceof BackupTaskID){
			task = dispatchBackup(taskId);
		}
		if(taskId instanceof RestoreTaskID){
			task = dispatchRestore(taskId);
		}
		if(taskId instanceof SyncTaskID){
			task = dispatchSync(taskId);
		}
		return task;
	}

	/**
	 * Creates a backup task for one of nine backup constants, and a BackupTaskID outside that list
	 * yields null. Calendar tasks come from a CalendarFacade factory rather than a direct
	 * constructor.
	 */
	private CloudTask dispatchBackup(TaskID taskId) {
		CloudTask task = null;
		if(BackupTaskID.CONTACT.equals(taskId)){
			task = new ContactBackupTask();
		}else if(BackupTaskID.CALLLOG.equals(taskId)){
			task = new CalllogBackupTask();
		}else if(BackupTaskID.SMS.equals(taskId)){
			// Unlike the other modules, SMS receives the ID itself, since the same controller
			// class is also built for RestoreTaskID.SMS.
			task = new SmsDistributedController(taskId);
		}else if(BackupTaskID.MMS.equals(taskId)){
			task = new MmsBackupTask();
		}else if(BackupTaskID.SETTING.equals(taskId)){
			task = new SettingBackupTask();
		}else if(BackupTaskID.CALENDAR.equals(taskId)){
			task = new CalendarFacade().newBackupTask();
		}else if(BackupTaskID.APP.equals(taskId)){
			task = new AppBackupTask();
		}else if(BackupTaskID.DOC.equals(taskId)){
			task = new DocBackupTask();
		}else if(BackupTaskID.PHOTO.equals(taskId)){
		    task = new ImageBatchUploadTask();
		}
		return task;
	}

	/**
	 * Mirrors dispatchBackup for nine restore constants; photo restore builds a download task,
	 * where photo backup builds an upload task.
	 */
	private CloudTask dispatchRestore(TaskID taskId) {
		CloudTask task = null;
		if(RestoreTaskID.CONTACT.equals(taskId)){
			task = new ContactRestoreTask();
		}else if(RestoreTaskID.CALLLOG.equals(taskId)){
			task = new CalllogRestoreTask();
		}else if(RestoreTaskID.SMS.equals(taskId)){
			task = new SmsDistributedController(taskId);
		}else if(RestoreTaskID.MMS.equals(taskId)){
			task = new MmsRestoreTask();
		}else if(RestoreTaskID.SETTING.equals(taskId)){
			task = new SettingRestoreTask();
		}else if(RestoreTaskID.CALENDAR.equals(taskId)){
			task = new CalendarFacade().newRestoreTask();
		}else if(RestoreTaskID.APP.equals(taskId)){
			task = new AppRestoreTask();
		}else if(RestoreTaskID.PHOTO.equals(taskId)){
		    task = new ImageBatchDownloadTask();
		}else if(RestoreTaskID.DOC.equals(taskId)){
		    task = new DocRestoreTask();
		}
		return task;
	}

	private CloudTask dispatchSync(TaskID taskId) {
		CloudTask task = null;
		// The cast holds because dispatchTask only calls this after an instanceof SyncTaskID
		// check, which also rules out a null switch value.
		switch ((SyncTaskID)taskId) {
		case CONTACT:
			task = new ContactSyncTask();
			break;
		case CALENDAR:
			task = new CalendarFacade().newSyncTask();
			break;
		case WIFICONF:
			task = new WifiConfSyncTask();
			break;
		// Any SyncTaskID other than CONTACT, CALENDAR and WIFICONF leaves task null, so dispatch
		// later throws UnSupportedTaskTypeException.
		default:
			break;
		}
		return task;
	}
	

	/**
	 * Counts cloud records for contacts, SMS, MMS, call logs and calendar only, and every other ID
	 * throws UnSupportedTaskTypeException. The first four branches match by numeric value, so any
	 * TaskID whose getValue equals that backup constant's value takes the branch, whatever its
	 * kind, while calendar must equal BackupTaskID.CALENDAR itself.
	 */
	@Override
	public int getCount(TaskID taskId) throws UnSupportedTaskTypeException {
		int count;
		if(taskId.getValue() == BackupTaskID.CONTACT.getValue()){
			count = ContactUtil.doQueryCloudContactNumber();
		}else if(taskId.getValue() == BackupTaskID.SMS.getValue()){
			count = SmsUtil.doQuerySmsCloudCount();
		}else if(taskId.getValue() == BackupTaskID.MMS.getValue()){
			count = MmsUtil.doQueryMmsCloudCount();
		}else if(taskId.getValue() == BackupTaskID.CALLLOG.getValue()){
			count = CalllogUtils.doQueryCloudCalllogNumber();
		}else if(BackupTaskID.CALENDAR.equals(taskId)){
			count = new CalendarFacade().doQueryCloudCount();
		}else{
			throw new UnSupportedTaskTypeException();
		}
		return count;
	}
}
