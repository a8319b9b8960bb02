package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * The requests and progress of a calendar task, as its steps use them.
 */
public interface HttpProvider extends StepProgressListener {

	HttpResponse getForHttpResponse(URIRoller uriRoller) throws IOException;

	String post(URIRoller uriRoller, byte[] postData, boolean needGzip) throws IOException;

	String post(URIRoller uriRoller, MultipartEntity postData) throws IOException;

	String get(URIRoller uriRoller, boolean needGzip) throws IOException;

	byte[] getBytes(URIRoller uriRoller, boolean needGzip) throws IOException;

	void setProgressStatus(int state);
}
