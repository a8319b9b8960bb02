/*
 * Serializable result of a sync task: a result code plus counts of added, deleted and updated
 * items. toString renders these as, for example, "result:0,add:2,update:1,delete:0".
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo;

import java.io.Serializable;

public class TaskResult implements Serializable {
	public int result;
	public int opAdd;
	public int opDelete;
	public int opUpdate;
		
	private static final long serialVersionUID = 3913363277125182409L;
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("result:").append(result);
		sb.append(",add:").append(opAdd);
		sb.append(",update:").append(opUpdate);
		sb.append(",delete:").append(opDelete);
		return sb.toString();
	}
	
}
