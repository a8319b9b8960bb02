/*
 * Uploads one zipped MMS message to the MMS server's "backup" command as a multipart POST. The
 * "json" part carries the entity's JSON and the "file" part carries its temporary zip. A server
 * result of 0 yields true. The entity is validated before anything is built, so invalid input
 * throws before any request is sent.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.task.backup;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.resultCode.ResultCode;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.dao.vo.RequestMmsEntity;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.exception.ValidateErrorException;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.util.StringUtils;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleMmsUploader implements ResultCode {
	
	private static final int RESULT_EMPTY_PARAMETER = 9;
	private static final String TAG = "MMSUpload";
	
	private Context mContext = null;
	private String uploadUrl = "";
	
	protected HttpRequestMachine httpMachine;
	
	
	public SingleMmsUploader(final HttpRequestMachine httpMachine) {
		mContext = ContextUtil.getContext();
		assert(mContext != null);
		this.httpMachine = httpMachine;
	}
	
	private void prepareBackup() {
		uploadUrl = "backup";
	}

	/**
	 * This total grows across every backup call on the instance and is added before posting, so
	 * failed uploads count too. For example, 300 JSON bytes and a 10,000-byte zip add 10,300.
	 */
	private long flow = 0;
	/**
	 * backup the transferring mms file to cloud
	 * @param rme rme
	 * @return true if mms backup success
	 */
	public boolean backup(RequestMmsEntity rme) throws IOException {
		
			try {
				prepareBackup();
				// ValidateErrorException is not caught here, so it reaches the caller's upload
				// loop and stops it.
				validateMmsInfo(rme);
				
				Charset utf8 = Charset.forName("UTF-8");
				MultipartEntity multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,null,utf8);
				
				// The JSON bytes use the platform default charset, while the multipart entity
				// itself is declared UTF-8.
				byte[] jsonBytes = rme.toJson().toString().getBytes(Charset.defaultCharset().name());
				ByteArrayBody body = new ByteArrayBody(jsonBytes, "json");
				multiPartEntity.addPart("json",body);
				flow += jsonBytes.length;
				
				File file = new File(rme.getTmpFilepath());
				FileBody fileBody = new FileBody(file, file.getName(), "application/octet-stream", "UTF-8");
				multiPartEntity.addPart("file", fileBody);
				flow += file.length();
				
				LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
				BizURIRoller roller = new BizURIRoller(LDSUtil.getMmsServer(), uploadUrl, lenovoId, "contact.cloud.sync.example");
				String respString = null;
				// A network IOException propagates. An unparsable reply is logged and returns
				// false.
				respString = httpMachine.postForText(roller, multiPartEntity);
				JSONObject respJson = new JSONObject(respString);
				int resultCode = respJson.optInt("result");
				// Any non-zero result code falls through to false.
				if (resultCode == 0) {
					return true;
				}
			} catch (JSONException e) {
				LogUtil.e(e);
				return false;
			}
		return false;
	}
	
	public long getFlow(){
		return flow;
	}
	
	private void validateMmsInfo(RequestMmsEntity rme){
		if(StringUtils.isEmpty(rme.getAddress())){
			throw new ValidateErrorException(RESULT_EMPTY_PARAMETER, "address is empty");
		}
		// A date of 0 counts as missing, just like an empty address.
		if(rme.getDate() == 0){
			throw new ValidateErrorException(RESULT_EMPTY_PARAMETER, "date is 0");
		}
		if(StringUtils.isEmpty(rme.getTmpFilepath())){ // 初筛，这里不应该出现
			throw new ValidateErrorException(RESULT_EMPTY_PARAMETER, "tmpFIlepath is empty");
		}
	}
	
}
