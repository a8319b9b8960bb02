package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.util;

import android.os.Environment;

import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.dao.FileDbInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentTypeEnum;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.manager.FileDbManager;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;

/**
 * Scans the SD card for documents and records their paths in the document path cache.
 */
public class SearchSDCard {

	private static final SearchSDCard instance = new SearchSDCard();

	public static SearchSDCard getInstance() {
		return instance;
	}

	private SearchSDCard() {
	}

	public String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public synchronized void searchAll() {
		search(new File(getRootPath()));
	}

	private void search(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (!file.getName().startsWith(".")) {
					search(file);
				}
				continue;
			}
			DocumentTypeEnum type = FileSearcher.matchType(file);
			if (type != null) {
				FileDbInfo info = new FileDbInfo();
				info.setPath(file.getAbsolutePath());
				info.setType(type.getFirstName());
				FileDbManager.save(ContextUtil.getContext(), info);
			}
		}
	}
}
