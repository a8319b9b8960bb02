/*
 * Shows one subscription content item and a button that adds or removes its reminder in the
 * calendar provider. The intent extras give the content id, title, reminder time and starting
 * button state, and they are passed on unchanged to the detail fragment. Each resume starts a
 * thread that reads the reminder row for this content and reports its state, and each click runs a
 * task that inserts, re-enables or deletes that row. Both paths post to one UI handler, whose
 * message 2 is the only place that sets reminderSet and updates the button text.
 */
package com.lenovo.calendar.subscription.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.Analytics;
import com.lenovo.calendar.provider.CalendarProviderContract.CalendarUris;
import com.lenovo.calendar.reminder.ReminderUtils;
import com.lenovo.calendar.subscription.util.SubscribeEventInserter;
import com.lenovo.calendar.subscription.util.SubscribeImageDisplay;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.Logger;
import com.umeng.analytics.MobclickAgent;

public class ContentDetailActivity extends AppCompatActivity {
    private Activity activity;
    private Bundle args;
    private long contentId, reminderTime;
    private String topImageUrl, title;
    private ImageView topImage;
    private TextView reminderButton;
    /**
     * Starts false whatever the isreminder extra says; the status thread started in onResume posts
     * the real value through message 2.
     */
    private boolean reminderSet;
    /**
     * Set to null on pause without being stopped, so a thread already running may still post its
     * result.
     */
    private ReminderStatusThread statusThread = null;

    @Override
    protected void onCreate(Bundle icicle) {
        DialogHelper.applyWindowStyle(this);
        super.onCreate(icicle);
        Intent intent = getIntent();
        args = intent.getExtras();
        // -1 marks a missing id; the click handler then does nothing for content that is not yet
        // past.
        contentId = args.getLong("id", -1);
        title = args.getString("title");
        Boolean isReminder = args.getBoolean("isreminder", false);
        setContentView(R.layout.subscribe_content_detail_activity);
        // A missing date gives 0, which is always in the past, so every click only shows the
        // inactive toast.
        reminderTime = args.getLong("date", 0);
        reminderButton = (TextView) findViewById(R.id.reminder_button);
        updateReminderButton(reminderButton, isReminder);
        reminderButton.setOnClickListener(reminderClickListener);
        activity = this;
        SubscribeImageDisplay.initScreenMetrics(this, getWindowManager());
        // Run after setContentView so the main_frame container exists when the transaction looks
        // for it.
        initFragment();
    }

    private void updateReminderButton(TextView button, Boolean isReminder) {
        if (isReminder) {
            button.setText(R.string.content_detail_button_title_cancel);
        } else {
            button.setText(R.string.content_detail_button_title_add);
        }
    }

    protected void showUnactiveToast() {
        Toast.makeText(this, R.string.unactive_content, Toast.LENGTH_SHORT).show();
    }

