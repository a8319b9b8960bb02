package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.photo.distinct;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * What a photo sync learns about the photos on both sides, shared by its performers: local photo
 * checksum and data row per raw contact, the server's checksum per raw contact and per server id,
 * and the raw contacts per local checksum.
 */
public class PhotoSyncCache {
	private final Map<Integer, String> cid2Len = new HashMap<Integer, String>();
	private final Map<Integer, String> cid2ServerLen = new HashMap<Integer, String>();
	private final Map<Integer, Integer> cid2fieldId = new HashMap<Integer, Integer>();
	private final Map<String, Set<Integer>> len2Cids = new HashMap<String, Set<Integer>>();
	private final Map<String, String> sid2ServerAdler = new HashMap<String, String>();

	public Map<Integer, String> getCid2LenMap() {
		return cid2Len;
	}

	public Map<Integer, String> getCid2ServerLenMap() {
		return cid2ServerLen;
	}

	public Map<Integer, Integer> getCid2fieldIdMap() {
		return cid2fieldId;
	}

	public Map<String, Set<Integer>> getLen2CidsMap() {
		return len2Cids;
	}

	public Map<String, String> getSid2ServerAdlerMap() {
		return sid2ServerAdler;
	}
}
