/*
 * Backs up contact groups. startTask compares group checksums and, only if result is still 0,
 * builds a backup request from the comparison, posts it and writes the server's per-group answers
 * into the local group table. The request sends two kinds of group as new: those added locally and
 * those deleted on the server. Differing groups go as updates and locally deleted groups as
 * deletions by sid, while duplicate groups only get their server sid stored locally. Progress
 * steps to 0.4 after comparison, 0.6 before the post and 0.8 after it. result ends as 0, 699 for
 * server result 2, or -2 for other failures.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.backup;

import android.content.ContentProviderOperation;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.ContactChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.backup.GroupBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.backup.GroupBackupResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.GroupTask;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.Group;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GroupBackupTask extends GroupTask { 

	@Override
	protected void startTask() throws IOException {
		
		ContactChecksumResponse resonse = startGroupCompare();
		notifyProgress(0.4f);
		// Backup runs only when the comparison stored no error code in result.
		if(result == 0) {
			startGroupBackup(resonse);
		}

	}
	
	private void startGroupBackup(
			ContactChecksumResponse checksumResponse) throws IOException {
		GroupBackupResponse backupResonse = doGroupBackup(checksumResponse);
		notifyProgress(0.8f);
		// A null response means either there was nothing to back up (result set to 0) or the reply
		// was not JSON (result -2); both cases skip saveResult.
		if (backupResonse != null) {
			if (backupResonse.getResult() != 0) {
				if(backupResonse.getResult() == 2) {
					this.result = 699;//数据上传中
				}else {
					this.result = -2; //检验和请求返回服务器错误
				}
			} else {
				saveResult(backupResonse);
			}
		}
	}
	
	private ContactChecksumResponse startGroupCompare() throws IOException {
		ContactChecksumResponse checksumResponse = doGroupCompare();
		// A null comparison response maps to -2; server result 2 maps to 699 and any other nonzero
		// result to -2.
		if (checksumResponse == null) {
			this.result = -2; //检验和请求返回服务器错误
		} else if (checksumResponse.getResult() != 0) {
			if(checksumResponse.getResult() == 2) {
				this.result = 699;//数据上传中
			}else {
				this.result = -2; //检验和请求返回服务器错误
			}
		}
		return checksumResponse;
	}

	private GroupBackupResponse doGroupBackup(ContactChecksumResponse checksumBody)
			throws IOException {
		GroupBackupResponse backupResonse = null;
		String path = "v4/categorybackup.action?ys=true";
		LenovoId lid = LcpConfigHub.init().getLenovoId();
		String[] server = LDSUtil.getContactServer();
		BizURIRoller req = new BizURIRoller(server, path, lid, "contact.cloud.lps.lenovo.com");
		GroupBackupRequest reqeustBody = buildGroupBackupRequest(checksumBody);
		if(!reqeustBody.hasBackupData()) { //不包含备份数据，不启动备份
			this.result = 0;
			return backupResonse;
		}
		
		notifyProgress(0.6f);
		String text = postForText(req, reqeustBody.toBytes(), true);
		try {
			backupResonse = new GroupBackupResponse(text);
		}catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
			this.result = -2; //检验和请求返回服务器错误
		}
		
		
		return backupResonse;
	}
	
	private void saveResult(
			GroupBackupResponse backupResonse) {
		final ArrayList<ContentProviderOperation> ops =  new ArrayList<ContentProviderOperation>();
		// Each op is applied directly through groupDao by client id. add and update store the
		// returned numeric sid as a string, delete calls deleteGroupsSid, and any other op is
		// ignored.
		backupResonse.traverseGroup(new ContactProtocol.Visitor() {
			@Override
			public boolean onVisit(Bundle bundle) {
				String op = bundle.getString("op");
				if("delete".equals(op)) {
					GroupBackupTask.this.opDeleteCount = GroupBackupTask.this.opDeleteCount+1;
					groupDao.deleteGroupsSid(bundle.getInt("cid"));
				}else if("update".equals(op)) {
					GroupBackupTask.this.opUpdateCount = GroupBackupTask.this.opUpdateCount+1;
					groupDao.updateGroupsSid(bundle.getInt("cid"), String.valueOf(bundle.getLong("sid")));
				}else if("add".equals(op)) {
					GroupBackupTask.this.opAddCount = GroupBackupTask.this.opAddCount+1;
					groupDao.updateGroupsSid(bundle.getInt("cid"), String.valueOf(bundle.getLong("sid")));
				}
				return !isCancelled();
			}
		});
		// ops holds only this single clear operation, applied in one batch after all per-group
		// changes.
		ops.add(groupDao.newClearDeletedGroups());
		digestDBBatchOperation(ops);
	}

	private GroupBackupRequest buildGroupBackupRequest(
			ContactChecksumResponse checksumResponse) {
		final String deviceId = LsfWrapper.getDeviceId();
		GroupBackupRequest groupBackupRequest = new GroupBackupRequest(deviceId);
		buildAddGroups(groupBackupRequest,checksumResponse);
		
		// Duplicate groups add nothing to the request; their server sid is only written into the
		// local group row.
		buildDupGroups(checksumResponse);
		
		buildDiffGroups(groupBackupRequest,checksumResponse);
		buildDelGroups(groupBackupRequest);
		return groupBackupRequest;
	}

	private void buildAddGroups(
			final GroupBackupRequest reqeustBody, ContactChecksumResponse checksumResponse) {
		final StringBuilder builder = new StringBuilder();
		// Seeding with -1 keeps the id list non-empty and lets every later id be prefixed with a
		// comma, giving for example "-1,5,9".
		builder.append("-1");
		checksumResponse.traverseGroupCAdd(new ContactProtocol.Visitor() {
			@Override
			public boolean onVisit(Bundle bundle) {
				int groupCid = bundle.getInt("cid");
				builder.append(',').append(groupCid);
				return !isCancelled();
			}
		});
		
		//group S delete record it
		checksumResponse.traverseGroupSDelete(new ContactProtocol.Visitor() {

			@Override
			public boolean onVisit(Bundle bundle) {
				String groupSid = bundle.getString("sid");
				// Server-side deletions are turned back into client ids through sid2cidMap; sids
				// with no local entry are dropped.
				Integer cid = sid2cidMap.get(groupSid);
				if(cid!=null) {
					builder.append(',').append(sid2cidMap.get(groupSid));
				}
				return !isCancelled();
			}
		});
		
		// On cancellation the query is skipped, so the request carries no added groups.
		if(!isCancelled()) {
			List<Group> groupList = groupDao.queryGroupsByClientIds(builder.toString());
			for(Group group : groupList) {
				reqeustBody.addGroup(group.cid, group.title);
			}
		}
	}
	
	private void buildDupGroups(ContactChecksumResponse checksumResponse) {
			//group dup record it
		checksumResponse.traverseGroupDup(new ContactProtocol.Visitor() {
			@Override
			public boolean onVisit(Bundle bundle) {
				groupDao.updateGroupsSid(bundle.getInt("cid"), String.valueOf(bundle.getString("sid")));
				return !isCancelled();
			}
		});
	}

	private void buildDiffGroups(
			final GroupBackupRequest reqeustBody,
			ContactChecksumResponse checksumResponse) {
		final StringBuilder builder = new StringBuilder();
		builder.append("-1");

		checksumResponse.traverseGroupDiff(new ContactProtocol.Visitor() {
			@Override
			public boolean onVisit(Bundle bundle) {
				String groupSid = bundle.getString("sid");
				Integer cid = sid2cidMap.get(groupSid);
				if(cid!=null) {
					builder.append(',').append(sid2cidMap.get(groupSid));
				}
				return !isCancelled();
			}
		});
		// A group with no sourceid is sent as an update with a null sid.
		List<Group> groupList = groupDao.queryGroupsByClientIds(builder.toString());
		for(Group group : groupList) {
			reqeustBody.updateGroup(group.cid, group.sourceid==null ? null : Long.valueOf(group.sourceid), group.title);
		}
	}

	/**
	 * A locally deleted group is sent only when a server sid is stored for it; groups without one
	 * are left out of the request.
	 */
	private void buildDelGroups(GroupBackupRequest reqeustBody) { 
		List<Group> deleteGroupList = groupDao.queryDeletedGroups();
		for(Group group : deleteGroupList) {
			String sid = groupDao.queryGroupSid(group.cid);
			if(sid!=null) {
				reqeustBody.delGroup(Long.valueOf(sid),group.title);
			}
		}
	}

	

}
