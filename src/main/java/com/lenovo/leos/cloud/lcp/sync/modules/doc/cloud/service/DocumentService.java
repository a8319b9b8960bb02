package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.service;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentEntity;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentTypeEnum;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.task.DocRestoreTask;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reading, writing and finding the documents on the device.
 */
public interface DocumentService {

	boolean writeFile(InputStream inputStream, DocumentEntity docEntity, DocRestoreTask.OnWriteFileListener writeFileListener)
			throws IOException, UserCancelException;

	boolean writeFile(byte[] body, DocumentEntity docEntity) throws IOException;

	InputStream readFile2InputStream(String filePath) throws FileNotFoundException;

	byte[] readFile2Byte(String filePath) throws IOException;

	Set<String> searchAllV2(Context context);

	Map<DocumentTypeEnum, List<DocumentEntity>> searchAll();

	Map<DocumentTypeEnum, List<DocumentEntity>> searchItemByPath(String baseDir);
}
