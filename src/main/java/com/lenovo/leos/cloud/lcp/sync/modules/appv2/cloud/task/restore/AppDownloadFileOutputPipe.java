/*
 * Downloads a file through the pilot FileOutputPipe and supplies a TaskAssistant that turns each
 * download segment into an HTTP Range header. The pilot asks getTaskAssistant for an assistant,
 * which builds one RequestIntercepter per segment (offset, length) and a URI roller over the one
 * download URL. When a segment covers the whole file from offset 0, no Range header is sent.
 * verifyResponse accepts every response unchanged.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.task.restore;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.BreakpointSupport;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.TaskAssistant;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.TaskAssistantSuppliable;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.FileOutputPipe;

import java.io.IOException;
import java.io.Serializable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * 改写pilot的FileOutputPipe实现类，按分段设置Range请求头进行下载
 */
public class AppDownloadFileOutputPipe extends FileOutputPipe implements TaskAssistantSuppliable {
	
	/**
	 * Kept here so getTaskAssistant can pass the URL and the full file length to each assistant it
	 * builds.
	 */
	private String downloadUrl;
	private long fileLength;

	public AppDownloadFileOutputPipe(String url, long responseLength, String filename, BreakpointSupport<Serializable> breakpointSupport, ProgressListener progressListener) {
		super(url, responseLength, filename, breakpointSupport, progressListener);
		this.downloadUrl = url;
		this.fileLength = responseLength;
	}
	
	@Override
	public TaskAssistant getTaskAssistant() {
		// A new assistant is built on each call; it holds only the URL and the length, so nothing
		// is shared between calls.
		return new AppDownloadUrlReadTaskAssistant(downloadUrl, fileLength);
	}

	public static class AppDownloadRequestIntercepter implements HttpRequestMachine.RequestIntercepter{

		private long rangeStart, rangeEnd;
		public AppDownloadRequestIntercepter(long rangeStart, long rangeEnd) {
			this.rangeStart = rangeStart;
			this.rangeEnd = rangeEnd;
		}
		@Override
		public boolean beforeRequest(HttpRequestBase httpRequest,
				Exception retryReasonException) {
			// A negative start marks a whole-file request, so the header is left off and the
			// server sends the full body.
			if ( rangeStart >= 0) {
				// Both ends are inclusive, as the Range header requires; the caller passes end =
				// offset + length - 1.
				String rangeParam = rangeStart+"-"+rangeEnd;
				httpRequest.setHeader("Range", "bytes="+rangeParam);
			}
			return false;
		}

		@Override
		public void afterRequest(HttpRequestBase httpRequest,
				HttpResponse httpResponse) {
		}
		
	}

	private static class AppDownloadUrlReadTaskAssistant implements TaskAssistant {
		private String url;
		private long fileLength;

		public AppDownloadUrlReadTaskAssistant(String url, long fileLength) {
			this.url = url;
			this.fileLength = fileLength;
		}

		@Override
		public void verifyResponse(Object response) throws IOException {

		}

		@Override
		public HttpRequestMachine.RequestIntercepter requestIntercepter(long offset,
				long segmentLength) {
			// 整个文件作为一段时不设置Range
			if (offset == 0 && segmentLength == fileLength) {
				return new AppDownloadRequestIntercepter(-1, -1);
			}
			// For example, offset 1000 and segmentLength 500 give "bytes=1000-1499".
			return new AppDownloadRequestIntercepter(offset,
					offset + segmentLength - 1);
		}

		@Override
		public URIRoller requestURIRoller() {
			// Every segment goes to the same URL; no other address is offered.
			return new URIRoller.DefaultURIRoller(url);
		}

	}

	
}