    private void initFragment() {
        // Reuses a fragment already in main_frame, for example one restored by the system; only a
        // new fragment gets the extras, and replace runs in both cases.
        ContentDetailFragment frag = (ContentDetailFragment) getFragmentManager()
                .findFragmentById(R.id.main_frame);
        if (frag == null) {
            frag = new ContentDetailFragment();
            frag.setArguments(args);
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.main_frame, frag);
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The toolbar home arrow behaves like the back key; all other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        }
        if (!handled) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        // A new thread each resume, so returning to the screen re-reads the reminder state after
        // changes made elsewhere.
        statusThread = new ReminderStatusThread();
        statusThread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (statusThread != null) {
            statusThread = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener reminderClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Logger.debug("reminder_button_layout onClick");
            // Content whose time has been reached can no longer take a reminder; with a date of
            // 1000 and a click at 1000, only the toast appears.
            if (System.currentTimeMillis() >= reminderTime) {
                showUnactiveToast();
            } else if (contentId != -1) {
                // The current reminderSet tells the task whether this click adds or removes the
                // reminder.
                new ReminderDbTask(reminderTime, contentId, reminderSet).execute();
            }
        }
    };

    /**
     * Finds the reminder row for this content in the background, then changes it on the UI thread
     * in onPostExecute.
     */
    private class ReminderDbTask extends AsyncTask<Void, Void, Integer> {
        private long reminderTime, contentId;
        /**
         * alarmDisabled is filled in by the query in the background and read later by
         * handleQueryResult.
         */
        private boolean isAdded, alarmDisabled = false;
        private Uri alarmUri = CalendarUris.CONTENT_URI;


        private ReminderDbTask(long time, long id, boolean added) {
            reminderTime = time;
            this.contentId = id;
            isAdded = added;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return queryReminderId(params);
        }

        protected Integer queryReminderId(Void... params) {
            Uri uri = CalendarUris.CONTENT_URI;
            String[] projection = {
                    "_id",
                    "HasAlarm"
            };
            // Matches rows whose OtherDescription equals the content id; the id is a long, so it
            // is concatenated without quotes.
            String selection = "OtherDescription=" + contentId;
            int reminderId = -1;
            Cursor cursor = null;
            try {
                cursor = activity.getContentResolver().query(uri, projection,
                        selection, null, null);
                if (cursor != null) {
                    // On an empty cursor moveToFirst leaves it after the last row, the loop is
                    // skipped and -1 is returned.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Each row overwrites the id and flag, so with several matches the last
                        // row wins.
                        reminderId = cursor.getInt(cursor
                                .getColumnIndex("_id"));
                        alarmDisabled = TextUtils.equals(
                                cursor.getString(cursor
                                        .getColumnIndex("HasAlarm")), "0");
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                Logger.error("ContentDetailActivity",
                        "calling method QueryReminderDbTask doInBackground ", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Also -1 when the query throws, which the caller treats the same as no row.
            return reminderId;
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleQueryResult(result);
        }

        protected void handleQueryResult(Integer id) {
            Message msg = new Message();
            msg.what = 2;
            Bundle mBundle = new Bundle();
            // Checked again because time may pass between the click and the end of the query;
            // message 4 then shows the inactive toast and leaves the button alone.
            boolean ifPast = (reminderTime < System.currentTimeMillis());
            if (ifPast) {
                msg.what = 4;// inactive content
            } else if (!isAdded) {
                // No row yet, so a new one is inserted carrying the content id as a string, and
                // the button switches to its cancel text.
                if (id == -1) {
                    SubscribeEventInserter.insertSubscribeEvent(activity, 0, title,
                            activity.getResources().getString(R.string.disc),
                            reminderTime, 1, 0, 0, -1L, 0, String.valueOf(contentId));
                    mBundle.putBoolean("msg_reminder", true);
                } else {
                    // An existing row with HasAlarm "0" is switched back on, not inserted a second
                    // time.
                    if (alarmDisabled) {
                        ContentValues value = new ContentValues();
                        value.put("HasAlarm", "1");
                        String where = "_id=" + id;
                        activity.getContentResolver().update(alarmUri, value,
                                where, null);
                        mBundle.putBoolean("msg_reminder", true);
                    }
                }
            } else {
                // Removing with no row found leaves the bundle empty; message 2 then reads the
                // default false and shows the add text.
                if (id != -1) {
                    ReminderUtils.deleteAlarmById(activity, id);
                    mBundle.putBoolean("msg_reminder", false);
                }
            }
            msg.setData(mBundle);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Built with no Looper argument while the activity is created on the UI thread, so messages
     * from the task and the status thread run on that thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:// set reminder button status
                    // Missing flags read as false, so an empty bundle resets the button to its add
                    // text.
                    reminderSet = msg.getData().getBoolean("msg_reminder", false);
                    Logger.debug("set reminder bt status to be: " + reminderSet);
                    updateReminderButton(reminderButton, reminderSet);
                    break;
                case 3:
                    String url = msg.getData().getString("topimg", "");
                    Logger.debug(" content deatil activity handler url" + url);
                    // An empty or null url leaves the current image and topImageUrl as they were.
                    if (url != null && !url.isEmpty()) {
                        topImageUrl = url;
                        SubscribeImageDisplay.setTopImage(activity, url, topImage,
                                "content", contentId);
                    }
                    break;
                case 4:// inactive content
                    Toast.makeText(activity, R.string.unactive_content, Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    SubscribeImageDisplay.setTopImage(activity, topImageUrl, topImage,
                            "content", contentId);
                    break;
            }
        }
    };

    /**
     * Decides whether the content counts as having an active reminder and posts that to the
     * button.
     */
    private class ReminderStatusThread extends Thread {
        @Override
        public void run() {
            boolean result = false;
            boolean mIfExist = false;
            Cursor mCursor = null;
            try {
                Uri uri = CalendarUris.CONTENT_URI;
                String[] proj = {
                        "_id",
                        "next_alarm_time",
                        "HasAlarm"
                };
                String select = "OtherDescription=" + contentId;
                mCursor = activity.getContentResolver()
                        .query(uri, proj, select, null, null);
                // A null cursor or zero rows leave result false, so the button shows the add text.
                if (mCursor != null && mCursor.getCount() > 0) {
                    mIfExist = true;
                }

                if (mIfExist) {
                    mCursor.moveToFirst();
                    // Only the first matching row is read, unlike ReminderDbTask, which keeps the
                    // last.
                    boolean mIfPast = TextUtils.equals(mCursor.getString(mCursor// if expired
                            .getColumnIndex("next_alarm_time")), "-1");
                    boolean mIfOff = TextUtils.equals(mCursor.getString(mCursor// if alarm is off
                            .getColumnIndex("HasAlarm")), "0");
                    // The reminder is active only when next_alarm_time is not "-1" and HasAlarm is
                    // not "0"; either one makes it inactive.
                    if (!mIfPast && !mIfOff) {
                        result = true;
                    }
                }
                // Sent inside the try block, so if the query throws, no message goes out and the
                // button keeps its current text.
                Message msg = new Message();
                msg.what = 2;
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("msg_reminder", result);
                msg.setData(mBundle);
                uiHandler.sendMessage(msg);
            } catch (Exception ignored) {
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }
    }
}
