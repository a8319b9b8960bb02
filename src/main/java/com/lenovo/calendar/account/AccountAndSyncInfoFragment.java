/*
 * Shows a calendar account's sync state: the account name, an auto-sync checkbox, local and cloud
 * counts for events, reminders and birthdays, the last sync time, and a button that starts a
 * manual sync. When the view is created, a background SyncInfoTask reads the counts and sends each
 * one through SyncStatusHandler as soon as it is known, then writes all of them again when it
 * finishes. A manual sync reports through syncListener, which moves its callbacks onto the UI
 * thread to drive the progress bar and status text. When the finished sync reports that either of
 * its parts succeeded, the count query runs again. The fragment listens for user status from
 * onResume until onDestroy, and a logout closes the host activity.
 */
package com.lenovo.calendar.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.calendar.R;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.CalendarSupportQueryAPI;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.BirthDayDaoImp;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.LeReminderDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.LeReminderDaoImp;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.CalendarAutoSyncController;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.LenovoUserStatusReceiver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountAndSyncInfoFragment extends Fragment implements View.OnClickListener,
        CheckBox.OnCheckedChangeListener {

    /**
     * Set in onAttach from the attaching Activity, so it is null before attach and is what every
     * AccountSyncManager call and toast here receives.
     */
    private Context activity;

    /**
     * Read from the arguments written by newInstance, falling back to an empty string, in which
     * case the layout's own text for the name view is kept.
     */
    private String accountName;
    private ProgressBar progressBar;
    /**
     * Six count cells form a grid of event, reminder and birthday rows with local and cloud
     * columns, filled both by SyncStatusHandler and by showSyncCounts.
     */
    private TextView eventLocalView , eventCloudView , reminderLocalView , reminderCloudView , birthdayLocalView ,
    birthdayCloudView , serverUrlView , lastSyncTimeView;
    private TextView syncStatusView;
    private TextView accountNameView;
    private LinearLayout immediatelySyncView;

    /**
     * Holds only the most recent task, because startSyncTask replaces it each time, so onDestroy
     * can cancel only that one.
     */
    private SyncInfoTask syncTask;

    private CheckBox syncCheckBox;

    /**
     * Created in onCreate with the no-argument Handler constructor, which binds it to the looper
     * of the thread that runs onCreate, the main thread, so background messages are handled where
     * views may be touched.
     */
    private SyncStatusHandler statusHandler;

    /**
     * Added to the observer in onResume and removed in onDestroy; a logout finishes the host
     * activity if the fragment is still attached, and a login does nothing.
     */
    private LenovoUserStatusReceiver.LsfUserStatusObservable userStatusListener = new LenovoUserStatusReceiver.LsfUserStatusObservable() {

        @Override
        public void onLsfLogin() {

        }

        @Override
        public void onLsfLogout() {
            if (getActivity() != null)
                getActivity().finish();
        }

    };

    /**
     * Given to AccountSyncManager.doSync by the sync button; its callbacks hop to the UI thread
     * before touching any view.
     */
    private ProgressListener syncListener = new ProgressListener() {
        @Override
        public void onSubProgress(long cur, long total, Bundle extras) {
        }

        @Override
        public void onStart(Bundle data) {
            // After detach getActivity is null, so the start event is dropped rather than posted.
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    immediatelySyncView.setEnabled(false);
                    progressBar.setIndeterminate(true);
                    syncStatusView.setText(getString(R.string.sync_tips) + ": "
                            + getString(R.string.sync_ing));
                }
            });

        }

        @Override
        public void onProgress(final long cur, final long total, Bundle extras) {
            // Posted through the progress bar's own queue rather than the activity; cur and total
            // are cast to int for the ProgressBar API.
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setIndeterminate(false);
                    progressBar.setMax((int) total);
                    progressBar.setProgress((int) cur);
                    LogUtil.d(AccountSyncManager.TAG, "yykkmm onProgress cur=" + cur + ", total=" + total);
                }
            });
        }

        @Override
        public void onFinish(final Bundle data) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        immediatelySyncView.setEnabled(true);
                        StringBuilder sb = new StringBuilder();
                        // The finished bundle must carry an Integer under "result", where 0 means
                        // the event sync succeeded.
                        int result = (Integer) data.get("result");
                        sb.append("sync finished event result=" + result);

                        // The birthday and reminder result is optional and may be any object; it
                        // counts as success only when its string form is "0".
                        Object supportResult = data.get("calendarSupportTaskResult");
                        if (supportResult != null) {
                            sb.append("birthday & reminder result=" + supportResult);
                        }
                        LogUtil.d(AccountSyncManager.TAG, sb.toString());
                        // String.valueOf turns a missing supportResult into "null", which counts
                        // as failure: result 0 with no support result falls to the mixed branch,
                        // and result 1 with no support result shows the error text.
                        if (result == 0 && String.valueOf(supportResult).equals("0")) {// both ok

                            syncStatusView.setText(getString(R.string.sync_tips) + ": "
                                    + getString(R.string.sync_ok));
                        } else if (result != 0 && !String.valueOf(supportResult).equals("0")) {// both not ok

                            syncStatusView.setText(getString(R.string.sync_tips) + ": "
                                    + getString(R.string.sync_error));
                        } else {// one of them ok

                            syncStatusView.setText(getString(R.string.sync_tips) + ": "
                                    + getString(R.string.sync_not_ok));
                        }

                        // The counts are queried again when at least one part succeeded, for
                        // example result 0 with support result 1, because a fully failed sync
                        // would leave them unchanged.
                        if (result == 0 || String.valueOf(supportResult).equals("0")) {//one of them ok, then query counts
                            startSyncTask();
                        }
                        // Reset after each run so the next sync starts with an empty bar, and the
                        // last sync time is reread from AccountSyncManager.
                        progressBar.setProgress(0);
                        refreshLastSyncTime();
                    }
                });
            }

        }
    };

    /**
     * Factory that stores the account name under the same argument key that onCreate reads back.
     */
    public static AccountAndSyncInfoFragment newInstance(String accountName) {
        AccountAndSyncInfoFragment frag = new AccountAndSyncInfoFragment();

        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_account_name", accountName);
        frag.setArguments(bundle);

        return frag;
    }

    /**
     * Handles only messages whose what is 0, using arg1 as the cell index (0 to 2 local, 3 to 5
     * cloud, in event, reminder, birthday order) and obj as the text to show; any other index is
     * only logged.
     */
    private class SyncStatusHandler extends Handler {
        public SyncStatusHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                int which = msg.arg1;
                String countText = (String) msg.obj;
                switch (which) {
                    case 0://event local
                        eventLocalView.setText(countText);
                        break;
                    case 1://reminder local
                        reminderLocalView.setText(countText);
                        break;
                    case 2://birthday local
                        birthdayLocalView.setText(countText);
                        break;
                    case 3://event cloud
                        eventCloudView.setText(countText);
                        break;
                    case 4://reminder cloud
                        reminderCloudView.setText(countText);
                        break;
                    case 5://birthday cloud
                        birthdayCloudView.setText(countText);
                        break;
                    default:
                        LogUtil.d("AccountAndSyncInfoFragment", "yykkmm error");
                        break;
                }
            }
        }
    }
    /**
     * Builds a new task on every call, since an AsyncTask instance can be executed only once.
     */
    private void startSyncTask() {
        syncTask = new SyncInfoTask();
        syncTask.execute();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as a Context for AccountSyncManager calls and toasts.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            accountName = bundle.getString(
                    "bundle_key_account_name", "");
        }
        statusHandler = new SyncStatusHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wiring order matters: every view is looked up before startSyncTask and
        // refreshLastSyncTime run at the end, since both write to these fields.
        View v = inflater.inflate(R.layout.account_sync_info_fragment, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.sync_progress);
        syncStatusView = (TextView) v.findViewById(R.id.sync_status);

        accountNameView = (TextView) v.findViewById(R.id.account_name);
        accountNameView.setOnClickListener(this);
        if (!TextUtils.isEmpty(accountName)) {
            accountNameView.setText(accountName);
        }

        syncCheckBox = (CheckBox) v.findViewById(R.id.sync_checkbox);
        // The listener is attached before setChecked, so setting the stored value can fire
        // onCheckedChanged and write that same value back through AccountSyncManager.
        syncCheckBox.setOnCheckedChangeListener(this);
        syncCheckBox.setChecked(AccountSyncManager.isAutoSyncEnabled(activity));

        // The IDs follow row and column: text22 and text23 are event local and cloud, 3x is
        // reminders, 4x is birthdays.
        eventLocalView = (TextView) v.findViewById(R.id.text22);
        eventCloudView = (TextView) v.findViewById(R.id.text23);
        reminderLocalView = (TextView) v.findViewById(R.id.text32);
        reminderCloudView = (TextView) v.findViewById(R.id.text33);
        birthdayLocalView = (TextView) v.findViewById(R.id.text42);
        birthdayCloudView = (TextView) v.findViewById(R.id.text43);
        lastSyncTimeView = (TextView) v.findViewById(R.id.last_sync_time);

        serverUrlView = (TextView) v.findViewById(R.id.server_url);
        serverUrlView.setText(getActivity().getString(R.string.sync_web_url)+": pim.example/calendar/");

        immediatelySyncView = (LinearLayout) v.findViewById(R.id.immediately_sync);
        immediatelySyncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                long startTime = System.currentTimeMillis();
                // A return of 2 means a sync is already running, so only a toast is shown; other
                // return values are not checked here.
                if (AccountSyncManager.doSync(syncListener) == 2) {//sync ongoing
                    Toast.makeText(activity, R.string.sync_ing_already, Toast.LENGTH_SHORT).show();
                }
                long endTime = System.currentTimeMillis();
                LogUtil.d(AccountSyncManager.TAG, "sync data (endTime - startTime) is ---->"
                        + (endTime - startTime));
                // Starting a manual sync also turns on the stored sync setting when the user
                // is signed in. The checkbox is not updated here.
                if (AccountSyncManager.isUserLogin(activity)) {
                    AccountSyncManager.setAutoSyncEnabled(activity, true);
                }
            }
        });

        // The counts and last sync time are loaded each time the view is created, so they are
        // fresh when the screen reopens.
        startSyncTask();
        refreshLastSyncTime();

        return v;
    }

    /**
     * A time of 0 or less means no recorded sync and hides the row; otherwise it is formatted in
     * local time, for example as "2 minutes past 9 in the morning" shown as HH:mm 09:02 after the
     * date.
     */
    private void refreshLastSyncTime() {
        long lastSyncTime = AccountSyncManager.getLastSyncTime();
        String lastSyncTimeStr = "";
        if (lastSyncTime > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            lastSyncTimeStr = sdf.format(new Date(lastSyncTime));
        }
        if (TextUtils.isEmpty(lastSyncTimeStr)) {
            lastSyncTimeView.setVisibility(View.GONE);
        } else {
            lastSyncTimeView.setVisibility(View.VISIBLE);
            lastSyncTimeView.setText(getString(R.string.sync_last_sync_time)+": "+lastSyncTimeStr);
        }
    }

    /**
     * Runs queryCounts off the UI thread and passes its three-item list to showSyncCounts on the
     * UI thread.
     */
    class SyncInfoTask extends AsyncTask<Void, Void, List<SyncCounts>> {
        /**
         * New DAO objects are made for each task, since a task instance runs only once.
         */
        private CalendarDaoImpl eventProvider = new CalendarDaoImpl();
        private LeReminderDao reminderProvider = new LeReminderDaoImp();
        private BirthDayDaoImp birthdayProvider = new BirthDayDaoImp();

        @Override
        protected List<SyncCounts> doInBackground(Void... arg0) {
            return queryCounts();
        }

        @Override
        protected void onPostExecute(List<SyncCounts> counts) {
            publishCounts(counts);
        }
        /**
         * Skips sending when the handler is not yet made; the count is turned into text here so
         * the handler only has to set it.
         */
        private void sendCountMessage(int which, int count){
            if (statusHandler != null) {
                Message msg = statusHandler.obtainMessage();
                msg.what = 0;
                msg.arg1 = which;
                msg.obj = String.valueOf(count);
                statusHandler.sendMessage(msg);
            }
        }
        /**
         * Local counts are read first and sent at once, then one cloud query fills in all three
         * cloud counts; any exception from that query is logged and leaves cloudOk false.
         */
        protected List<SyncCounts> queryCounts(Void... arg0) {
            long startTime = System.currentTimeMillis();
            List<SyncCounts> syncInfos = new ArrayList<SyncCounts>();
            SyncCounts eventInfo;
            SyncCounts remindInfo;
            SyncCounts birthdayInfo;
            eventInfo = new SyncCounts();
            remindInfo = new SyncCounts();
            birthdayInfo = new SyncCounts();

            //get local data count
            int eventLocalCount = eventProvider.getEventCount();
            sendCountMessage(0,eventLocalCount);
            int reminderLocalCount = reminderProvider.getTotalCount();
            sendCountMessage(1, reminderLocalCount);
            int birthdayLocalCount = birthdayProvider.getTotalCount();
            sendCountMessage(2, birthdayLocalCount);
            eventInfo.localCount = eventLocalCount;
            remindInfo.localCount = reminderLocalCount;
            birthdayInfo.localCount = birthdayLocalCount;

            long localEndTime = System.currentTimeMillis();
            LogUtil.d(AccountSyncManager.TAG, "yykkmm query local data (localEndTime - startTime) is ---->"
                    + (localEndTime - startTime));
            // Resetting startTime makes the second log entry measure only the cloud phase.
            startTime = localEndTime;

            //get cloud data count
            boolean cloudOk = false;
            try {
                com.lenovo.leos.cloud.lcp.sync.modules.calendar.CalendarCloudInfo info = CalendarSupportQueryAPI.getInstance().getCloudInfo();
                int eventCloudCount = info.getEventCount();
                sendCountMessage(3, eventCloudCount);
                int reminderCloudCount = info.getReminderCount();
                sendCountMessage(4, reminderCloudCount);
                int birthdayCloudCount = info.getBirthdayCount();
                sendCountMessage(5, birthdayCloudCount);
                eventInfo.cloudCount = eventCloudCount;
                remindInfo.cloudCount = reminderCloudCount;
                birthdayInfo.cloudCount = birthdayCloudCount;
                // Set only after all three cloud counts are read; if a later getter throws, cells
                // already sent still show their new value, but every cloudCount in the result
                // becomes -1.
                cloudOk = true;
            } catch (IOException e) {
                LogUtil.d(AccountSyncManager.TAG, "yykkmm query cloud data failed: " + e);
            } catch (BusinessException e) {
                LogUtil.d(AccountSyncManager.TAG, "yykkmm query cloud data failed: " + e);
            } catch (Exception e) {
                LogUtil.d(AccountSyncManager.TAG, "yykkmm query cloud data failed: " + e);
            }
            if (!cloudOk) {
                // -1 marks an unknown cloud count, which showSyncCounts skips so the cloud cells
                // keep their earlier text.
                eventInfo.cloudCount = remindInfo.cloudCount = birthdayInfo.cloudCount = -1;
            }
            // The order is fixed: index 0 events, 1 reminders, 2 birthdays, matching the get(0..2)
            // reads in showSyncCounts.
            syncInfos.add(eventInfo);
            syncInfos.add(remindInfo);
            syncInfos.add(birthdayInfo);

            long cloundEndTime = System.currentTimeMillis();
            LogUtil.d(AccountSyncManager.TAG, "yykkmm query clound data (endTime - startTime) is ---->"
                    + (cloundEndTime - startTime));

            return syncInfos;
        }

        protected void publishCounts(List<SyncCounts> progress) {
            showSyncCounts(progress);
        }

    }

    /**
     * One row of the count table; cloudCount is -1 when the cloud query failed.
     */
    private class SyncCounts {
        int localCount;
        int cloudCount;
    }

    /**
     * Expects exactly three entries in the order queryCounts adds them. Local counts are always
     * written; a negative cloud count leaves that cell as it was, for example the value the
     * handler already set, or the layout's initial text.
     */
    private void showSyncCounts(List<SyncCounts> result) {
        eventLocalView.setText(""+result.get(0).localCount);
        if (result.get(0).cloudCount >= 0)
            eventCloudView.setText(""+result.get(0).cloudCount);
        reminderLocalView.setText(""+result.get(1).localCount);
        if (result.get(1).cloudCount >= 0)
            reminderCloudView.setText(""+result.get(1).cloudCount);
        birthdayLocalView.setText(""+result.get(2).localCount);
        if (result.get(2).cloudCount >= 0)
            birthdayCloudView.setText(""+result.get(2).cloudCount);
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
        // Auto sync is changed only when AccountSyncManager reports that the setting was stored.
        if (AccountSyncManager.setAutoSyncEnabled(activity, isCheck)) {
            // Passes the new state on to the auto-sync controller only after the setting has been
            // saved.
            CalendarAutoSyncController.setIsAutoSync(isCheck);
        }
    }

    /**
     * Handles taps on the account name and only acts when a user is signed in: it opens the sync
     * settings screen by intent action when SyncPreferences says it is available, and the account
     * page otherwise.
     */
    @Override
    public void onClick(View arg0) {
        if (AccountSyncManager.isUserLogin(activity)) {
            if (SyncPreferences.isSyncSettingAvailable(activity)) {
                Intent showCloundIntent = new Intent(
                        "com.lenovo.leos.cloud.sync.intent.action.SYNC_SETTING");
                startActivity(showCloundIntent);
            } else {
                AccountSyncManager.showAccountPage(getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is not removed in onPause, so a logout while paused or stopped still
        // finishes the activity.
        LenovoUserStatusReceiver.LsfUserStatusObserver.getInstance().addObservable(userStatusListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the background thread, and a cancelled AsyncTask skips
        // onPostExecute, but handler messages already sent are still delivered.
        LenovoUserStatusReceiver.LsfUserStatusObserver.getInstance().removeObservable(userStatusListener);

        if (syncTask != null)
            syncTask.cancel(true);
    }

}
