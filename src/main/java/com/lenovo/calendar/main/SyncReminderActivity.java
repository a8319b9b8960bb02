package com.lenovo.calendar.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.account.AccountSyncManager;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.CalendarAutoSyncController;

/**
 * The prompt SyncLoginPromptHelper starts after a reminder or birthday is saved: mode 0 asks the
 * user to sign in, mode 1 to turn on auto sync. "Later" keeps it away for today, "never" for good.
 */
public class SyncReminderActivity extends Activity implements View.OnClickListener {

    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_reminder_activity);
        mode = getIntent().getIntExtra("extra_key_mode", 0);
        ((TextView) findViewById(R.id.sync_prompt_message)).setText(mode == 1
                ? R.string.sync_prompt_sync : R.string.sync_prompt_login);
        Button ok = (Button) findViewById(R.id.sync_prompt_ok);
        ok.setText(mode == 1 ? R.string.sync_auto : R.string.sync_prompt_sign_in);
        ok.setOnClickListener(this);
        findViewById(R.id.sync_prompt_later).setOnClickListener(this);
        findViewById(R.id.sync_prompt_never).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sync_prompt_ok) {
            if (mode == 1) {
                AccountSyncManager.setAutoSyncEnabled(this, true);
                CalendarAutoSyncController.setIsAutoSync(true);
            } else {
                AccountSyncManager.showAccountPage(this);
            }
        } else if (id == R.id.sync_prompt_later) {
            SyncLoginPromptHelper.rejectToday(this);
        } else if (mode == 1) {
            SyncLoginPromptHelper.setSyncAlertPrompt(this, false);
        } else {
            SyncLoginPromptHelper.setLoginAlertPrompt(this, false);
        }
        finish();
    }
}
