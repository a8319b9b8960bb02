package com.lenovo.leos.cloud.lcp.common.httpclient;

import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpAbortException;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatusXXXException;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends the SDK's requests on the shared client. Each request takes its address and headers from a
 * URIRoller and rolls on to the next address when one fails; an answer other than 2xx throws its
 * HttpStatus exception. A thread whose requests are turned off (its task was cancelled) gets an
 * HttpAbortException.
 */
public class HttpRequestMachine {

	/**
	 * Sees each request before it goes (returning true stops it) and each answer.
	 */
	public interface RequestIntercepter {
		boolean beforeRequest(HttpRequestBase request, Exception retryReason);

		void afterRequest(HttpRequestBase request, HttpResponse response);
	}

	private static final Set<Long> turnedOff = java.util.Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

	private RequestIntercepter intercepter;

	public void setRequestIntercepter(RequestIntercepter intercepter) {
		this.intercepter = intercepter;
	}

	public static void turnOffRequest(long threadId) {
		turnedOff.add(threadId);
	}

	public static void turnOnRequest(long threadId) {
		turnedOff.remove(threadId);
	}

	public static void recycleHttpResponse(HttpResponse response) throws IOException {
		if (response != null && response.getEntity() != null) {
			EntityUtils.consume(response.getEntity());
		}
	}

	public HttpResponse get(URIRoller roller) throws IOException {
		return execute(new HttpGet(), roller);
	}

	public HttpResponse get(URIRoller roller, int timeout) throws IOException {
		HttpGet get = new HttpGet();
		HttpConnectionParams.setConnectionTimeout(get.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(get.getParams(), timeout);
		return execute(get, roller);
	}

	public byte[] getForBytes(URIRoller roller) throws IOException {
		return toBytes(get(roller));
	}

	public String getForText(URIRoller roller) throws IOException {
		return toText(get(roller));
	}

	public HttpResponse post(URIRoller roller, HttpEntity entity) throws IOException {
		HttpPost post = new HttpPost();
		post.setEntity(entity);
		return execute(post, roller);
	}

	public HttpResponse post(URIRoller roller, byte[] data, String contentType) throws IOException {
		ByteArrayEntity entity = new ByteArrayEntity(data);
		entity.setContentType(contentType);
		return post(roller, entity);
	}

	public HttpResponse post(URIRoller roller, String data, String charset) throws IOException {
		return post(roller, new StringEntity(data, charset == null ? "UTF-8" : charset));
	}

	public byte[] postForBytes(URIRoller roller, byte[] data) throws IOException {
		return toBytes(post(roller, data, null));
	}

	public byte[] postForBytes(URIRoller roller, HttpEntity entity) throws IOException {
		return toBytes(post(roller, entity));
	}

	public String postForText(URIRoller roller, String data) throws IOException {
		return toText(post(roller, data, "UTF-8"));
	}

	public String postForText(URIRoller roller, HttpEntity entity) throws IOException {
		return toText(post(roller, entity));
	}

	public String postForText(URIRoller roller, List<BasicNameValuePair> params) throws IOException {
		return toText(post(roller, new UrlEncodedFormEntity(params, "UTF-8")));
	}

	private HttpResponse execute(HttpRequestBase request, URIRoller roller) throws IOException {
		IOException last = null;
		while (true) {
			if (turnedOff.contains(Thread.currentThread().getId())) {
				throw new HttpAbortException("request turned off");
			}
			roller.rollHttpRequest(request, last);
			if (request.getURI() == null) {
				throw last != null ? last : new IOException("no address to request");
			}
			if (intercepter != null && intercepter.beforeRequest(request, last)) {
				throw new HttpAbortException("request stopped: " + request.getURI());
			}
			try {
				HttpResponse response = HttpClientFactory.getHttpClient().execute(request);
				if (intercepter != null) {
					intercepter.afterRequest(request, response);
				}
				int status = response.getStatusLine().getStatusCode();
				if (status < 200 || status >= 300) {
					recycleHttpResponse(response);
					throw HttpStatusXXXException.of(status);
				}
				return response;
			} catch (IOException e) {
				if (e instanceof HttpAbortException || turnedOff.contains(Thread.currentThread().getId())) {
					throw e;
				}
				roller.recordException(e);
				last = e;
			}
		}
	}

	private static byte[] toBytes(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		return entity == null ? new byte[0] : IOUtil.readBytes(entity.getContent());
	}

	private static String toText(HttpResponse response) throws IOException {
		return new String(toBytes(response), "UTF-8");
	}
}
