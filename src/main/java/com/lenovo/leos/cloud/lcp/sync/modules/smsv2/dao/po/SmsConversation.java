package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po;

import java.io.Serializable;

/**
 * One conversation (thread) as listed for choosing what to back up or restore.
 */
public class SmsConversation implements Serializable {
	private static final long serialVersionUID = 1L;

	private int count;
	private String address;
	private String content;
	private int threadId;
	private String addressIds;
	private long smsDate;
	private long threadDate;

	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public int getThreadId() { return threadId; }
	public void setThreadId(int threadId) { this.threadId = threadId; }
	public String getAddressIds() { return addressIds; }
	public void setAddressIds(String addressIds) { this.addressIds = addressIds; }
	public long getSmsDate() { return smsDate; }
	public void setSmsDate(long smsDate) { this.smsDate = smsDate; }
	public long getThreadDate() { return threadDate; }
	public void setThreadDate(long threadDate) { this.threadDate = threadDate; }
}
