package com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * How the phone's contacts changed since the last sync: unchanged (sidList), changed (diffList)
 * and deleted (delList) server ids, and the raw contact ids of new contacts (caddList).
 */
public class LocalChange {
	public List<Long> sidList = new ArrayList<Long>();
	public List<Long> diffList = new ArrayList<Long>();
	public List<Long> delList = new ArrayList<Long>();
	public List<Integer> caddList = new ArrayList<Integer>();

	public boolean hasChange() {
		return !diffList.isEmpty() || !delList.isEmpty() || !caddList.isEmpty();
	}
}
