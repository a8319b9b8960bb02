/*
 * Blocking HTTP helpers on the Apache client: a GET that returns the body, and a multipart POST
 * that uploads a byte array with form fields. Each call builds its own DefaultHttpClient with
 * 10-second connect and read timeouts and shuts its connection manager down when done, so nothing
 * is shared between calls. Both return the UTF-8 body only on status 200, and null otherwise,
 * after logging the outcome.
 */
package com.lenovo.smsparser.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtils2
{   
    /**
     * Every exception is logged and swallowed, so callers only see null on failure. A non-200
     * reply also gives null, and its body is discarded.
     */
    public static String httpGet(String url)
    {
        HttpGet httpGet = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
        String result = null;
        try
        {
            HttpResponse httpResp = httpClient.execute(httpGet);
            if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
                SmsLogger.warn("HttpUtils", "get success");
            }
            else
            {
                SmsLogger.warn("HttpUtils", "get fail!");
            }
        }
        catch (ClientProtocolException e)
        {
            SmsLogger.warn("HttpUtils", "ClientProtocolException: " + e);
        }
        catch (IOException e)
        {
            SmsLogger.warn("HttpUtils", "IOException: " + e);
        }
        catch (Exception e)
        {
            SmsLogger.warn("HttpUtils", "OtherException: " + e);
        }
        finally
        {
            // Runs on success and on failure, so the connections of this one-off client are
            // released either way.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }
    
    /**
     * Returns null at once for an empty uri. Each name/value pair becomes a text part, and content
     * goes into a part named "data" whose file name is a random UUID plus ".data".
     */
    public static String httpPostMultipart(List<NameValuePair> params, byte[] content, String uri)
    {
        if (TextUtils.isEmpty(uri))
        {
            return null;
        }

        HttpPost httpPost = new HttpPost(uri);
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

        String result = null;
        try
        {
            MultipartEntity multiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // A null or empty list adds no text parts; the data part is still sent.
            if (params != null && params.size() > 0)
            {
                for (NameValuePair currentParams : params)
                {
                    multiEntity.addPart(currentParams.getName(), new StringBody(currentParams.getValue()));
                    Log.e("httpUtils", "addPart : " + currentParams.getName() + ", " + currentParams.getValue());
                }
            }
            
            String fileName = UUID.randomUUID().toString();
            fileName += ".data";
            multiEntity.addPart("data", new ByteArrayBody(content, fileName));

            httpPost.setEntity(multiEntity);
            HttpResponse httpResp = httpClient.execute(httpPost);
            // Logs the status code at error level before checking it.
            Log.e("HttpUtils", "httpResp : " + httpResp.getStatusLine().getStatusCode());
            if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
                SmsLogger.warn("HttpUtils", "post success, result=" + result);
            }
            else
            {
                SmsLogger.warn("HttpUtils", "post fail!");
            }
        }
        catch (ConnectTimeoutException e)
        {
            SmsLogger.warn("HttpUtils", "ConnectTimeoutException: " + e);
        }
        catch (ClientProtocolException e)
        {
            SmsLogger.warn("HttpUtils", "ClientProtocolException: " + e);
        }
        catch (IOException e)
        {
            SmsLogger.warn("HttpUtils", "IOException: " + e);
        }
        finally
        {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

}
