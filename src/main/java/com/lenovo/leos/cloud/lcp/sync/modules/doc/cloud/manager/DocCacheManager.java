/*
 * Loads every found document, grouped by type, through DocumentServiceImp and regroups the lists
 * into two buckets keyed IMPORTANT_DOC and OTHER_DOC, choosing the bucket with
 * FileUtil.isDefCategory for each type. A separate path returns the set of strings from the
 * service's searchAllV2. The only state is the lazily created singleton.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.manager;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentEntity;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentTypeEnum;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.service.DocumentService;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.service.DocumentServiceImp;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class DocCacheManager {
	public final static String IMPORTANT_DOC = "IMPORTANT_DOCUMENT";
	public final static String OTHER_DOC = "OTHER_DOCUMENT";
	private static DocCacheManager self;
	
	private DocCacheManager() {
	}
	
	public static DocCacheManager getInstance() {
		// Locking on the class means concurrent first calls still create just one instance.
		synchronized(DocCacheManager.class) {
			if (self == null) {
				self = new DocCacheManager();
			}
		}
		return self;
	}
	
	public Map<String, List<DocumentEntity>> getAllFile(Context context) {
		DocumentService documentService = new DocumentServiceImp();
		Map<DocumentTypeEnum, List<DocumentEntity>> all = documentService.searchAll();
		// A null result from searchAll comes back as null rather than as an empty map.
		return all==null?null:getCategoryResult(context, all);
	}
	
	/**
	 * Both keys are always present, with empty lists when source is empty. Every list in source
	 * must be non-null. For example, PDF with 2 entries and TXT with 3, where only PDF is a
	 * default category, gives 2 entries under IMPORTANT_DOC and 3 under OTHER_DOC.
	 */
	public Map<String, List<DocumentEntity>> getCategoryResult(Context context, Map<DocumentTypeEnum, List<DocumentEntity>> source) {
		Map<String, List<DocumentEntity>> result = new HashMap<String, List<DocumentEntity>>();
		List<DocumentEntity> docList = new ArrayList<DocumentEntity>();
		result.put(IMPORTANT_DOC, docList);
		List<DocumentEntity> otherDocList = new ArrayList<DocumentEntity>();
		result.put(OTHER_DOC, otherDocList);
		int total = 0;
		for (Entry<DocumentTypeEnum, List<DocumentEntity>> entry : source.entrySet()) {
			DocumentTypeEnum key = entry.getKey();
			List<DocumentEntity> value = null;
			if (FileUtil.isDefCategory(key)) {
				value = result.get(IMPORTANT_DOC);
			} else {
				value = result.get(OTHER_DOC);
			}
			List<DocumentEntity> docs = entry.getValue();
			total += docs.size();
			value.addAll(docs);
		}
		return result;
	}
	
	public Set<String> getDbAllFileV2(Context context) {
		DocumentService documentService = new DocumentServiceImp();
		return documentService.searchAllV2(context);
	}
	
}
