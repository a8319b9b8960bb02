package com.lenovo.leos.cloud.lcp.sync.modules.common;

/**
 * A request or answer body of a cloud protocol.
 */
public interface Protocol {

	byte[] toBytes();
}
