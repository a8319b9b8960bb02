package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;

import java.io.IOException;

/**
 * One step of a calendar task: compare checksums (C), send or fetch (S), apply the answer (R).
 */
public interface SetpSync<C, S, R> {

	C doCheckSum() throws BusinessException, IOException;

	S doAction(C checksum) throws BusinessException, IOException;

	R handleResult(S response) throws BusinessException, IOException;
}
