package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.util;

import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentEntity;

import java.util.List;

/**
 * The user's choice of documents: either the listed ones, or, with selectedAll, every document
 * of docType except the listed ones.
 */
public class DocChooseResult {

	private final boolean selectedAll;
	private final List<DocumentEntity> docList;
	private final String docType;
	private final int count;

	public DocChooseResult(boolean selectedAll, List<DocumentEntity> docList, String docType, int count) {
		this.selectedAll = selectedAll;
		this.docList = docList;
		this.docType = docType;
		this.count = count;
	}

	public boolean isSelectedAll() {
		return selectedAll;
	}

	public List<DocumentEntity> getDocList() {
		return docList;
	}

	public String getDocType() {
		return docType;
	}

	public int getCount() {
		return count;
	}
}
