package com.lenovo.leos.cloud.lcp.file.impl.profiles;

import android.content.Context;
import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.resultCode.ResultCodeUtil;
import com.lenovo.leos.cloud.lcp.file.entity.Entity;
import com.lenovo.leos.cloud.lcp.file.entity.FileEntity;
import com.lenovo.leos.cloud.lcp.file.entity.MetaInfo;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotAPI;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotFuture;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.BreakpointSupport;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.FileOutputPipe;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Stores profile records on the app config server: POST v1/profile/upload with the record's key,
 * category and data_value in the query and its attachment, if any, as the body. Calls answer a
 * result code, 0 for success.
 */
public class ProfilesFileAPIImpl<T extends Entity<? extends MetaInfo>> {

	static final String REALM = "contact.cloud.example";

	private int timeout;

	public static <T extends Entity<? extends MetaInfo>> ProfilesFileAPIImpl<T> getInstance(Context context) {
		return new ProfilesFileAPIImpl<T>();
	}

	private ProfilesFileAPIImpl() {
	}

	public void setDefaulTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int upload(ProgressListener listener, T entity) {
		Bundle bundle = new Bundle();
		listener.onStart(bundle);
		int result;
		try {
			ProfilesMetaInfo meta = (ProfilesMetaInfo) entity.getMetaInfo();
			StringBuilder url = new StringBuilder("v1/profile/upload?key=").append(URLEncoder.encode(meta.getKey(), "UTF-8"));
			if (meta.getCategory() != null) {
				url.append("&category=").append(URLEncoder.encode(meta.getCategory(), "UTF-8"));
			}
			url.append("&data_value=").append(URLEncoder.encode(meta.toJsonString(), "UTF-8"));
			byte[] body = new byte[0];
			if (entity instanceof FileEntity) {
				File file = ((FileEntity<?>) entity).getFile();
				body = new byte[(int) file.length()];
				RandomAccessFile in = new RandomAccessFile(file, "r");
				try {
					in.readFully(body);
				} finally {
					in.close();
				}
			}
			BizURIRoller roller = new BizURIRoller(LDSUtil.getAppConfigServer(), url.toString(),
					LcpConfigHub.init().getLenovoId(), REALM);
			JSONObject answer = new JSONObject(new String(new HttpRequestMachine().postForBytes(roller, body), "UTF-8"));
			result = answer.optInt("result", -1);
			listener.onSubProgress(body.length, body.length, bundle);
		} catch (Exception e) {
			result = ResultCodeUtil.parseResultCode(e);
		}
		bundle.putInt("result", result);
		listener.onFinish(bundle);
		return result;
	}

	public int download2File(String url, long size, String path, ProgressListener listener,
			BreakpointSupport<Serializable> breakpointSupport) {
		PilotFuture.PilotResult res = PilotAPI.getInstance(null)
				.download(new FileOutputPipe(url, size, path, breakpointSupport, listener)).get();
		int result = res.isOK() ? 0 : ResultCodeUtil.parseResultCode(res.getExceptions().get(0));
		Bundle bundle = new Bundle();
		bundle.putInt("result", result);
		if (listener != null) {
			listener.onFinish(bundle);
		}
		return result;
	}
}
