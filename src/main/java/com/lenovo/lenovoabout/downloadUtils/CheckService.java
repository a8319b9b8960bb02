package com.lenovo.lenovoabout.downloadUtils;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.google.gson.Gson;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.lenovoabout.gsonbean.SusResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the update server (SUS) for a newer version of this app, downloads its package and
 * starts its installation. Listeners hear of each step on the main thread.
 */
public class CheckService extends Service {
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_NO_UPDATE = 2;
    private static final String TAG = "CheckService";

    public interface CheckListener {
        void onCheckResult(String detail, int verCode, String link);

        void onDownloadProgress(long currSize, long allSize);

        void onDownloadComplete(String apkPath);

        void onDownloadError(int errorCode);
    }

    public class LocalBinder extends Binder {
        public CheckService getService() {
            return CheckService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final List<CheckListener> mListeners = new ArrayList<CheckListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void addListener(CheckListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(CheckListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Sends this app's package name and version code; the reply names the newest version, which
     * is stored with its description and link and handed to onCheckResult. A failed check is
     * reported through onDownloadError(ERROR_NETWORK) only when the user asked for it.
     */
    public void checkVersion(final boolean userRequest) {
        new Thread() {
            @Override
            public void run() {
                try {
                    int current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    HttpURLConnection conn = (HttpURLConnection) new URL(LDSUtil.getServerAddress("rapp001")[0] + "sus/check?PackageName="
                            + URLEncoder.encode(getPackageName(), "UTF-8") + "&VerCode=" + current)
                            .openConnection();
                    final SusResponse reply;
                    try {
                        reply = new Gson().fromJson(new InputStreamReader(conn.getInputStream(), "UTF-8"),
                                SusResponse.class);
                    } finally {
                        conn.disconnect();
                    }
                    final int verCode = reply.getVerCode() == null ? current : Integer.parseInt(reply.getVerCode());
                    UpdateUtils.putString(CheckService.this, UpdateUtils.checkDetailKey, reply.getUpdateDesc());
                    UpdateUtils.putInt(CheckService.this, UpdateUtils.checkVersionCodeKey, verCode);
                    UpdateUtils.putString(CheckService.this, UpdateUtils.checkLinkKey, reply.getDownloadURL());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (CheckListener l : new ArrayList<CheckListener>(mListeners)) {
                                l.onCheckResult(reply.getUpdateDesc(), verCode, reply.getDownloadURL());
                            }
                        }
                    });
                } catch (IOException | PackageManager.NameNotFoundException | RuntimeException e) {
                    Log.w(TAG, "check failed", e);
                    if (userRequest) {
                        postError(ERROR_NETWORK);
                    }
                }
            }
        }.start();
    }

    /** Downloads the package the last check named into the app's files, then onDownloadComplete. */
    public void download() {
        final String link = UpdateUtils.getString(this, UpdateUtils.checkLinkKey, null);
        if (link == null) {
            postError(ERROR_NO_UPDATE);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                File apk = new File(getExternalFilesDir(null), "update.apk");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
                    try {
                        final long total = conn.getContentLength();
                        InputStream in = conn.getInputStream();
                        OutputStream out = new FileOutputStream(apk);
                        try {
                            byte[] buf = new byte[8192];
                            long done = 0;
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                                done += n;
                                final long now = done;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (CheckListener l : new ArrayList<CheckListener>(mListeners)) {
                                            l.onDownloadProgress(now, total);
                                        }
                                    }
                                });
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "download failed", e);
                    postError(ERROR_NETWORK);
                    return;
                }
                final String path = apk.getAbsolutePath();
                UpdateUtils.putString(CheckService.this, UpdateUtils.saveFileKey, path);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (CheckListener l : new ArrayList<CheckListener>(mListeners)) {
                            l.onDownloadComplete(path);
                        }
                    }
                });
            }
        }.start();
    }

    /** Opens the system installer on the downloaded package. */
    public void install() {
        String path = UpdateUtils.getString(this, UpdateUtils.saveFileKey, "");
        if (path.isEmpty() || !new File(path).exists()) {
            postError(ERROR_NO_UPDATE);
            return;
        }
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".update", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void postError(final int errorCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CheckListener l : new ArrayList<CheckListener>(mListeners)) {
                    l.onDownloadError(errorCode);
                }
            }
        });
    }
}
