/*
 * Sends log lines to Android logcat and appends most of them, with a level tag and timestamp, to a
 * text file under external storage. It can also zip that log folder and post it to a feedback
 * endpoint. init must run first: it names the trace file after the app package, records whether
 * the app is debuggable, and installs a crash handler that traces fatal errors before passing them
 * on. Each trace write opens the file, appends, flushes and closes it.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public final class LogUtil {
    private static final String TAG="LogUtil";
    private static final int LOG_FILE_SIZE = 10 * 1024 * 1024;
    private static final String DEBUG = "DEBUG";
    private static final String INFO = "INFO";
    public static final String WARN = "WARN";
    public static final String ERROR = "ERROR";
    public static final String FATAL = "FATAL";
    public static final String USER_LOG_KEY = "userlog";
    /**
     * Used until init replaces it with the package name plus ".txt".
     */
    private static String logFilename = "lcp.sdk.trace.txt";
    private static boolean isAppDebugable=false;

    private LogUtil(){}

    public static void init() {
        Context ctx = ContextUtil.getContext();
        ApplicationInfo ai = ctx.getApplicationInfo();
        logFilename = ai.packageName + ".txt";
        isAppDebugable = isApkDebugable(ctx);

        // The previous default handler is captured so that crashes are still handed on after being
        // written to the trace file.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e("LogUtil", FATAL, ex);
                traceThrowable(FATAL, ex);
                defaultHandler.uncaughtException(thread, ex);
            }
        });
    }
    

    public static boolean isDebugModel(){
        return isAppDebugable;
    }

    /**
     * Reads the FLAG_DEBUGGABLE bit of the application flags; any exception leaves the result
     * false.
     */
    private static boolean isApkDebugable(Context context) {
		boolean debuggable = false;
		try {
			ApplicationInfo info = context.getApplicationInfo();
			debuggable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return debuggable;
	}

    public static void e(Throwable throwable) {
        if (throwable != null) {
            Log.e(TAG,ERROR , throwable);
            traceThrowable(ERROR, throwable);
        }
    }

    public static void e(String error) {
        Log.e(TAG, error);
        traceLog(ERROR, error);
    }
    

    public static void w(Throwable throwable) {
        if (throwable != null) {
            Log.w(TAG, throwable);
            traceThrowable(WARN, throwable);
        }
    }

    public static void w(String warn) {
        Log.w(TAG, warn);
        traceLog(WARN, warn);
    }
    

    public static void i(String info) {
        Log.i(TAG, info);
        traceLog(INFO, info);
    }

    public static void i(String tag,String info) {
        Log.i(tag, info);
        traceLog(INFO, info);
    }

    /**
     * Always goes to logcat at debug level, but reaches the trace file only when init found the
     * app debuggable, with the tag joined to the text by "|".
     */
    public static void devDebug(String tag,String info) {
        Log.d(tag, info);
        if (isAppDebugable){
        	traceLog(DEBUG, tag+"|"+info);
        }
    }

    /**
     * Unlike the other levels, d goes to logcat only, at info level, and never to the trace file;
     * null text is dropped.
     */
    public static void d(String debug) {
        if (debug != null){
            Log.i(TAG,debug);
        }
    }
    public static void d(String tag,String debug) {
        if (debug != null && tag != null){
            Log.i(tag,debug);
        }
    }
    
    /**
     * Clears the log folder through ZipUtil and deletes the zip left by getUserLogByZip;
     * getTraceFileWriter recreates the folder on the next entry if it is gone.
     */
    public static void clearUserLog(){
        ZipUtil.delFolder(getDefaultLogPath().getAbsolutePath());
        File zipFile = new File(getUserLogZipTempUrl());
        if (zipFile.exists()) {
            zipFile.delete();
        }
    }
    
    /**
     * Each query value is encoded with Uri.encode, so spaces or an "&" in the content cannot break
     * the query string.
     */
    public static String getUpLogUrl(String version,String device,String user,String content){
        StringBuilder url = new StringBuilder();
        url.append("https://pimapi.sync.example/");
        url.append("bm/feedback/logreport/");
        url.append("CloudSync/");
        url.append("submit.action?");
        url.append("version=").append(Uri.encode(version));
        url.append("&device=").append(Uri.encode(device));
        url.append("&user=").append(Uri.encode(user));
        url.append("&content=").append(Uri.encode(content));
        Log.i(TAG,"upload url="+url.toString());
        return url.toString();
    }
    /**
     * The zip is written to /data/log.zip under external storage, which lies outside the
     * /data/log/ folder it packs, and the same path is used on every call.
     */
    public static File getUserLogByZip() throws Exception {
        ZipUtil.createZip(getDefaultLogPath().getAbsolutePath(), getUserLogZipTempUrl());
        return new File(getUserLogZipTempUrl());
    }

    public static class ApkEnviroment{
        public static String getDevice() {
            StringBuilder s = new StringBuilder();
            s.append("device:");
            s.append(Build.MODEL).append("|");
            s.append("osVerCode:");
            s.append(android.os.Build.VERSION.SDK_INT).append("|");
            s.append("osVerName:");
            s.append(android.os.Build.VERSION.INCREMENTAL);
            return s.toString();
        }

        /**
         * Returns "0.1.0" when the package has no version name, and "" if the package lookup
         * throws.
         */
        public static String getAppVersionName() {

            String versionName = "";
            try {
                PackageManager pm = ContextUtil.getContext().getPackageManager();
                PackageInfo pi = pm.getPackageInfo(ContextUtil.getContext().getPackageName(), 0);
                versionName = pi.versionName;
                if (versionName == null || versionName.length() <= 0) {
                    return "0.1.0";
                }
            } catch (Exception e) {
            	ThrowableExtension.printStackTrace(e);
            }
            return versionName;
        }
        
        public static String getPackageName(){
            return ContextUtil.getContext().getPackageName();
        }
        
        /**
         * Any failure reading the user name leaves it as "", so an upload still goes ahead.
         */
        private static String getUsername(){
                String s="";
                try {
                    s = LsfWrapper.getUserName();
                } catch (Exception e) {
                }
                return s;
        }
        
    }   
    private static String getUserLogZipTempUrl() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/"
                + "log.zip";
    }
    
    /**
     * With bUploadLog false, the entity stays null and only the URL query carries the report.
     * Success needs a JSON reply whose "result" field reads as "200", after which the zip is
     * deleted. Bad JSON, a missing field or a network error is caught, logged through e (which
     * also writes to the trace file), and reported as false.
     */
    private static boolean upload(String key,String content,boolean bUploadLog){
        String version = ApkEnviroment.getAppVersionName();
        String device = ApkEnviroment.getDevice();
        String user = ApkEnviroment.getUsername();
        MultipartEntity entity = null;
        File logFile = null;
        try {
            if (bUploadLog) {
                Charset charset = Charset.forName("UTF-8");
                entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, charset);
                logFile = getUserLogByZip();
                FileBody fb = new FileBody(logFile, logFile.getName(),"application/octet-stream", "UTF-8");
                entity.addPart(key, fb);
            }
            URIRoller uriRoller = new URIRoller.DefaultURIRoller(getUpLogUrl(version, device, user, content));
            HttpRequestMachine m = new HttpRequestMachine();
            String responseStr= m.postForText(uriRoller, entity);
            Log.i(TAG,"upload"+responseStr);
            JSONObject json = new JSONObject(responseStr);
            String result = json.getString("result");
            if (result != null && result.equals("200")) {
                if (logFile != null && logFile.exists()) {
                    logFile.delete();
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e("LogUtil upload error\n"+e.getMessage());
            return false;
        }
    }
    public static boolean upload(String content,boolean bUploadLog){
        return upload(USER_LOG_KEY,content,bUploadLog);
    }

    private static void traceLog(String key, String log) {
        // Empty or null text writes nothing, not even the header line.
        if (TextUtils.isEmpty(log)) return;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        PrintWriter writer = null;
        try {
            writer = getTraceFileWriter();
            if (writer == null) return;
            // Each entry is a header line of level and local time in yyyy-MM-dd HH:mm:ss form,
            // followed by the text on its own line.
            writer.write(key + " " + df.format(new Date()) + "\n");
            writer.write(log);
            writer.write("\n");
            writer.flush();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // Closing here releases the file after every entry; no writer is kept between calls.
            IOUtil.close(writer);
        }
    }

    private static void traceThrowable(String key, Throwable t) {
        if (t == null) return;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        PrintWriter writer = null;
        try {
            writer = getTraceFileWriter();
            if (writer == null) return;
            writer.write(key + " " + df.format(new Date()) + "\n");
            // Writes the full stack trace, including any causes, after the header line.
            t.printStackTrace(writer);
            writer.write("\n");
            writer.flush();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            IOUtil.close(writer);
        }
    }
    

    private static PrintWriter getTraceFileWriter() throws FileNotFoundException,
            UnsupportedEncodingException {
        File logDir = getDefaultLogPath();
        PrintWriter writer = null;
        // A null writer comes back when the folder is missing and cannot be created; both trace
        // methods then skip the entry.
        if (logDir != null && (logDir.exists() || logDir.mkdirs())) {
            File logFile = new File(logDir.getAbsolutePath() + File.separator + logFilename);
            FileOutputStream fos = null;
            // Start the trace file over once it grows past the size limit
            if (logFile.exists() && logFile.length() > LOG_FILE_SIZE) {
                fos = new FileOutputStream(logFile, false);
            } else {
                fos = new FileOutputStream(logFile, true);
            }
            // Autoflush is off, so the trace methods flush explicitly before closing.
            writer = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"), false);
        }
        return writer;
    }

    private static File  getDefaultLogPath() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new File(rootPath + ROOT_PATH);
    }
    
    /**
     * Because this is a compile-time constant, its place after getDefaultLogPath does not matter.
     */
    private static final String ROOT_PATH = "/data/log/";

    public static String getDefaultLogFilePath() {
        return getDefaultLogPath().getAbsolutePath() + File.separator + logFilename;
    }
}
