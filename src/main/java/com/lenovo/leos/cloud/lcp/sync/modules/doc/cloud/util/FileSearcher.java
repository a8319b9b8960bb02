package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.util;

import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentEntity;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentTypeEnum;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileSearcher {

	private FileSearcher() {
	}

	/**
	 * The document type of a file by its extension, or null.
	 */
	public static DocumentTypeEnum matchType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot <= 0 ? null : DocumentTypeEnum.fromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
	}

	/**
	 * Files that exist, pass the filter (when there is one) and are documents are added to the list
	 * of their type.
	 */
	public static void addMatchType(File file, Map<DocumentTypeEnum, List<DocumentEntity>> result, FileFilter filter) {
		DocumentTypeEnum type = matchType(file);
		if (type == null || !file.isFile() || (filter != null && !filter.accept(file))) {
			return;
		}
		DocumentEntity entity = new DocumentEntity();
		entity.setName(file.getName());
		entity.setPath(file.getParent());
		entity.setSize(file.length());
		entity.setLastModif(file.lastModified());
		entity.setType(type);
		List<DocumentEntity> list = result.get(type);
		if (list == null) {
			list = new ArrayList<DocumentEntity>();
			result.put(type, list);
		}
		list.add(entity);
	}
}
