package com.lenovo.leos.cloud.lcp.sync.modules.contact.manager;

import com.lenovo.leos.cloud.lcp.sync.modules.common.Task;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo.LocalChange;

public interface ContactMetadataManager {
	/**
	 * The local changes since the last sync, worked out once and kept until reset.
	 */
	LocalChange getLastestLocalChange(Task task);

	void resetLastestLocalChange();
}
