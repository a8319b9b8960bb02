/*
 * Contract for comparing contacts: full change counts, an early-stopping changed/unchanged answer,
 * and per-kind lists of contact ids.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.autosync.service;

import java.util.List;
import java.util.Map;

public interface ContactMetadataManager {

	public BackupResult checkBackup();
	
	public boolean checkNeedBackup();
	
	public Map<String, List<Integer>> checkPrepareLocal();
	
}
