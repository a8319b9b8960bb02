/*
 * Turns change counts from the contact and SMS checks into yes/no backup decisions. The
 * constructor fetches both checks from CheckFactory, and each public method runs one check and
 * applies a rule. A contact backup needs any pending add, update or delete. An automatic contact
 * backup also needs a matching server version and fewer than DELETE_CHECK deletions. An automatic
 * SMS backup needs pending work plus a changed date sum.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.autosync.service;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

public class BackupRemindManager {
	public static final int NEW_VERSION_CHECK = 1;
	public static final int CONTACT_CHECK = 2;
	public static final int SMS_CHECK = 3;
	public static final int PHOTO_CHECK = 4;
	public static final int NEVER_CHECK = 0;

	/**
	 * This is the deletion ceiling for automatic contact backup: 49 pending deletions still pass,
	 * while 50 block it.
	 */
	private static final int DELETE_CHECK = 50;
	private Context context = ContextUtil.getContext();
	private ICheck<BackupResult> contactCheck;
	private ICheck<BackupResult> smsAutoCheck;

	private boolean check(BackupResult info) {
		return info != null && (info.opAdd != 0 || info.opUpdate != 0 || info.opDelete != 0);
	}

	/**
	 * Works like check, but also demands newTimeSum, which the automatic SMS check sets only when
	 * the date sum differs from the stored one.
	 */
	private boolean checkTimeSum(BackupResult info) {
		return info != null && (info.opAdd != 0 || info.opUpdate != 0 || info.opDelete != 0) && info.newTimeSum;
	}

	public BackupRemindManager() {
		assert context != null;

		contactCheck = CheckFactory.getContactCheckInstance();
		smsAutoCheck = CheckFactory.getSmsCheckAutoInstance();
	}

	public boolean checkForContactBackup() {
		BackupResult result = contactCheck.check();
		return check(result);
	}
	
	/**
	 * 检查自动通讯录备份的条件是否满足
	 * * 1、是否有新的通讯录需要备份
	 * * 2、删除的任务小于50，且服务端和手机通讯录版本号一致
	 * @return 符合返回true ，否则返回false
	 */
	public boolean checkForContactAutoBackup(){
		BackupResult result = contactCheck.check();
		return contactAutoBackupcheck(result);
	}
	
	/**
	 * 检查自动通讯录备份的条件是否满足
	 * @param info 自动同步的结果集合信息
	 * @return 符合返回true ，否则返回false
	 */
	private boolean contactAutoBackupcheck(BackupResult info){
		// Example: opAdd 0, opUpdate 0 and opDelete 60 with sameVersion true is pending work but
		// fails, since 60 is not below 50. A null result yields false because hasWaittingJob
		// short-circuits before info is read.
		boolean hasWaittingJob = info!=null&&(info.opAdd != 0 || info.opUpdate != 0 || info.opDelete != 0) ? true:false;
		return (hasWaittingJob&&info.sameVersion&&info.opDelete<DELETE_CHECK) ? true:false;
	}

	public boolean checkForSmsAutoBackup() {
		BackupResult result = smsAutoCheck.check();
		return checkTimeSum(result);
	}

	/**
	 * This overload runs any given check; a null check and a null result both yield false.
	 */
	public boolean check(ICheck<BackupResult> check) {
		boolean result = false;
		if (check != null) {
			BackupResult info = check.check();
			if (info != null && (info.opAdd != 0 || info.opUpdate != 0 || info.opDelete != 0)) {
				result = true;
			}
		}
		return result;
	}
}
