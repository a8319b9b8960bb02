/*
 * Sends HTTP requests through HttpURLConnection and launches intents that show web pages.
 * postUrlEncoded and httpGet read the whole response into a byte buffer and decode it as UTF-8.
 * postMultipartData delegates to postMultipart, which writes the form fields, one file part and a
 * closing delimiter, in that order. All three writers use the same "*****" boundary, so the string
 * must match in every place it appears. The request methods release their streams through
 * closeQuietly in finally blocks, and the four openWebView variants differ only in the flags and
 * extras they put on an intent for the same activity.
 */
package com.lenovo.calendar.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpUtils2 {
    /**
     * Parameters are sent URL-encoded in the query string, and the request has no body. Returns null
     * for an empty url and an empty string after an I/O failure. A null param value and a non-200
     * status throw out of this method.
     */
    public static String postUrlEncoded(Map<String, Object> param,
            String url) {

        if (TextUtils.isEmpty(url)) {// ---given rest service null and return
                                     // ---
            return null;
        }
        InputStream inStrm = null;
        HttpURLConnection httpConnection = null;
        // One 1 KB buffer is reused for every read; only the bytes actually read are copied out.
        byte[] buffer = new byte[1024];
        // ---open an input stream using URL and HttpUrlConnection classes---
        StringBuilder builder = new StringBuilder();
        try {
            StringBuilder srtparam = new StringBuilder();
            // param must not be null. Keys and values are added in the map's iteration order, so
            // {"a":1, "b":"x y"} builds "a=1&b=x+y&", because URLEncoder turns a space into '+'.
            for(Map.Entry<String, Object> en : param.entrySet()){
                srtparam.append(URLEncoder.encode(en.getKey(), "UTF-8"));
                srtparam.append("=");
                srtparam.append(URLEncoder.encode(en.getValue().toString(), "UTF-8"));
                srtparam.append("&");
            }
            // Drops the trailing '&' left by the loop. The guard skips an empty map, where
            // lastIndexOf would return -1 and deleteCharAt would throw.
            if(srtparam.length() > 0) {
                srtparam.deleteCharAt(srtparam.lastIndexOf("&"));
            }
            
            // The '?' is added only when there is at least one parameter, so an empty map posts to
            // url unchanged.
            URL restServiceURL = 
                    new URL(url + (srtparam.length() > 0 ? "?" + srtparam.toString() : ""));
            httpConnection = (HttpURLConnection) restServiceURL
                    .openConnection();
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setDoInput(true);
            httpConnection.setUseCaches(false);

            // getResponseCode sends the request. The RuntimeException thrown here is not an
            // IOException, so neither catch below handles it, but the finally block still closes
            // the stream and disconnects.
            if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException(
                        "HTTP POST Request Failed with Error code : "
                                + httpConnection.getResponseCode());
            }

            inStrm = httpConnection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int length = 0;
            // Bytes are collected until -1 and decoded only once at the end, so a multi-byte UTF-8
            // character split across two reads still decodes correctly.
            while ((length = inStrm.read(buffer)) != -1) {
                bytes.write(buffer, 0, length);
            }
            builder.append(bytes.toString("UTF-8"));
        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so it must be caught first; both
            // handlers log and print the stack trace the same way.
            Logger.debug("appachtest", "HttpUtils doPost 1 Exception: " + e);
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            Logger.debug("appachtest", "HttpUtils doPost 1 Exception: " + e);
            ThrowableExtension.printStackTrace(e);
        } finally {
            // inStrm is still null when the failure came before getInputStream, and closeQuietly
            // skips null.
            closeQuietly(inStrm);
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        // On a caught exception, this is empty.
        return builder.toString();
    }

    /**
     * Performs a GET request and returns the response body.
     * 
     * @param url url
     */
    public static String httpGet(String url) {

        InputStream inStrm = null;
        HttpURLConnection httpConnection = null;
        byte[] buffer = new byte[1024];
        // ---open an inputstream using URL and HttpUrlConnection classes---
        StringBuilder builder = new StringBuilder();
        try {
            // There is no empty-url guard here. A null or empty url makes new URL throw
            // MalformedURLException, which is logged, so the method returns "" rather than null.
            URL restServiceURL = new URL(url);
            httpConnection = (HttpURLConnection) restServiceURL
                    .openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Accept", "application/json");

            // As in postUrlEncoded, a non-200 status escapes the method unchecked after finally
            // has cleaned up.
            if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException(
                        "HTTP GET Request Failed with Error code : "
                                + httpConnection.getResponseCode());
            }

            inStrm = httpConnection.getInputStream();

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int length = 0;
            while ((length = inStrm.read(buffer)) != -1) {
                bytes.write(buffer, 0, length);
            }
            builder.append(bytes.toString("UTF-8"));
        } catch (MalformedURLException e) {
            Logger.debug("appachtest", "HttpUtils doGet Exception: " + e);
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            Logger.debug("appachtest", "HttpUtils doGet Exception: " + e);
            ThrowableExtension.printStackTrace(e);
        } finally {
            closeQuietly(inStrm);
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        // The result is "" whenever one of the catches above ran.
        return builder.toString();
    }
    
    /*
     * upload by multipart data
     */
    public static String postMultipartData(Map<String, Object> nameValuePairs, byte[] content,
            String mUrl) {
        // The file part is always named "data", and its file name is a random UUID plus ".data",
        // so each upload gets a distinct name.
        return postMultipart(nameValuePairs, "data", UUID.randomUUID().toString() + ".data",
                content, mUrl);
    }
    
    /*
     * upload by multipart data
     */
    public static String postMultipart(Map<String, Object> nameValuePairs, String propertyName,
            String fileName, byte[] content, String mUrl) {
        if (TextUtils.isEmpty(mUrl)) {// ---given rest service null and return
                                      // ---
            return null;
        }
        // result stays null unless the whole exchange succeeds, because every failure below lands
        // in a catch.
        String result = null;
        // The Content-Type header announces this boundary, and writeFormFields and writeFilePart
        // repeat the same literal in each part's delimiter.
        String boundary = "*****";
        HttpURLConnection httpUrlConnection = null;
        DataOutputStream request = null;
        InputStream in = null;
        try {
            URL url = new URL(mUrl);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setDoOutput(true);

            // Method and headers must be set before connect(), since HttpURLConnection rejects
            // request property changes once it is connected.
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
            httpUrlConnection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);

            httpUrlConnection.connect();

            request = new DataOutputStream(httpUrlConnection.getOutputStream());

            // Field parts come first, then the file part, and then the closing delimiter; that
            // order keeps the stream a single well-formed multipart body.
            writeFormFields(request, nameValuePairs);

            writeFilePart(request, propertyName, fileName, content);

            // The "--" after the boundary marks the final delimiter that ends the body.
            request.writeBytes("--" + boundary + "--\r\n");
            request.writeBytes("\r\n");

            // Unlike the other request methods, this RuntimeException is caught by the generic
            // Exception handler below, so a non-200 status makes the method return null.
            if (httpUrlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException("HTTP POST Request Failed with Error code : "
                        + httpUrlConnection.getResponseCode());
            }

            in = httpUrlConnection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            int value;
            // Reads one byte at a time until end of stream.
            while ((value = in.read()) != -1) {
                out.write(value);
            }
            httpUrlConnection.disconnect();
            // Decodes with the platform default charset, whereas postUrlEncoded and httpGet name
            // UTF-8.
            result = new String(out.toByteArray());
        } catch (ConnectTimeoutException e) {
            Logger.debug("appachtest", "HttpUtils doPostConnectTimeoutException: " + e);
        } catch (IOException e) {
            Logger.debug("appachtest", "HttpUtils doPostIOException: " + e);
        } catch (Exception e) {
            // Catches the non-200 RuntimeException above and a ClassCastException from
            // writeFormFields for a non-String value.
            Logger.debug("appachtest", "HttpUtils doPost Exception: " + e);
            ThrowableExtension.printStackTrace(e);
        } finally {
            closeQuietly(request);
            closeQuietly(in);
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }

        return result;
    }

    /**
     * Writes one part per map entry: a boundary line, a Content-Disposition header naming the
     * field, a blank line, and then the value.
     */
    private static void writeFormFields(DataOutputStream request,
            Map<String, Object> nameValuePairs) throws Exception {
        String boundary = "*****";

        Set<String> keySet = nameValuePairs.keySet();
        Iterator<String> iterator = keySet.iterator();

        String name, value;

        while (iterator.hasNext()) {
            name = iterator.next();
            // Each value is cast to String, so the map may hold only String values even though it
            // is declared with Object.
            value = (String) nameValuePairs.get(name);

            request.writeBytes("--" + boundary + "\r\n");
            request.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
            request.writeBytes("\r\n");
            
            // Values are URL-encoded before they are written, so a field value "New York" travels
            // as "New+York".
            request.writeBytes(urlEncode(value) + "\r\n");
        }
    }

    private static String urlEncode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Ignores null. An IOException from close is printed but not thrown, so the finally blocks
     * that call this still go on to disconnect.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Writes the file part header with the URL-encoded file name and an application/octet-stream
     * type, then the raw content bytes unchanged, then CRLF before the closing delimiter.
     */
    private static void writeFilePart(DataOutputStream request, String propertyName,
            String fileName, byte[] content) throws Exception {
        String boundary = "*****";

        request.writeBytes("--" + boundary + "\r\n");
        request.writeBytes("Content-Disposition: form-data; name=\"" + propertyName
                + "\"; filename=\"" + urlEncode(fileName) + "\"\r\n");
        request.writeBytes("Content-Type: " + "application/octet-stream" + "\r\n");
        request.writeBytes("\r\n");

        request.write(content);
        request.writeBytes("\r\n");
    }

    public static void openLink(Context mContext, String link) {
        if(link != null && !link.isEmpty()) {
            Intent intent = new Intent();
            if(!link.startsWith("http://") && !link.startsWith("https://")) {
                intent.setData(Uri.parse("http://" + link));
            } else {
                intent.setData(Uri.parse(link));
            }
            intent.setAction(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer.
            // ActivityNotFoundException, raised when no installed app handles the URI, is printed
            // rather than thrown.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
    
    /**
     * Starts the web view activity with NEW_TASK and CLEAR_TASK, so the target task is cleared
     * before the page opens. Unlike openLink, nothing is caught here, and a null or empty url does
     * nothing.
     */
    public static void openWebView(Context mContext, String url) {
        if(url != null && !url.isEmpty()) {
            final Intent mIntent = new Intent();
            mIntent.setClassName(mContext, "com.lenovo.calendar.advertisment.CalendarWebViewActivity");
            mIntent.putExtra("url_address", url);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(mIntent);
        }
    }
    
    /**
     * Adds no task flags, so the page opens in the caller's task. This needs an Activity context,
     * because the method does not add FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openWebViewInApp(Context mContext, String url) {
        if(url != null && !url.isEmpty()) {
            final Intent mIntent = new Intent();
            mIntent.setClassName(mContext, "com.lenovo.calendar.advertisment.CalendarWebViewActivity");
            mIntent.putExtra("url_address", url);
            mContext.startActivity(mIntent);
        }
    }
    
    /**
     * Same as openWebViewInApp, but it also passes the has_cache extra for the activity to read.
     */
    public static void openWebViewWithCache(Context mContext, String url, boolean hasCache) {
        if(url != null && !url.isEmpty()) {
            final Intent mIntent = new Intent();
            mIntent.setClassName(mContext, "com.lenovo.calendar.advertisment.CalendarWebViewActivity");
            mIntent.putExtra("url_address", url);
            mIntent.putExtra("has_cache", hasCache);
            mContext.startActivity(mIntent);
        }
    }
    
    /**
     * Same as openWebViewWithCache, and it also passes run_on_lock.
     */
    public static void openWebViewWithCacheAndLock(Context mContext, String url, boolean hasCache,
            boolean runOnLockScreen) {
        if (url != null && !url.isEmpty()) {
            final Intent mIntent = new Intent();
            mIntent.setClassName(mContext,
                    "com.lenovo.calendar.advertisment.CalendarWebViewActivity");
            mIntent.putExtra("url_address", url);
            mIntent.putExtra("has_cache", hasCache);
            mIntent.putExtra("run_on_lock", runOnLockScreen);
            mContext.startActivity(mIntent);
        }
    }
}
