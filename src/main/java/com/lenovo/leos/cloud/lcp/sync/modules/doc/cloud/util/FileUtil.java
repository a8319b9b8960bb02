package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.util;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentTypeEnum;

public class FileUtil {

	private FileUtil() {
	}

	/**
	 * A request to the document server, signed with the ticket of the realm documents upload with.
	 */
	public static URIRoller getDocURIRoller(String bizUrl) {
		return new BizURIRoller(LDSUtil.getDocServer(), bizUrl, LcpConfigHub.init().getLenovoId(), "sync.service.example");
	}

	/**
	 * Office documents, PDF and text are the important category; the rest are other documents.
	 */
	public static boolean isDefCategory(DocumentTypeEnum type) {
		return type == DocumentTypeEnum.PDF || type == DocumentTypeEnum.WORD || type == DocumentTypeEnum.EXCEL
				|| type == DocumentTypeEnum.PPT || type == DocumentTypeEnum.TXT;
	}
}
