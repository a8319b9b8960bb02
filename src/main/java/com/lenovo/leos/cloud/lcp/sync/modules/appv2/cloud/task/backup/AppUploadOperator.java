/*
 * Uploads a pipe's content in 5 MiB parts, each split into two segments, with two threads through
 * MultiTaskExecutor. writeObject loads or creates a WriteOdometer that tracks progress and the
 * target URI. It then hands the executor an assistant that builds a WriteObjectRequestIntercepter
 * for each segment offset. The intercepter sets each request's byte range, part number, commit
 * flag and auth token, and it adds the caller's app headers only to the committing last segment.
 * The odometer is persisted in the pipe, so a repeated call on the same pipe reuses the same
 * upload path.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.task.backup;

import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.MultiTaskExecutor;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.TaskAssistant;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.ThreadTask;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.WriteOdometer;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.InputPipe;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils.AppUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public class AppUploadOperator {
	
	static final int THEAD_COUNT = 2;
	static final long PART_LENGTH = 5 * 1024 * 1024L;
	/**
	 * PART_LENGTH is 5,242,880 bytes, so each segment is 2,621,440 bytes. THEAD_COUNT also sets
	 * the odometer's thread count.
	 */
	static final long PART_SEGMENT_LENGTH = PART_LENGTH / THEAD_COUNT;
	private final Map<String, String> headers;
	
	public static AppUploadOperator getInstance(Map<String, String> headers) {
		return new AppUploadOperator(headers);
	}
	
	private AppUploadOperator(Map<String, String> headers){
		this.headers = headers;
	}
	
	private MultiTaskExecutor multiTaskExecutor = MultiTaskExecutor.getInstance();
	
	public List<ThreadTask> writeObject(InputPipe inputPipe) {
		long totalLength = inputPipe.contentLength();
		// A zero or negative length is rejected before any odometer is created or persisted.
		if (totalLength <= 0) {
			throw new IllegalArgumentException("Pipeline length() must >0 ");
		}

		WriteOdometer uploadOdometer = getOdometer(inputPipe, totalLength);

		TaskAssistant taskAssitant = new AppWriteTaskAssitant(uploadOdometer);
		return multiTaskExecutor.writeObject(inputPipe, taskAssitant, uploadOdometer);
	}
	
	// Reuses the persisted odometer so an interrupted upload can resume
	private WriteOdometer getOdometer(InputPipe inputPipe, long totalLength){
	    WriteOdometer odo = inputPipe.loadOdometer();
	    if(odo == null){
	    	// A new upload gets a random UUID path. Persisting the odometer right away lets a
	    	// later call on the same pipe load it and keep that path.
	    	URIRoller roller = AppUtil.getAppURIRoller("/v3/block/upload/" + UUID.randomUUID().toString());
	    	odo = WriteOdometer.newInstance(roller, THEAD_COUNT, totalLength, PART_LENGTH, PART_SEGMENT_LENGTH);
	    	inputPipe.persistOdometer(odo);
	    }
	    return odo;
	}
	
	private class AppWriteTaskAssitant implements TaskAssistant{
		
		private WriteOdometer uploadOdometer;
		
		public AppWriteTaskAssitant(WriteOdometer uploadOdometer){
			this.uploadOdometer = uploadOdometer;
		}
		
		@Override
		public HttpRequestMachine.RequestIntercepter requestIntercepter(long offset, final long segmentLength) {
			// The part number and the last-offset test both come from the odometer, so the commit
			// flag is true only for the segment at the final offset.
			int partNumber = uploadOdometer.partNumber(offset);
			boolean isLastSegment = uploadOdometer.isLastOffset(offset);
			WriteObjectRequestIntercepter intercepter = new WriteObjectRequestIntercepter(partNumber, offset, segmentLength);
			intercepter.setHeaders(headers);
			intercepter.setCommit(isLastSegment);
			return intercepter;
		}

		@Override
		public void verifyResponse(Object httpEntity) throws IOException {
		}

		@Override
		public URIRoller requestURIRoller() {
			// The odometer's target is the URIRoller passed to it in getOdometer, hence the cast.
			return (URIRoller) uploadOdometer.getTarget();
		}

	}
	
	public static class WriteObjectRequestIntercepter implements HttpRequestMachine.RequestIntercepter {

		private long partNumber;

		private long rangeStart;

		private long rangeEnd;

		private String contentType;
		
		private boolean commit = false;
		
		private Map<String, String> headers;
		
		public WriteObjectRequestIntercepter(long partNumber, long offset, long length) {
			this.partNumber = partNumber;
			this.rangeStart = offset;
			// rangeEnd is inclusive: offset 2,621,440 with length 2,621,440 gives the range
			// 2621440-5242879.
			this.rangeEnd = (offset + length -1);
		}
		public void setContentType(String contentType) {
			this.contentType = contentType;
		}
		public void setCommit(boolean commit) {
			this.commit = commit;
		}
		
		public void setHeaders(Map<String, String> headers){
			this.headers = headers;
		}

		@Override
		public boolean beforeRequest(HttpRequestBase request, Exception e) {
			// Content-Type is set only when setContentType was called with a non-empty value.
			if (!TextUtils.isEmpty(contentType)) {
				request.setHeader("Content-Type", contentType);
			}
			request.setHeader("X-Lenovows-Range", new StringBuilder().append(rangeStart).append('-').append(rangeEnd).toString());
			request.setHeader("X-Lenovows-Part-Number", String.valueOf(partNumber));
			request.setHeader("X-Lenovows-Commit", String.valueOf(commit));
			// The auth token is read from the current account at request time rather than stored
			// in the intercepter.
			LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
			StringBuilder authBuilder = new StringBuilder();
			authBuilder.append("LenovoAuth LPSUST=\"").append(lenovoId.getSt("contact.cloud.lps.lenovo.com")).append("\"");
			request.setHeader("X-Lenovows-Authorization", authBuilder.toString());
			Log.d("header",new StringBuilder()
				.append(request.getFirstHeader("X-Lenovows-Range")).append(";")
				.append(request.getFirstHeader("X-Lenovows-Part-Number")).append(";")
				.append(request.getFirstHeader("X-Lenovows-Commit"))
				.toString());
			// The app's extra headers are only sent with the committing (last) segment
			if(commit && headers != null && !headers.isEmpty()){
				Set<Map.Entry<String, String>> entrySet = headers.entrySet();
				for(Map.Entry<String, String> header : entrySet){
					// addHeader is used rather than setHeader, so an app header sharing a name
					// with one set above is sent in addition to it, not in place of it.
					request.addHeader(header.getKey(), header.getValue());
				}
			}
			return false;
		}

		@Override
		public void afterRequest(HttpRequestBase httpRequest, HttpResponse httpResponse) {
		}

	}
}
