/*
 * Extends the task counters with three flags that the backup checks fill in: whether the user has
 * backed up before, whether the SMS date sum changed, and whether the server and local contact
 * versions match.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.autosync.service;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo.TaskResult;

public class BackupResult extends TaskResult{
	public boolean backuped = false;
	public boolean newTimeSum = false;
	/**
	 * Starts true, so a result whose version was never compared counts as matching.
	 */
	public boolean sameVersion = true;
	
	private static final long serialVersionUID = 4624177455276222544L;
	@Override
	public String toString() {
		// Only backuped is appended, giving for example "result:0,add:1,update:0,delete:0;
		// backuped:true".
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString()).append("; backuped:").append(backuped);
		return sb.toString();
	}
	
}
