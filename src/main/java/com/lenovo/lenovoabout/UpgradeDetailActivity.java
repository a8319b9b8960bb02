package com.lenovo.lenovoabout;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.lenovoabout.downloadUtils.CheckService;
import com.lenovo.lenovoabout.downloadUtils.UpdateUtils;

/**
 * Upgrade screen: checks the update server, shows whether a newer version is offered, downloads
 * it and starts its installation. Extra "flag" 1 starts the download as soon as one is offered.
 */
public class UpgradeDetailActivity extends AppCompatActivity implements CheckService.CheckListener {
    public static final int STATE_NEW_VERSION = 1;
    public static final int STATE_LATEST_VERSION = 2;
    public static final int STATE_SYSTEM_VERSION = 3;
    public static final int STATE_NEW_NOT_INTALLED_VERSION = 4;

    private CheckService mService;
    private int mState;
    private TextView mStatus;
    private ProgressBar mProgress;
    private Button mButton;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((CheckService.LocalBinder) service).getService();
            mService.addListener(UpgradeDetailActivity.this);
            mService.checkVersion(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_detail);
        mStatus = (TextView) findViewById(R.id.upgrade_status);
        mProgress = (ProgressBar) findViewById(R.id.upgrade_progress);
        mButton = (Button) findViewById(R.id.upgrade_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService == null) {
                    return;
                }
                if (mState == STATE_NEW_NOT_INTALLED_VERSION) {
                    mService.install();
                } else {
                    mButton.setEnabled(false);
                    mService.download();
                }
            }
        });
        mStatus.setText(R.string.upgrade_checking);
        bindService(new Intent(this, CheckService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (mService != null) {
            mService.removeListener(this);
        }
        unbindService(mConnection);
        super.onDestroy();
    }

    @Override
    public void onCheckResult(String detail, int verCode, String link) {
        int installed = 0;
        int downloaded = -1;
        try {
            installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            String apk = UpdateUtils.getString(this, UpdateUtils.saveFileKey, "");
            if (!apk.isEmpty()) {
                downloaded = UpdateUtils.getApkVersionCode(this, apk);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (verCode <= installed) {
            mState = STATE_SYSTEM_VERSION;
            mStatus.setText(R.string.upgrade_latest);
            mButton.setVisibility(View.GONE);
            return;
        }
        mStatus.setText(getString(R.string.upgrade_new_version, verCode) + "\n" + detail);
        mButton.setVisibility(View.VISIBLE);
        if (downloaded >= verCode) {
            onDownloadComplete(null);
            return;
        }
        mState = STATE_NEW_VERSION;
        mButton.setText(R.string.upgrade_download);
        if (getIntent().getIntExtra("flag", 0) == 1) {
            mButton.performClick();
        }
    }

    @Override
    public void onDownloadProgress(long currSize, long allSize) {
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setMax((int) allSize);
        mProgress.setProgress((int) currSize);
    }

    @Override
    public void onDownloadComplete(String apkPath) {
        mState = STATE_NEW_NOT_INTALLED_VERSION;
        mProgress.setVisibility(View.GONE);
        mButton.setEnabled(true);
        mButton.setText(R.string.upgrade_install);
    }

    @Override
    public void onDownloadError(int errorCode) {
        mProgress.setVisibility(View.GONE);
        mButton.setEnabled(true);
        mStatus.setText(R.string.upgrade_failed);
    }
}
