/*
 * Shows an account's sync status: a table of local and cloud counts for events, reminders and
 * birthdays, an auto-sync checkbox, and a button that starts a sync at once. onCreate builds the
 * table rows in initViews, registers an observer that closes the screen on logout, and starts a
 * SyncTask. The task counts local records and asks the cloud for its counts on a background
 * thread, then fills the table on the UI thread. While a sync runs, the listener updates the
 * progress bar and status text. On finish it starts a new SyncTask when either result code is
 * zero, so the counts refresh. onDestroy removes the observer and cancels the last started task.
 */
package com.lenovo.calendar.account;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.Logger;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.CalendarCloudInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.CalendarSupportQueryAPI;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.BirthDayDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.BirthDayDaoImp;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.LeReminderDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.LeReminderDaoImp;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.CalendarAutoSyncController;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.LenovoUserStatusReceiver.LsfUserStatusObservable;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.LenovoUserStatusReceiver.LsfUserStatusObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccountInfoActivity extends Activity implements OnClickListener,
        OnCheckedChangeListener {

    private Context context = this;
    /**
     * Labels for the table rows. Entry 0 is the header row. Entries 1 to 3 match, in order, the
     * three SyncInfo entries that querySyncInfo returns: events, reminders, birthdays.
     */
    private int[] syncItemLabels = new int[]{R.string.sync_type,
            R.string.events, R.string.reminders, R.string.birthday};

    private LinearLayout syncInfoLayout;
    private CheckBox syncCheckBox;
    private TextView accountNameView;
    private TextView syncStatusView;
    private LinearLayout immediateSyncView;
    private ProgressBar syncProgressBar;
    private SyncTask syncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_info_layout);
        // The second argument is the mask. DISPLAY_SHOW_HOME is in the mask but not in the
        // options, so the home icon is cleared while the up affordance and the title are shown.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        initViews();
        // The observer is removed again in onDestroy, so the shared observer instance keeps no
        // reference to a finished activity.
        LsfUserStatusObserver.getInstance().addObservable(logoutObserver);
        startSync();
    }

    private void startSync() {
        // A new task is created on each call because an AsyncTask can be executed only once. The
        // field keeps the latest task so that onDestroy can cancel it.
        syncTask = new SyncTask();
        syncTask.execute();
    }

    /**
     * A logout closes this screen. A login needs no action here.
     */
    LsfUserStatusObservable logoutObserver = new LsfUserStatusObservable() {

        @Override
        public void onLsfLogout() {
            finish();
        }

        @Override
        public void onLsfLogin() {

        }
    };

    /**
     * Child i of syncInfoLayout is the row initViews built for syncItemLabels[i], so row i shows
     * result.get(i - 1). Row 0 is the header and is skipped. Inside a row, child 0 is the
     * horizontal line holding the name, local and cloud text views at positions 0, 1 and 2. This
     * assumes the layout holds only the rows initViews added. A negative cloudCount is shown as
     * empty text. For example, events {12, -1} makes row 1 show "12" and "". A null or empty
     * result leaves the table unchanged.
     */
    private void updateSyncInfoViews(List<SyncInfo> result) {
        if (result != null && result.size() > 0) {
            int count = syncInfoLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                if (i != 0) {
                    LinearLayout hourItem = (LinearLayout) syncInfoLayout
                            .getChildAt(i);
                    LinearLayout ll1 = (LinearLayout) hourItem.getChildAt(0);
                    TextView localTextView = (TextView) ll1.getChildAt(1);
                    TextView cloundTextView = (TextView) ll1.getChildAt(2);
                    localTextView.setText(String.valueOf(result.get(i - 1).localCount));
                    cloundTextView.setText(result.get(i - 1).cloudCount < 0 ? "" : String
                            .valueOf(result.get(i - 1).cloudCount));
                }
            }
        }
    }

    /**
     * Looks up the views, wires the listeners, shows the intent's "account_name" extra, and builds
     * one table row per label. The checkbox listener is attached before setChecked, so restoring
     * the stored value can call onCheckedChanged, which writes that same value back.
     */
    public void initViews() {

        syncProgressBar = (ProgressBar) this.findViewById(R.id.sync_progress);
        syncStatusView = (TextView) this.findViewById(R.id.sync_status);

        accountNameView = (TextView) this.findViewById(R.id.account_name);
        accountNameView.setOnClickListener(this);

        syncCheckBox = (CheckBox) this.findViewById(R.id.sync_checkbox);
        syncCheckBox.setOnCheckedChangeListener(this);
        syncCheckBox.setChecked(AccountSyncManager.isAutoSyncEnabled(context));

        Intent mIntent = getIntent();
        if (mIntent != null) {
            String accountNameString = mIntent.getStringExtra("account_name");
            accountNameView.setText(accountNameString);
        }

        syncInfoLayout = (LinearLayout) this.findViewById(R.id.sync_info_layout);

        // Each row is a vertical container. It holds a horizontal line of three equal-weight text
        // views (name, local, cloud) and, below it, a divider 2 pixels high. updateSyncInfoViews
        // depends on this child order. Row 0 gets the local and cloud column headings; the other
        // rows start empty until counts arrive.
        for (int i = 0; i < syncItemLabels.length; i++) {
            LinearLayout ll0 = new LinearLayout(context);
            ll0.setOrientation(LinearLayout.VERTICAL);
            LayoutParams lp0 = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            syncInfoLayout.addView(ll0, lp0);

            LinearLayout ll1 = new LinearLayout(context);
            ll1.setPadding(0, 30, 0, 30);
            LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            ll0.addView(ll1, lp1);

            TextView nameTextView = new TextView(context);
            nameTextView.setTextSize(15);
            nameTextView.setGravity(Gravity.CENTER);
            nameTextView.setText(syncItemLabels[i]);
            LayoutParams lp2 = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT);
            lp2.weight = 1;
            ll1.addView(nameTextView, lp2);

            TextView localTextView = new TextView(context);
            localTextView.setTextSize(15);
            localTextView.setGravity(Gravity.CENTER);
            if (i == 0) {
                localTextView.setText(getString(R.string.sync_local));
            } else {
                localTextView.setText("");
            }
            LayoutParams lp3 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            lp3.weight = 1;
            ll1.addView(localTextView, lp3);

            TextView cloundTextView = new TextView(context);
            cloundTextView.setTextSize(15);
            cloundTextView.setGravity(Gravity.CENTER);
            if (i == 0) {
                cloundTextView.setText(getString(R.string.sync_clound));
            } else {
                cloundTextView.setText("");
            }
            LayoutParams lp4 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            lp4.weight = 1;
            ll1.addView(cloundTextView, lp4);

            LinearLayout ll_line = new LinearLayout(context);
            ll_line.setPadding(30, 0, 30, 0);
            // The color is ARGB with alpha 0x20 on black, giving a faint translucent line.
            ll_line.setBackgroundColor(0x20000000);
            LayoutParams lp_line = new LayoutParams(
                    LayoutParams.FILL_PARENT, 2);
            ll0.addView(ll_line, lp_line);
        }

        immediateSyncView = (LinearLayout) this
                .findViewById(R.id.immediately_sync);
        immediateSyncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                long startTime = System.currentTimeMillis();
                // doSync returns 2 when the sync controller throws DuplicateTaskException. That
                // case gets a toast here; the other return codes are not shown to the user. The
                // logged time covers only the doSync call.
                if (AccountSyncManager.doSync(syncListener) == 2) {
                    Toast.makeText(AccountInfoActivity.this,
                            R.string.sync_ing_already, Toast.LENGTH_SHORT).show();
                }
                long endTime = System.currentTimeMillis();
                Logger.debug(AccountSyncManager.TAG, "sync data (endTime - startTime) is ---->"
                        + (endTime - startTime));
            }
        });
    }

    /**
     * Every view update is posted to the UI thread, through runOnUiThread or the progress bar's
     * post. This lets the callbacks be delivered from any thread.
     */
    ProgressListener syncListener = new ProgressListener() {

        @Override
        public void onSubProgress(long arg0, long arg1, Bundle arg2) {
        }

        @Override
        public void onStart(Bundle arg0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The sync button stays disabled while a sync runs and is enabled again in
                    // onFinish.
                    immediateSyncView.setEnabled(false);
                    syncStatusView.setText(getString(R.string.sync_tips) + ":"
                            + getString(R.string.sync_ing));
                }
            });
        }

        @Override
        public void onProgress(final long cur, final long total, Bundle arg2) {
            syncProgressBar.post(new Runnable() {

                @Override
                public void run() {
                    // The long values are narrowed to int for the progress bar. A total above
                    // Integer.MAX_VALUE would wrap.
                    syncProgressBar.setMax((int) total);
                    syncProgressBar.setProgress((int) cur);
                    Logger.verbose(AccountSyncManager.TAG, "cur=" + cur + ", total=" + total);
                }
            });
        }

        @Override
        public void onFinish(final Bundle bundle) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    immediateSyncView.setEnabled(true);
                    StringBuilder sb = new StringBuilder();
                    // The bundle must contain an Integer under "result", because unboxing a
                    // missing value throws. "calendarSupportTaskResult" may be absent;
                    // String.valueOf then gives "null", which is treated as non-zero.
                    int result = (Integer) bundle.get("result");
                    sb.append("\u935a\u5c7e\ue11e\u7039\u5c7e\u579a\u951b\u5c7e\u68e9\u7ecb\u5a9fesult=" + result);
                    Object csResult = bundle.get("calendarSupportTaskResult");
                    if (null != csResult)
                        sb.append("\u951b\ufffd\u9422\u71b8\u68e9\u93bb\u6130\u554bresult=" + csResult);
                    Logger.debug(AccountSyncManager.TAG, sb.toString());
                    // The status is ok when both codes are zero and error when both are non-zero.
                    // It is not-ok when exactly one is zero. For example, result 3 with csResult
                    // "0" gives not-ok, and result 0 with no csResult also gives not-ok.
                    if (result == 0 && String.valueOf(csResult).equals("0"))
                        syncStatusView.setText(getString(R.string.sync_tips)
                                + ":" + getString(R.string.sync_ok));
                    else if (result != 0 && !String.valueOf(csResult).equals("0"))
                        syncStatusView.setText(getString(R.string.sync_tips)
                                + ":" + getString(R.string.sync_error));
                    else
                        syncStatusView.setText(getString(R.string.sync_tips)
                                + ":" + getString(R.string.sync_not_ok));

                    // When at least one of the two parts succeeded, a fresh SyncTask queries the
                    // counts again so the table reflects the sync. The progress bar is reset in
                    // every case.
                    if (result == 0 || String.valueOf(csResult).equals("0")) {
                        startSync();
                    }
                    syncProgressBar.setProgress(0);
                }
            });
        }

    };

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
        // The controller is told about the new setting only when the preference write succeeded,
        // which keeps the two in step.
        if (AccountSyncManager.setAutoSyncEnabled(context, isCheck)) {
            CalendarAutoSyncController.setIsAutoSync(isCheck);
        }
    }

    @Override
    public void onClick(View arg0) {
        // Tapping the account name does nothing when no user is logged in. Otherwise, the cloud
        // sync-setting screen opens if an activity handles that action. If none does, the account
        // page opens.
        if (AccountSyncManager.isUserLogin(context)) {
            if (SyncPreferences.isSyncSettingAvailable(context)) {
                Intent showCloundIntent = new Intent(
                        "com.lenovo.leos.cloud.sync.intent.action.SYNC_SETTING");
                startActivity(showCloundIntent);
            } else {
                AccountSyncManager.showAccountPage(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LsfUserStatusObserver.getInstance().removeObservable(logoutObserver);
        if (syncTask != null) {
            // cancel(true) may interrupt the background query. A cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so the views of this destroyed activity are
            // not updated.
            syncTask.cancel(true);
        }
    }

    /**
     * doInBackground runs querySyncInfo off the UI thread, and onPostExecute passes its list to
     * updateSyncInfoViews on the UI thread. Each task creates its own DAOs.
     */
    class SyncTask extends AsyncTask<Void, Integer, List<SyncInfo>> {

        @Override
        protected void onPostExecute(List<SyncInfo> result) {
            showSyncInfo(result);
        }

        private CalendarDaoImpl calendarDao = new CalendarDaoImpl();
        private LeReminderDao reminderDao = new LeReminderDaoImp();
        private BirthDayDao birthdayDao = new BirthDayDaoImp();

        /**
         * Local counts are read first, then the cloud counts are requested. The list always holds
         * three entries in the order events, reminders, birthdays, matching table rows 1 to 3.
         */
        protected List<SyncInfo> querySyncInfo(Void... arg0) {
            long startTime = System.currentTimeMillis();
            List<SyncInfo> syncInfos = new ArrayList<SyncInfo>();

            SyncInfo eventInfo = new SyncInfo();
            SyncInfo remindInfo = new SyncInfo();
            SyncInfo birthdayInfo = new SyncInfo();
            int eventsCount = calendarDao.getEventCount();
            eventInfo.localCount = eventsCount;
            int reminder = reminderDao.getTotalCount();
            remindInfo.localCount = reminder;
            int birthday = birthdayDao.getTotalCount();
            birthdayInfo.localCount = birthday;

            long localEndTime = System.currentTimeMillis();
            Logger.debug(AccountSyncManager.TAG, "query local data (localEndTime - startTime) is ---->"
                    + (localEndTime - startTime));
            // startTime is moved forward so that the second log measures only the cloud query.
            startTime = localEndTime;

            // On any failure the cloud counts are set to -1 and shown empty. The list is still
            // returned, with local counts filled.
            try {
                CalendarCloudInfo cloudInfo = CalendarSupportQueryAPI.getInstance().getCloudInfo();
                eventInfo.cloudCount = cloudInfo.getEventCount();
                remindInfo.cloudCount = cloudInfo.getReminderCount();
                birthdayInfo.cloudCount = cloudInfo.getBirthdayCount();

            } catch (IOException | BusinessException e) {
                Logger.debug(AccountSyncManager.TAG, "query clound data failed: " + e);
                eventInfo.cloudCount = remindInfo.cloudCount = birthdayInfo.cloudCount = -1;
            } catch (Exception e) {
                Logger.debug(AccountSyncManager.TAG, "query clound data failed: " + e);
                eventInfo.cloudCount = remindInfo.cloudCount = birthdayInfo.cloudCount = -1;
            }

            syncInfos.add(eventInfo);
            syncInfos.add(remindInfo);
            syncInfos.add(birthdayInfo);

            long cloundEndTime = System.currentTimeMillis();
            Logger.debug(AccountSyncManager.TAG, "query clound data (endTime - startTime) is ---->"
                    + (cloundEndTime - startTime));
            return syncInfos;
        }

        protected void showSyncInfo(List<SyncInfo> result) {
            updateSyncInfoViews(result);
        }

        @Override
        protected List<SyncInfo> doInBackground(Void... params) {
            return querySyncInfo(params);
        }

    }

    /**
     * Counts for one table row. A cloudCount of -1 marks an unknown cloud value.
     */
    private class SyncInfo {
        int localCount;
        int cloudCount;
    }

    /**
     * Home acts as back. Every item is reported as handled, including items that match no case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

}
