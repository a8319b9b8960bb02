/*
 * Shows a full-screen birthday alarm above the lock screen and rings until the user answers or the
 * alarm goes away. onCreate takes the alarm id and exactly two PendingIntents from the launching
 * intent; onResume loads the BirthdayModel, turns its date into solar and lunar text, shows the
 * photo and advertisement images, and starts the ring and stop timers. The first PendingIntent is
 * sent by the left button and by the screen turning off, the second by the right button, the home
 * key and an advertisement click, and each of these closes the activity. A content observer closes
 * the screen once the alarm row is no longer active, and onPause and onDestroy stop the sound and
 * release what onResume set up.
 */
package com.lenovo.calendar.birthday;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.alerts.AlertUtils;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.util.HttpUtils2;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.util.PrefUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BirthdayRemindActivity extends AppCompatActivity implements View.OnClickListener, BirthdayUtils.OnAdvUpdateListener {

    /**
     * Shared by both advertisement images: a failed load or a missing URL shows the error
     * drawable, and loaded images are cached in memory and on disk.
     */
    private static final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.almanac_error)
            .showImageForEmptyUri(R.drawable.almanac_error)
            .cacheInMemory()
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading()
            .displayer(new FadeInBitmapDisplayer(100))
            .build();

    private static final int msgUpdate = 1;
    private static final int TIME_INTERVAL = 50 * 1000;
    /**
     * 50 000 / 5 * 4 = 40 000 ms; the stop timer first fires at 40 s and then every 50 s (90 s,
     * 140 s and so on), so each ring plays for at most 40 s of its 50 s slot.
     */
    private static final int TIME_PERIOD = TIME_INTERVAL / 5 * 4;
    /**
     * ringCount is never reset, so these 20 plays are shared across every resume of this instance.
     */
    private static final int RING_TIMES = 20;
    /**
     * Stays -1 only when there is no launching intent, and onCreate rejects -1.
     */
    private long alarmId = -1;
    private String solarText, lunarText, dateText, yearText;
    private long birthdayMillis;
    private ArrayList<PendingIntent> pendingActions = null;
    private int ringCount;
    private BirthdayModel birthdayModel = null;
    private MediaPlayer mediaPlayer = null;
    private AudioManager audioManager = null;
    private Timer ringTimer;
    private Timer stopTimer;
    /**
     * Written on the main thread and read by the timer thread inside playAlarmRingtone.
     */
    private volatile boolean isResumed = false;

    private MaskedImage photoView;
    private TextView nameView;
    private TextView birthdayTextView;
    private LinearLayout advLayout;
    private ImageView advLeftImage;
    private ImageView advRightImage;
    private Button buttonLeft;
    private Button buttonRight;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    // playAlarmRingtone resets the player, so regaining focus restarts the ring
                    // from the beginning instead of resuming the paused sound.
                    playAlarmRingtone();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

        String reasonKey = "reason";
        String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_CLOSE_SYSTEM_DIALOGS is sent for several reasons; only the reason extra
            // "homekey" counts as a home press.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (TextUtils.equals(reason, homeKeyValue)) {
                    // Pressing home sends the second action, the same one as the right button.
                    if (null != pendingActions) {
                        try {
                            pendingActions.get(1).send();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BirthdayRemindActivity.this.finish();
                    }
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen off sends the first action, the same one as the left button.
                if (null != pendingActions) {
                    try {
                        pendingActions.get(0).send();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BirthdayRemindActivity.this.finish();
                }
            }
        }

    };

    /**
     * Built with no Handler, so onChange is not posted to the main thread.
     */
    ContentObserver alarmObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            Logger.debug("bdremind alarm changed");
            checkAlarmExists();
        }
    };

    private void checkAlarmExists() {
        // Looks for a row with this event id, alarm_state 1 and event_type 0. No such row, or a
        // query that throws, leaves alarmExists false and closes the screen; this runs once in
        // onCreate and again on every change to the alarm table.
        final String selection = "alarm_state=? AND event_type=0 AND event_id=?";
        final String[] selectionArgs = {
                Integer.toString(1),
                String.valueOf(alarmId)
        };

        boolean alarmExists = false;
        try {
            Cursor cursor = getContentResolver().query(CalendarProviderContract.AlarmUris.CONTENT_URI, null, selection, selectionArgs, null);
            if (null != cursor && cursor.getCount() > 0) {
                alarmExists = true;
            }
            if (null != cursor) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!alarmExists) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (null != intent) {
            // A missing "id" extra gives 0, not -1, so the id check below fails only when there is
            // no intent or the extra is -1.
            alarmId = intent.getLongExtra("id", 0);
            pendingActions = intent.getParcelableArrayListExtra("actions");
            Logger.debug("", "bdremind birthday activity id:" + alarmId);
        }
        super.onCreate(savedInstanceState);
        // Requiring exactly two actions is what lets later code call get(0) and get(1) by
        // position.
        if ((-1 == alarmId) || (pendingActions == null) || (pendingActions.size() != 2)) {
            finish();
        } else {
            AlertUtils.onAlertShown(this);
            // Turns the screen on and shows this window above the lock screen, while still letting
            // the device lock while the screen is on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

            setContentView(R.layout.birthday_full_remind);
            // onUpdateFinished is called back when the refresh ends and redraws the images through
            // the handler.
            BirthdayUtils.updateAdvFromNetwork(this, this);

            bindViews();
            checkAlarmExists();
        }
    }

    private void bindViews() {
        photoView = (MaskedImage) findViewById(R.id.photo_view);
        nameView = (TextView) findViewById(R.id.name);
        birthdayTextView = (TextView) findViewById(R.id.birthday_text);
        advLayout = (LinearLayout) findViewById(R.id.adv_layout);
        advLeftImage = (ImageView) findViewById(R.id.adv_left);
        advRightImage = (ImageView) findViewById(R.id.adv_right);
        buttonLeft = (Button) findViewById(R.id.button_left);
        buttonRight = (Button) findViewById(R.id.button_right);

        advLeftImage.setOnClickListener(this);
        advRightImage.setOnClickListener(this);
        buttonLeft.setOnClickListener(this);
        buttonRight.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        isResumed = true;
        AlertUtils.onAlertResumed();
        super.onResume();
        // Fetched anew on each resume; a null result closes the screen before any timer starts.
        birthdayModel = BirthdayUtils.getBirthdayById(this, alarmId);
        if (null == birthdayModel) {
            finish();
        } else {
            initBirthdayDate();
            refreshViews();

            getContentResolver().registerContentObserver(CalendarProviderContract.AlarmUris.CONTENT_URI, false, alarmObserver);

            // onPause nulls the timer, so each resume starts a new one whose first tick, at delay
            // 0, rings at once; ticks after the twentieth play do nothing.
            if (ringTimer == null) {
                ringTimer = new Timer();
                ringTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (ringCount != RING_TIMES) {
                            ringCount++;
                            playAlarmRingtone();
                        }
                    }
                }, 0, TIME_INTERVAL);
            }

            // Fires 40 s after it starts and then every 50 s, which is 10 s before each following
            // ring.
            if (stopTimer == null) {
                stopTimer = new Timer();
                stopTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        stopRingtone();
                    }
                }, TIME_PERIOD, TIME_INTERVAL);
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver, intentFilter);
        }
    }

    /**
     * Called from the ring timer thread and from the focus listener. The lock it shares with
     * stopRingtone and with the release in onDestroy keeps these steps from interleaving on the
     * player.
     */
    private synchronized void playAlarmRingtone() {
        AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate modes skip the ring, as does an alarm stream volume of 0 below.
        if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            return;
        }

        String uri = PreferenceUtils.getRingtoneUri(getApplicationContext());
        Uri realUri = Uri.parse(uri);

        if (realUri != null) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            if (null == audioManager) {
                audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            }

            if (audioManager == null || audioManager.getStreamVolume(AudioManager.STREAM_ALARM) == 0) {
                return;
            }

            // reset puts the player back in the idle state so that it accepts a new data source on
            // each tick.
            mediaPlayer.reset();

            try {
                mediaPlayer.setDataSource(getApplicationContext(), realUri);
            } catch (Exception e1) {
                if (!TextUtils.isEmpty(realUri.toString())) {
                    try {
                        Uri tempUri = RingtoneManager
                                .getDefaultUri(RingtoneManager.TYPE_ALARM);
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(getApplicationContext(), tempUri);
                    } catch (Exception ex) {
                        return;
                    }
                }
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            // One play per timer tick, cut off by the stop timer if it runs past 40 s.
            mediaPlayer.setLooping(false);

            try {
                mediaPlayer.prepare();
            } catch (Exception ex) {
                return;
            }

            // The activity may have paused while the player was preparing; in that case the sound
            // is stopped instead of started.
            if (isResumed) {
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                mediaPlayer.start();
            } else {
                mediaPlayer.stop();
            }
        }
    }

    /**
     * Keeps the player for the next tick and hands back the focus that each play requested.
     */
    private synchronized void stopRingtone() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Fills solarText and lunarText for showBirthdayText, plus constellation and zodiac text, and
     * expects initBirthdayDate to have set birthdayMillis first.
     */
    private void loadBirthdayInfo() {
        LunarCalendarUtil lunarUtil = LunarCalendarUtil.getInstance(this);
        // Lunar with a year gives the formatted lunar date and the solar date it maps to; lunar
        // without a year gives only month and day names, and solarText is left as it was.
        if (birthdayModel.getIsLunar() == 1) {
            LunarDate lunarDate = new LunarDate(birthdayModel.getYear(), birthdayModel.getMonth(), birthdayModel.getDay(), birthdayModel.getIsLeapMonth());
            if (birthdayModel.getIgnoreYear() != 1) {
                lunarText = lunarUtil.formatLunarDate(lunarDate);
                int[] dateArray = lunarUtil.lunarToSolar(lunarDate);
                Calendar calendar = Calendar.getInstance();
                // Calendar.getInstance holds the current time of day, and only the date is
                // replaced before formatting.
                calendar.set(dateArray[0], dateArray[1], dateArray[2]);
                Date now = calendar.getTime();
                if (now != null) {
                    StringBuilder str = new StringBuilder(50);
                    Formatter f = new Formatter(str, Locale.getDefault());
                    int flag = DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE;
                    DateUtils.formatDateRange(this, f, now.getTime(), now.getTime(),
                            flag);
                    solarText = str.toString();
                }
            } else {
                String monthString = lunarUtil.getMonthName(lunarDate);
                String dayString = lunarUtil.getDayName(birthdayModel.getDay());
                lunarText = monthString + dayString;
            }
        } else {
            // Solar without a year uses an abbreviated month and sets no lunar text; with a year,
            // the lunar text comes from the full date, with the 1-12 month turned 0-based.
            if (birthdayModel.getIgnoreYear() == 1) {
                solarText = String.format("%s", DateUtils.formatDateTime(this, birthdayMillis,
                        DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
            } else {
                solarText = String.format("%s", DateUtils.formatDateTime(this, birthdayMillis,
                        DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE));
                lunarText = lunarUtil.getLunarDateString(birthdayModel.getYear(), birthdayModel.getMonth() - 1, birthdayModel.getDay());
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(birthdayMillis);
        // Taken from birthdayMillis, so a lunar birthday uses its converted solar date; for a
        // lunar birthday with year 0, this is whatever birthdayMillis already held.
        dateText = BirthdayUtils.getConstellationName(this, calendar
                .get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        if (birthdayModel.getIgnoreYear() != 1) {
            if (birthdayModel.getIsLunar() == 1) {
                yearText = BirthdayUtils.getZodiacName(this, birthdayModel.getYear());
            } else {
                // Solar years outside 1910 to 2036 are not converted and leave yearText unset.
                if ((birthdayModel.getYear() >= 1910) && (birthdayModel.getYear() <= 2036) && (lunarUtil != null)) {
                    LunarDate lunarDate = lunarUtil.solarToLunar(birthdayModel.getYear(),
                            birthdayModel.getMonth() - 1, birthdayModel.getDay());
                    if (lunarDate != null) {
                        yearText = BirthdayUtils.getZodiacName(this, lunarDate.lunarYear);
                    }
                }
            }
        }
    }

    private void initBirthdayDate() {
        Calendar calendar = Calendar.getInstance();
        // Year 0 means the year is unknown. A solar birthday then uses the leap year 2000, so 29
        // February stays; a lunar one keeps the previous birthdayMillis.
        if (birthdayModel.getYear() != 0) {
            // A solar date is set directly with the month made 0-based; a lunar one goes through
            // lunarToSolar first.
            if (birthdayModel.getIsLunar() == 0) {
                calendar.set(birthdayModel.getYear(), birthdayModel.getMonth() - 1, birthdayModel.getDay());
            } else {
                LunarDate ld = new LunarDate(birthdayModel.getYear(), birthdayModel.getMonth(), birthdayModel.getDay(), birthdayModel.getIsLeapMonth());
                LunarCalendarUtil lunarUtil = LunarCalendarUtil.getInstance(this);
                int[] dateArray = lunarUtil.lunarToSolar(ld);
                calendar.set(dateArray[0], dateArray[1], dateArray[2]);
            }
            birthdayMillis = calendar.getTimeInMillis();
        } else if (birthdayModel.getIsLunar() == 0) {
            calendar.set(2000, birthdayModel.getMonth() - 1, birthdayModel.getDay());
            birthdayMillis = calendar.getTimeInMillis();
        }
        loadBirthdayInfo();
    }

    /**
     * Map key 5 fills the left image and key 6 the right, each only when its file is already in
     * the disc cache. The row is made visible once, before the loop, so a missing file for either
     * key hides the whole row even when the other image was shown.
     */
    private synchronized void showAdvertisements() {
        Map<Integer, BirthdayAdvItem> result = BirthdayAdvService.getInstance(this).getAdvItems();
        // Defaults to false, so advertisements stay hidden until this preference is turned on.
        boolean showIcons = PrefUtils.getBoolean(this, "preference_key_birthday_adv_show", false);
        if (result == null || result.size() == 0 || !showIcons) {
            advLayout.setVisibility(View.INVISIBLE);
            return;
        }

        advLayout.setVisibility(View.VISIBLE);
        for (Map.Entry<Integer, BirthdayAdvItem> entry : result.entrySet()) {
            BirthdayAdvItem adv = entry.getValue();
            if (entry.getKey() == 5) {
                String filePath = ImageLoader.getInstance().getDiscCache().get(adv.getImageUrl()).getPath();
                if (!new File(filePath).exists()) {
                    advLayout.setVisibility(View.INVISIBLE);
                    continue;
                }
                ImageLoader.getInstance().displayImage(adv.getImageUrl(), advLeftImage, imageOptions);
                // onAdvClicked reads this slot tag back to build the page address.
                advLeftImage.setTag("" + adv.getSlot());
            } else if (entry.getKey() == 6) {
                String filePath = ImageLoader.getInstance().getDiscCache().get(adv.getImageUrl()).getPath();
                if (!new File(filePath).exists()) {
                    advLayout.setVisibility(View.INVISIBLE);
                    continue;
                }
                ImageLoader.getInstance().displayImage(adv.getImageUrl(), advRightImage, imageOptions);
                advRightImage.setTag("" + adv.getSlot());
            }
        }
    }

    private void refreshViews() {
        showBirthdayText();

        if (photoView != null) {
            BirthdayUtils.loadBirthdayPhoto(this, photoView, birthdayModel.getPhotoUri(),
                    birthdayModel.getSex(), birthdayModel.getPhotoType());
        }

        showAdvertisements();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared before the timers are cancelled, so a tick that is still preparing stops the
        // sound instead of starting it.
        isResumed = false;

        // cancel does not interrupt a task that is already running; the null makes onResume create
        // a new timer.
        if (ringTimer != null) {
            ringTimer.cancel();
            ringTimer = null;
        }

        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer = null;
        }

        stopRingtone();
    }

    @Override
    protected void onDestroy() {
        // Release happens under the same lock as playAlarmRingtone, so a tick that is still
        // running cannot use a player that has been released.
        stopRingtone();
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        // The receiver is registered only when onResume found a model, so unregistering can throw,
        // and that exception is caught here.
        if ((null != homeKeyReceiver)) {
            try {
                unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        getContentResolver().unregisterContentObserver(alarmObserver);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adv_left:
            case R.id.adv_right:
                onAdvClicked(v.getTag());
                break;
            case R.id.button_left:
                // A failed send is only logged, so the screen closes either way.
                try {
                    if (pendingActions != null && pendingActions.size() > 0) {
                        pendingActions.get(0).send();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case R.id.button_right:
                try {
                    if (pendingActions != null && pendingActions.size() > 0) {
                        pendingActions.get(1).send();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * A missing or empty tag opens a blank page instead of a slot page; the second action is then
     * sent, as with the right button.
     */
    private void onAdvClicked(Object tag) {
        String slot = null;
        if (null != tag) {
            slot = (String) tag;
        }
        String url;
        if (TextUtils.isEmpty(slot)) {
            url = "about:blank";
        } else {
            url = "https://calendar.example/snatchserver/alm/?slot=" + slot;
        }
        Log.d("BirthdayRemind", "==slot[" + slot + "]== begin web url:[" + url + "]");
        HttpUtils2.openWebViewWithCacheAndLock(this, url, false, false);

        try {
            if (pendingActions != null && pendingActions.size() > 0) {
                pendingActions.get(1).send();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    private void showBirthdayText() {
        String text;
        // With a year, both texts are joined: solar text S and lunar text L give S, an opening
        // bracket, the lunar title, L and a closing bracket. Without a year, only the text for the
        // stored calendar is shown.
        if (birthdayModel.getIgnoreYear() != 1) {
            text = solarText + "(" + getString(R.string.lunar_title) + lunarText + ")";
        } else {
            if (birthdayModel.getIsLunar() == 1) {
                text = lunarText;
            } else {
                text = solarText;
            }
        }
        nameView.setText(birthdayModel.getName());
        birthdayTextView.setText(text);
    }

    @Override
    public void onUpdateFinished() {
        Message msg = new Message();
        msg.what = msgUpdate;
        handler.sendMessageDelayed(msg, 50);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // Only msgUpdate is acted on; any other code is ignored.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgUpdate:
                    showAdvertisements();
                    break;
                default:
                    break;
            }
        }

        ;
    };
}
