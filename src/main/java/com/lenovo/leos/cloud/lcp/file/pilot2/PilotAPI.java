package com.lenovo.leos.cloud.lcp.file.pilot2;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.MultiTaskExecutor;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.TaskAssistant;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.TaskAssistantSuppliable;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.WriteOdometer;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.FileInputPipe;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.FileOutputPipe;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.InputPipe;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * File transfer with the pilot storage of one bucket. An upload is sent in ranged segments to
 * <server>/pilot/<bucket>/<upload id>, the callback data in the query; the last segment commits
 * it. A download is a plain, possibly ranged, GET of the file's address.
 */
public class PilotAPI {

	static final long PART_LENGTH = 4 * 1024 * 1024L;
	static final long SEGMENT_LENGTH = 1024 * 1024L;

	private static final Map<String, PilotAPI> instances = new HashMap<String, PilotAPI>();

	private final String bucket;
	private volatile String lpsust;
	private volatile int writeThreadCount = 1;

	public static synchronized PilotAPI getInstance(String bucket) {
		String name = bucket == null ? "default" : bucket;
		PilotAPI api = instances.get(name);
		if (api == null) {
			api = new PilotAPI(name);
			instances.put(name, api);
		}
		return api;
	}

	private PilotAPI(String bucket) {
		this.bucket = bucket;
	}

	public void ensureLogin(String realm, String lpsust) {
		this.lpsust = lpsust;
	}

	public void ensureLogin(Authenticator authenticator, CosOperator operator) {
		this.lpsust = operator.getLpsust();
		this.writeThreadCount = operator.getWriteThreadCount();
	}

	public PilotFuture upload(InputPipe pipe, Map<String, String> callback) {
		try {
			long length = pipe.contentLength();
			if (length <= 0) {
				throw new IOException("nothing to upload");
			}
			WriteOdometer odometer = pipe.loadOdometer();
			if (odometer == null) {
				String[] servers = Config.DEFAULT.getServers();
				if (servers.length == 0) {
					throw new IOException("pilot parameters not loaded");
				}
				String url = servers[0] + "/pilot/" + bucket + "/" + UUID.randomUUID() + "?" + query(callback);
				odometer = WriteOdometer.newInstance(new URIRoller.DefaultURIRoller(url), writeThreadCount, length,
						PART_LENGTH, SEGMENT_LENGTH);
				pipe.persistOdometer(odometer);
			}
			String contentType = pipe instanceof FileInputPipe ? ((FileInputPipe) pipe).getContentType() : null;
			return new PilotFuture(odometer, MultiTaskExecutor.getInstance().writeObject(pipe,
					new UploadAssistant(odometer, contentType), odometer));
		} catch (Exception e) {
			return PilotFuture.createFailFuture(e);
		}
	}

	public PilotFuture download(FileOutputPipe pipe) {
		try {
			TaskAssistant assistant = pipe instanceof TaskAssistantSuppliable
					? ((TaskAssistantSuppliable) pipe).getTaskAssistant() : new DownloadAssistant(pipe.getUrl());
			return new PilotFuture(pipe.getFile(), MultiTaskExecutor.getInstance().readObject(pipe, assistant));
		} catch (Exception e) {
			return PilotFuture.createFailFuture(e);
		}
	}

	private static String query(Map<String, String> callback) throws IOException {
		StringBuilder query = new StringBuilder();
		if (callback != null) {
			for (Map.Entry<String, String> entry : callback.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		return query.toString();
	}

	private void authorize(HttpRequestBase request) {
		if (!TextUtils.isEmpty(lpsust)) {
			String auth = "LenovoAuth LPSUST=\"" + lpsust + "\"";
			request.setHeader("Authorization", auth);
			request.setHeader("X-Lenovows-Authorization", auth);
		}
	}

	private class UploadAssistant implements TaskAssistant {
		private final WriteOdometer odometer;
		private final String contentType;

		UploadAssistant(WriteOdometer odometer, String contentType) {
			this.odometer = odometer;
			this.contentType = contentType;
		}

		@Override
		public void verifyResponse(Object response) throws IOException {
			try {
				int result = new JSONObject(new String((byte[]) response, "UTF-8")).optInt("result", -1);
				if (result != 0) {
					throw new IOException("pilot upload refused, result=" + result);
				}
			} catch (JSONException e) {
				throw new IOException("pilot upload answer unreadable", e);
			}
		}

		@Override
		public HttpRequestMachine.RequestIntercepter requestIntercepter(final long offset, final long segmentLength) {
			return new HttpRequestMachine.RequestIntercepter() {
				@Override
				public boolean beforeRequest(HttpRequestBase request, Exception e) {
					if (!TextUtils.isEmpty(contentType)) {
						request.setHeader("Content-Type", contentType);
					}
					request.setHeader("X-Lenovows-Range", offset + "-" + (offset + segmentLength - 1));
					request.setHeader("X-Lenovows-Part-Number", String.valueOf(odometer.partNumber(offset)));
					request.setHeader("X-Lenovows-Commit", String.valueOf(odometer.isLastOffset(offset)));
					authorize(request);
					return false;
				}

				@Override
				public void afterRequest(HttpRequestBase request, HttpResponse response) {
				}
			};
		}

		@Override
		public URIRoller requestURIRoller() {
			return (URIRoller) odometer.getTarget();
		}
	}

	private class DownloadAssistant implements TaskAssistant {
		private final String url;

		DownloadAssistant(String url) {
			this.url = url;
		}

		@Override
		public void verifyResponse(Object response) throws IOException {
		}

		@Override
		public HttpRequestMachine.RequestIntercepter requestIntercepter(final long offset, long segmentLength) {
			return new HttpRequestMachine.RequestIntercepter() {
				@Override
				public boolean beforeRequest(HttpRequestBase request, Exception e) {
					if (offset > 0) {
						request.setHeader("Range", "bytes=" + offset + "-");
					}
					authorize(request);
					return false;
				}

				@Override
				public void afterRequest(HttpRequestBase request, HttpResponse response) {
				}
			};
		}

		@Override
		public URIRoller requestURIRoller() {
			return new URIRoller.DefaultURIRoller(url);
		}
	}
}
