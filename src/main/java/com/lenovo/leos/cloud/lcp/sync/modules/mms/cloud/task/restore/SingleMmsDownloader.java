/*
 * Downloads one MMS message from the cloud revert service and stores its zip content locally.
 * revert posts the request body and passes the response to wapperResult, which reads a JSON
 * metadata block whose byte length comes from the metadata-length header and parses it into a
 * RequestMmsEntity. It then writes the rest of the ungzipped body to that entity's zip file and
 * records the path. flow accumulates the bytes read from both parts.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.task.restore;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.dao.vo.RequestMmsEntity;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.util.MmsFileUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleMmsDownloader {
    private Context context;
    protected HttpRequestMachine httpMachine;

    private JSONObject body;
    /**
     * Metadata plus zip bytes read by this instance; it only ever grows.
     */
    private long flow = 0;
	
	public long getFlow() {
		return flow;
	}

	public SingleMmsDownloader(JSONObject body, HttpRequestMachine httpMachine) {
        this.context = ContextUtil.getContext();
        assert(context != null);
		this.body = body;
		this.httpMachine = httpMachine;
	}
	
	public RequestMmsEntity revert() throws IOException{
		String downloadUrl = "revert";
        LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
        BizURIRoller roller = new BizURIRoller(LDSUtil.getMmsServer(), downloadUrl, lenovoId, "contact.cloud.example");
        // The body JSON is sent as UTF-8 text, and the response is parsed in place.
        HttpResponse response = httpMachine.post(roller, body.toString(), "UTF-8");
        return wapperResult(response, RequestMmsEntity.class);
	}
	
	/**
	 * IO, JSON and reflection errors are printed and swallowed, so the caller may get an entity
	 * with no tmp file path, or null if instantiation failed.
	 */
	private RequestMmsEntity wapperResult(final HttpResponse response, final Class<? extends RequestMmsEntity> resultType){
        FileOutputStream  os = null;
        InputStream input = null;
        RequestMmsEntity result = null;
        try{
            result = resultType.newInstance();
            //1) metadata
            Integer jsonSize = Integer.valueOf(response.getHeaders("metadata-length")[0].getValue());
            if (jsonSize < 0) {
                throw new IOException("Invalid metadata-length: " + jsonSize);
            }
            //compressed metadata
            HttpEntity entity = response.getEntity();
            // Metadata and zip come from this one stream, so the metadata must be read first to
            // leave the stream positioned at the zip bytes.
            input = AndroidHttpClient.getUngzippedContent(entity);
            
            byte[] jsonByte = readMetadata(input, jsonSize);
            String jsonStr = "";
            if (jsonByte.length > 0) {
                jsonStr = new String(jsonByte, "UTF8");
            }

            flow += jsonByte.length;
            JSONObject respJson = new JSONObject(jsonStr);
            result.parse(respJson);
            //2) Zip Content
            File zipFile = MmsFileUtil.getZipFile(result);
            os = new FileOutputStream(zipFile);
            byte[] b = new byte[1024];
            int count = input.read(b,0,1024);
            while(count > 0){
                os.write(b, 0, count);
                flow += count;
                count = input.read(b,0,1024);
            }
            os.flush();
            result.setTmpFilepath(zipFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            IOUtil.close(os, input);
        }
        return result;
    }

    /**
     * Reads up to length bytes and stops early at end of stream, so the result may be shorter; for
     * example length 3000 reads 1024, 1024, then 952. The initial buffer is capped at 8192 so a
     * large header value is not preallocated.
     */
    private static byte[] readMetadata(InputStream input, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buf = new byte[1024];
        int remaining = length;
        while (remaining > 0) {
            int n = input.read(buf, 0, Math.min(buf.length, remaining));
            if (n == -1) {
                break;
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
