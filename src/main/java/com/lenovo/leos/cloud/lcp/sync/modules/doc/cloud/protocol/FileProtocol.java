package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.protocol;

import com.lenovo.leos.cloud.lcp.sync.modules.common.Protocol;

/**
 * A document request or answer body.
 */
public interface FileProtocol extends Protocol {
}
