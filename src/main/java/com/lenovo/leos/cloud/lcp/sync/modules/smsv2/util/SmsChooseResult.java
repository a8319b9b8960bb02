package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util;

import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.Sms;

import java.io.Serializable;
import java.util.List;

/**
 * What the user chose: a time range and keyword, and either the chosen messages or, when all were
 * selected, the messages left out of that range.
 */
public class SmsChooseResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long startTime;
	private Long endTime;
	private String keyword;
	private List<Sms> smsList;
	private boolean selectedAll;
	private int allSmsListSize;

	public SmsChooseResult(Long startTime, Long endTime, String keyword, List<Sms> smsList, boolean selectedAll,
			int allSmsListSize) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.keyword = keyword;
		this.smsList = smsList;
		this.selectedAll = selectedAll;
		this.allSmsListSize = allSmsListSize;
	}

	public Long getStartTime() { return startTime; }
	public Long getEndTime() { return endTime; }
	public String getKeyword() { return keyword; }
	public List<Sms> getSmsList() { return smsList; }
	public boolean isSelectedAll() { return selectedAll; }
	public int getAllSmsListSize() { return allSmsListSize; }
}
