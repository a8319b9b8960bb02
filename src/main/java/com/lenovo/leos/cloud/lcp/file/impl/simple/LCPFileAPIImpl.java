package com.lenovo.leos.cloud.lcp.file.impl.simple;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.file.entity.Entity;
import com.lenovo.leos.cloud.lcp.file.entity.MetaInfo;
import com.lenovo.leos.cloud.lcp.file.impl.PilotUtils;
import com.lenovo.leos.cloud.lcp.file.pilot2.Config;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Small files of one bucket of the storage, fetched by their object keys from <server>/files/KEY.
 */
public class LCPFileAPIImpl<T extends Entity<? extends MetaInfo>> {

	private static final AtomicLong taskIds = new AtomicLong();
	private final Set<Long> cancelled = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

	public static <T extends Entity<? extends MetaInfo>> LCPFileAPIImpl<T> getInstance(String bucket) {
		return new LCPFileAPIImpl<T>();
	}

	/**
	 * Hands each file to the visitor in key order. The listener's onStart bundle carries the
	 * "taskId" that cancel takes; a failed key is recorded and the batch goes on.
	 */
	public BatchResult batchDownload(List<String> keys, ProgressListener listener, BatchResult.BatchDownloadVisitor visitor)
			throws UserCancelException {
		long taskId = taskIds.incrementAndGet();
		Bundle bundle = new Bundle();
		bundle.putLong("taskId", taskId);
		listener.onStart(bundle);
		BatchResult result = new BatchResult();
		try {
			PilotUtils.loadPilotParameter();
			String server = Config.DEFAULT.getServers()[0];
			HttpRequestMachine machine = new HttpRequestMachine();
			for (int i = 0; i < keys.size(); i++) {
				if (cancelled.contains(taskId)) {
					throw new UserCancelException();
				}
				String key = keys.get(i);
				try {
					visitor.onVisit(key, machine.getForBytes(new URIRoller.DefaultURIRoller(server + "/files/"
							+ URLEncoder.encode(key, "UTF-8"))));
				} catch (IOException e) {
					result.fail(key, e);
				} catch (UserCancelException e) {
					throw e;
				} catch (BusinessException e) {
					result.fail(key, e);
				}
				listener.onProgress(i + 1, keys.size(), bundle);
			}
		} finally {
			cancelled.remove(taskId);
			listener.onFinish(bundle);
		}
		return result;
	}

	public void cancel(long taskId) {
		cancelled.add(taskId);
	}
}
