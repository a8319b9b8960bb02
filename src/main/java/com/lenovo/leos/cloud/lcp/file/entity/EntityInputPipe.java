package com.lenovo.leos.cloud.lcp.file.entity;

import com.lenovo.leos.cloud.lcp.file.impl.simple.SimpleMetaInfo;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.FileBaseBreakpointSupport;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.FileInputPipe;

/**
 * Uploads the file of an entity with its content type.
 */
public class EntityInputPipe extends FileInputPipe {

	public EntityInputPipe(FileEntity<SimpleMetaInfo> entity, FileBaseBreakpointSupport breakpointSupport) {
		super(entity.getFile(), entity.getContentType(), breakpointSupport);
	}
}
