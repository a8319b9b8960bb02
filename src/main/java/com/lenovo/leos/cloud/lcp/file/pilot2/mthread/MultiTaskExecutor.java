package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.FileOutputPipe;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.InputPipe;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;

/**
 * Runs the segment requests of uploads and downloads. The segments of one transfer run in order on
 * their own thread, so the committing segment is always sent last, and a failed segment stops the
 * rest.
 */
public class MultiTaskExecutor {

	private static final MultiTaskExecutor instance = new MultiTaskExecutor();

	public static MultiTaskExecutor getInstance() {
		return instance;
	}

	private MultiTaskExecutor() {
	}

	public List<ThreadTask> writeObject(final InputPipe pipe, final TaskAssistant assistant, final WriteOdometer odometer) {
		final URIRoller roller = assistant.requestURIRoller();
		final String url = String.valueOf(roller.roll(null));
		final List<ThreadTask> tasks = new ArrayList<ThreadTask>();
		final long total = odometer.getTotalLength();
		for (long offset = 0; offset < total; offset = odometer.nextOffset(offset)) {
			if (odometer.isFinished(offset)) {
				pipe.notifyProgress(odometer.nextOffset(offset), total);
				continue;
			}
			final long segOffset = offset;
			final long segLength = odometer.segmentLength(offset);
			tasks.add(new ThreadTask(url) {
				@Override
				protected void execute() throws Exception {
					checkPrevious(tasks, this);
					HttpRequestMachine machine = new HttpRequestMachine();
					machine.setRequestIntercepter(assistant.requestIntercepter(segOffset, segLength));
					byte[] response = machine.postForBytes(roller, pipe.read(segOffset, (int) segLength));
					assistant.verifyResponse(response);
					odometer.finish(segOffset);
					if (odometer.isLastOffset(segOffset)) {
						pipe.clearBreakpoint();
					} else {
						pipe.persistOdometer(odometer);
					}
					pipe.notifyProgress(segOffset + segLength, total);
				}
			});
		}
		runInOrder(tasks);
		return tasks;
	}

	/**
	 * Downloads the rest of the file from where an earlier run stopped, and checks that the file
	 * ends with the expected length.
	 */
	public List<ThreadTask> readObject(final FileOutputPipe pipe, final TaskAssistant assistant) {
		final URIRoller roller = assistant.requestURIRoller();
		ThreadTask task = new ThreadTask(String.valueOf(roller.roll(null))) {
			@Override
			protected void execute() throws Exception {
				long total = pipe.contentLength();
				long offset = pipe.resumeOffset();
				HttpRequestMachine machine = new HttpRequestMachine();
				machine.setRequestIntercepter(assistant.requestIntercepter(offset, total - offset));
				HttpResponse response = machine.get(roller);
				assistant.verifyResponse(response);
				RandomAccessFile out = new RandomAccessFile(pipe.getFile(), "rw");
				InputStream in = null;
				try {
					in = response.getEntity().getContent();
					out.setLength(offset);
					out.seek(offset);
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) > 0) {
						if (isCancelled()) {
							throw new CancellationException();
						}
						out.write(buffer, 0, read);
						offset += read;
						pipe.saveBreakpoint(offset);
						pipe.notifyProgress(offset, total);
					}
				} finally {
					if (in != null) {
						in.close();
					}
					out.close();
				}
				if (offset != total) {
					throw new IOException("downloaded " + offset + " bytes of " + total);
				}
				pipe.clearBreakpoint();
			}
		};
		List<ThreadTask> tasks = Collections.singletonList(task);
		runInOrder(tasks);
		return tasks;
	}

	private static void checkPrevious(List<ThreadTask> tasks, ThreadTask current) throws Exception {
		for (ThreadTask task : tasks) {
			if (task == current) {
				return;
			}
			if (task.getException() != null) {
				throw new CancellationException("an earlier segment failed");
			}
		}
	}

	private static void runInOrder(List<ThreadTask> tasks) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		for (ThreadTask task : tasks) {
			executor.execute(task);
		}
		executor.shutdown();
	}
}
