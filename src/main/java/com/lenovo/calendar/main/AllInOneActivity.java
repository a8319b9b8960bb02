/*
 * Main calendar screen: it lays out one of two month-view styles, chosen by a stored month style,
 * along with a title bar and a bottom menu, and routes date navigation through a per-activity
 * EventController whose GO_TO events come back to onCalendarEvent. onCreate registers the
 * controller first, sets the layout, then lets initFromIntent pick the start time from saved
 * state, a view intent or extras, build the pane and run the first-run, permission and
 * version-check flows. Slower work such as syncs, analytics and ad fetching waits in
 * mExtendTaskRunnable until 500 ms after the first layout. onResume registers the event observer,
 * midnight updater and time-change receiver, and onPause removes them again. A bound CheckService
 * reports update results through the CheckListener callbacks, which decide once per day between a
 * silent download, an upgrade prompt and an install prompt.
 */
package com.lenovo.calendar.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.calendar.R;
import com.lenovo.calendar.advertisment.AdverImageSwitcher;
import com.lenovo.calendar.advertisment.AdvertBanner;
import com.lenovo.calendar.advertisment.FlashImageAdver;
import com.lenovo.calendar.alerts.AlertScheduler;
import com.lenovo.calendar.menu.adv.MenuAdvFetcher;
import com.lenovo.calendar.menu.adv.MenuAdvItem;
import com.lenovo.calendar.month.MonthAndWeekFragment;
import com.lenovo.calendar.monthstyle2.MonthAndWeekFragmentStyle2;
import com.lenovo.calendar.widget.DateTimePicker;
import com.lenovo.calendar.postcard.storage.PostcardManager;
import com.lenovo.calendar.postcard.sync.HopecardSyncThread;
import com.lenovo.calendar.residentnotification.ResidentNotificationService;
import com.lenovo.calendar.sms.SmsJobScheduler;
import com.lenovo.calendar.subscription.util.SubscribePrefs;
import com.lenovo.calendar.subscription.util.SubscribeSyncThread;
import com.lenovo.calendar.theme.ThemeManager2;
import com.lenovo.calendar.theme.ThemeSyncThread;
import com.lenovo.calendar.widget.WidgetUris;
import com.lenovo.calweather.weathermanager.SyncDataFromNetService;
import com.lenovo.lenovoabout.UpgradeDetailActivity;
import com.lenovo.lenovoabout.downloadUtils.CheckService;
import com.lenovo.lenovoabout.downloadUtils.UpdateUtils;
import com.lenovo.smsparser.SmsParserManager;
import com.lenovo.utils.BadgeUtils;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.HttpUtils2;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.NetworkChecker;
import com.lenovo.calendar.util.PrefUtils;
import com.lenovo.common.JobIds;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

public class AllInOneActivity extends AppCompatActivity implements
        EventController.EventListener, SubscribeSyncThread.SyncListener, CheckService.CheckListener {
    /**
     * Projection and selection arguments for queryLocalCalendar, which asks the calendar provider
     * for the ids of calendars whose ACCOUNT_TYPE equals "LOCAL".
     */
    private static final String[] ID_PROJECTION = { Calendars._ID };
    private static final String[] LOCAL_ACCOUNT_ARGS = { "LOCAL" };
    /**
     * Obtained through EventController.getInstance(this) and nulled in onDestroy. Many paths call
     * initController lazily when it is null, because delayed runnables and late callbacks can run
     * after teardown.
     */
    protected EventController mCalendarController;

    private Toolbar mToolbar;
    /**
     * Filled only by initToolbarStyle2, and read by the TitleBarDateHelper created there.
     */
    final TitleBarViewsBasic mTitleViews = new TitleBarViewsBasic();
    /**
     * Title helper for the second month style. mTitleBarHelper below serves styles 0 and 1, and
     * each instance creates at most one of the two, so callers null-check both.
     */
    private TitleBarDateHelper mTitleHelper;
    private ContentResolver mContentResolver;
    /**
     * Created only by queryLocalCalendar, which needs WRITE_CALENDAR. It can still be null when it
     * is passed to the midnight updater calls in onResume and onPause.
     */
    private LocalAccountQueryHandler mQueryHandler;
    /**
     * Only the fragment field that matches the month style is set. The add button, onCalendarEvent
     * and onBackPressed check both fields in turn.
     */
    private MonthAndWeekFragment mMonthWeekFragment;
    private MonthAndWeekFragmentStyle2 mMonthWeekFragmentStyle2;
    private String mTimeZoneId;

    private TitleBarWeatherHelper mTitleBarHelper;
    private AdvertBanner mAdvertBanner;

    private int mFirstDayOfWeek;
    private boolean mShowWeekLabel;
    private String[] mDayNames;

    /**
     * Request codes that separate the two permission flows in onRequestPermissionsResult: 6 for
     * the batch request from requestPermissions, 1 for the storage-only request started from the
     * upgrade dialog.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_CALENDAR = 6;
    private static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 1;

    private static final String[] mStoragePermissions = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * What codes for mHandler. Weather changes and alert delivery are debounced by removing a
     * pending message of the same code before sending a new one.
     */
    private static final int HANDLE_MSG_WEATHER_CHANGE = 1;
    private static final int HANDLE_MSG_ALERTS_NOTIFY = 3;

    private static final int HANDLE_MSG_OPEN_PERMISSIONS_DIALOG = 101;
    private static final int HANDLE_MSG_SHOW_PERMISSIONS_DIALOG = 102;

    private DateTimePicker mDatePicker;
    private ThemeManager2 mThemeManager;
    private int mThemeTitleColor = 0;
    private int mThemeWeekColor = 0;
    private int mThemeIconColor = 0;
    private PushAgent mPushAgent;
    /**
     * Set by parseEventIntent from a view intent of the form events/<id>. The value -1 means no
     * event was named.
     */
    private long mEventId = -1;
    private long mEventBeginTime = -1;

    private boolean mServiceBound;
    private CheckService mCheckService;
    /**
     * Version codes used by onCheckResult: mCurrentVersionCode is the installed app,
     * mDownloadVersionCode comes from an already downloaded package file, and mLatestVersionCode
     * is the highest one known. Both of the latter stay 0 when no download exists.
     */
    private int mLatestVersionCode;
    private int mDownloadVersionCode;
    private int mCurrentVersionCode;
    private AlertDialog mAlertDialog;

    /**
     * Stored month style. 0 means none chosen yet and 1 shares the first layout with it. The
     * chooser writes 1 or 2, and any value other than 0 or 1 selects the style-2 layout.
     */
    private int mMonthStyle;
    private final int mStartMode = 1;
    private boolean mWizardCompleted;

    private NotificationTipsDialog mTipsDialog;

    BottomMenuHolder mBottomMenu;

    /**
     * Created during field initialisation with the no-argument Handler constructor, so it uses the
     * looper of the thread that builds the activity and its messages run there. It is nulled in
     * onDestroy after its queue is cleared.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_MSG_WEATHER_CHANGE:
                    Log.i("AllInOneActivity","receive msg: weather change");
                    if(mTitleBarHelper != null) {
                        Log.i("AllInOneActivity","mTitleBarHelper not null");
                        mTitleBarHelper.showToday();
                    }
                    break;
                // Posted 800 ms after each resume. It fires the alert scheduler's pending intent
                // only when an alert is pending, and a cancelled intent is logged and ignored.
                case HANDLE_MSG_ALERTS_NOTIFY:
                    AlertScheduler scheduler = AlertScheduler
                            .getInstance(getApplicationContext());
                    if (scheduler.hasPendingAlert()) {
                        try {
                            scheduler.getPendingIntent(getApplicationContext()).send();
                        } catch (PendingIntent.CanceledException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    break;
                case HANDLE_MSG_OPEN_PERMISSIONS_DIALOG:
                    requestPermissions();
                    break;
                // Same branch as in initFromIntent. When the stored flag allows it, the
                // explanatory overlay is shown and the real request waits until it is closed;
                // otherwise permissions are requested at once.
                case HANDLE_MSG_SHOW_PERMISSIONS_DIALOG:
                    boolean show = PrefUtils.isShowPermissionsDialog(getApplicationContext());
                    if (show) {
                        final ViewStub stub = (ViewStub) findViewById(R.id.permissions_image_vs);
                        stub.inflate();
                        ImageView close = (ImageView) findViewById(R.id.permission_close_btn);
                        if (close != null) {
                            // Closing the overlay hides it, queues exactly one permission request
                            // (any pending one is removed first) and clears the flag so the
                            // overlay is not inflated again on later launches.
                            close.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    stub.setVisibility(View.GONE);
                                    mHandler.removeMessages(HANDLE_MSG_OPEN_PERMISSIONS_DIALOG);
                                    mHandler.sendEmptyMessage(HANDLE_MSG_OPEN_PERMISSIONS_DIALOG);
                                    PrefUtils.setShowPermissionsDialog(getApplicationContext(), false);
                                }
                            });
                        }
                    } else {
                        requestPermissions();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver mWeatherReceiver = null;
    /**
     * Debounce delay in ms for WeatherChangeReceiver: a burst of weather broadcasts leads to one
     * title refresh 200 ms after the last of them.
     */
    private long mWeatherDelayMillis = 200;

    /**
     * Re-reads the time zone and re-arms the midnight updater with itself as the callback, so each
     * run sets up the next. onResume also hands it to the time-change receiver.
     */
    private final Runnable mRefreshRunnable = new Runnable() {
        public void run() {
            // refresh time zone
            mTimeZoneId = PreferenceUtils.getTimeZone(AllInOneActivity.this, null);

            PreferenceUtils.setMidnightUpdater(mQueryHandler, this, mTimeZoneId);
        }
    };

    BroadcastReceiver mTimeChangesReceiver;
    /**
     * Registered on Events.CONTENT_URI including descendants. Any change sends EVENTS_CHANGED
     * through reloadEvents. deliverSelfNotifications returning true lets changes this app makes
     * trigger it too.
     */
    private ContentObserver mEventObserver = new ContentObserver(
            new Handler()) {
        public boolean deliverSelfNotifications() {
            return true;
        }

        public void onChange(boolean selfChange) {
            reloadEvents();
        }
    };

    Bitmap mCachedBitmap;
    int mWeekdayColor;
    int mWeekendColor;

    Runnable mExtendTaskRunnable = new Runnable() {
        @Override
        public void run() {
            initExtendTask();
        }
    };

    /**
     * The month arrives as Calendar counts it (0-based), because the picker was seeded with
     * Calendar.MONTH in initFromIntent and the value is passed straight to Calendar.set.
     * Navigation happens 100 ms later on mHandler, and the controller is rebuilt if it was torn
     * down in between.
     */
    private DateTimePicker.OnDateTimeChangedListener mDatePickerListener = new DateTimePicker.OnDateTimeChangedListener() {
        @Override
        public void onDateTimeChanged(int year, int month, int day, int hour, int minute, int lunarcb, int yearcb) {
            Log.d("AllInOneActivity", "date set: " + year + "-" + month + "-" + day);
            final int selectedYear = year;
            final int selectedMonth = month;
            final int selectedDay = day;
            mTimeZoneId = PreferenceUtils.getTimeZone(AllInOneActivity.this, null);
            Log.d("AllInOneActivity", "date set, time zone: " + mTimeZoneId);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCalendarController == null) {
                        initController();
                    }
                    Calendar t = Calendar.getInstance(TimeZone.getTimeZone(mTimeZoneId));
                    // set(year, month, day) changes only the date fields, so the time of day stays
                    // that of the moment getInstance was called.
                    t.set(selectedYear, selectedMonth, selectedDay);
                    mCalendarController.sendEvent(this, EventController.GO_TO, t, null, t,
                            -1, 0, null, null);
                }
            }, 100);
        }
    };

    /**
     * Runs once onCreate and onStart have finished, clearing the startup flag that marks a launch
     * still in progress.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        PrefUtils.setStartupFlag(this, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle icicle) {
        Log.d("AllInOneActivity", "onCreate");
        DialogHelper.applyWindowStyle(this);
        super.onCreate(icicle);
        initController();

        // Styles 0 and 1 share one layout; only later styles use the style-2 layout. The same test
        // picks the title bar and the pane in initFromIntent.
        mMonthStyle = PrefUtils.getMonthStyle(getApplicationContext());
        if (mMonthStyle == 0 || mMonthStyle == 1) {
            setContentView(R.layout.all_in_one);
        } else {
            setContentView(R.layout.all_in_one_style2);
        }

        initFromIntent(icicle);

        // Posting to the decor view waits until the first layout pass, and the further 500 ms
        // delay keeps initExtendTask off the startup path. The null check covers a handler already
        // cleared by onDestroy.
        getWindow().getDecorView().post(()->{
            if (mHandler != null) {
                mHandler.postDelayed(mExtendTaskRunnable, 500);
            }
        });
    }

    /**
     * Registers this activity as the first handler under key 0, which is how GO_TO events reach
     * onCalendarEvent.
     */
    private void initController() {
        mCalendarController = EventController.getInstance(this);

        if (mCalendarController != null) {
            mCalendarController.registerFirstEventHandler(0, this);
        }
    }

    /**
     * Start-time priority: a saved "key_restore_time" (0 if that key is missing), then for
     * ACTION_VIEW the beginTime of an events/<id> URI, otherwise the "view_day_time" extra, and
     * finally PreferenceUtils.timeFromIntentInMillis when the earlier steps gave -1.
     */
    private void initFromIntent(Bundle icicle) {
        Log.d("AllInOneActivity", "create");

        long timeMillis = -1;
        Intent intent = getIntent();
        if (icicle != null) {
            timeMillis = icicle.getLong("key_restore_time");
        } else {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                timeMillis = parseEventIntent(intent);
            } else {
                timeMillis = intent.getLongExtra("view_day_time", -1);
            }
            if (timeMillis == -1) {
                timeMillis = PreferenceUtils.timeFromIntentInMillis(intent);
            }
        }

        // The time zone read here is stored in mTimeZoneId and reused by onNewIntent and both
        // panes when they build Calendar objects.
        mTimeZoneId = PreferenceUtils.getTimeZone(this, null);

        Calendar t = Calendar.getInstance(TimeZone.getTimeZone(mTimeZoneId));
        t.setTimeInMillis(timeMillis);

        if (icicle != null && intent != null) {
            Log.d("AllInOneActivity","both, icicle:" + icicle.toString() +
                    "  intent:" + intent.toString());
        }
        else {
            Log.d("AllInOneActivity","not both, icicle:" + icicle  +" intent:" + intent);
        }

        // The picker opens on the year, month and day of the start time as seen in the user's time
        // zone.
        mDatePicker = DateTimePicker.createDatePicker(this, mDatePickerListener, t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH), false, false);

        // These theme colours are kept so refreshOnResume can compare them and recreate the
        // activity when the theme has changed.
        mThemeTitleColor = ThemeManager2.getInstance(getApplicationContext()).getTitleColor();
        mThemeWeekColor = ThemeManager2.getInstance(getApplicationContext()).getWeekColor();
        mThemeIconColor = ThemeManager2.getInstance(getApplicationContext()).getAccentColor();

        // Without WRITE_CALENDAR the local-account check waits until onRequestPermissionsResult
        // reports the grant.
        int hasWriteCalendarPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);
        if (hasWriteCalendarPermission == PackageManager.PERMISSION_GRANTED) {
            queryLocalCalendar();
        }

        if (mMonthStyle == 0 || mMonthStyle == 1) {
            initTitleBar();
        } else {
            // initToolbarStyle2 must run first because it assigns mThemeManager, which the next
            // line reads for the weekend colour.
            initToolbarStyle2();
            mWeekendColor = mThemeManager.getAccentColor();
            mWeekdayColor = getResources().getColor(R.color.month_day_names_color_style2);
            mShowWeekLabel = ((CalendarApplication) getApplication()).isShowWeekNumber();
            mFirstDayOfWeek = CalendarPositionUtils.getFirstDayOfWeek(this,
                    ((CalendarApplication) getApplication()).getWeekStartSetting());
            initDayNames();
            updateDayNameHeader();
        }

        // Built here and again in every onResume, so badges and the Today target are refreshed
        // each time.
        initBottomMenu(this);


        // On a first run the wizard takes over: the version check, month-style chooser, permission
        // flow and tips dialog are all skipped for this launch, and the wizard listener shows the
        // chooser when it finishes.
        boolean showWiz = PrefUtils.isShowTipsHelper(getApplicationContext());

        if (showWiz) {
            WizardDialog dialog = new WizardDialog();
            dialog.setListener(mMonthStyleListener);
            dialog.show(this);
        }

        if (!showWiz) {
            checkAppVersion();
            mMonthStyle = PrefUtils.getMonthStyle(getApplicationContext());
            mWizardCompleted = PrefUtils.isNotiTipsDialogShown(getApplicationContext());

            // With no style chosen, the chooser is shown instead of the permission flow. Closing
            // it recreates the activity, and the new instance reaches the permission branch.
            if(mMonthStyle == 0) {
                showMonthStyleChooser();
            }
            else {
                // The overlay explains permissions first, and the system request is deferred until
                // its close button is tapped.
                boolean showPermissionDialog = PrefUtils.isShowPermissionsDialog(getApplicationContext());

                if(showPermissionDialog) {
                    final ViewStub stub = (ViewStub) findViewById(R.id.permissions_image_vs);
                    stub.inflate();

                    ImageView close = (ImageView) findViewById(R.id.permission_close_btn);
                    if (close != null) {
                        close.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                stub.setVisibility(View.GONE);
                                mHandler.removeMessages(HANDLE_MSG_OPEN_PERMISSIONS_DIALOG);
                                mHandler.sendEmptyMessage(HANDLE_MSG_OPEN_PERMISSIONS_DIALOG);
                                PrefUtils.setShowPermissionsDialog(getApplicationContext(), false);
                            }
                        });
                    }
                }
                else {
                    requestPermissions();
                }
            }

            // The tips dialog keeps appearing on launches until its callback stores that it has
            // been shown.
            if(!mWizardCompleted) {
                mTipsDialog = new NotificationTipsDialog(this, mDialogCallback);
                mTipsDialog.show();
            }
        }

        // Read again because the stored style can have changed while this method ran; the pane
        // built must match the layout chosen in onCreate.
        mMonthStyle = PrefUtils.getMonthStyle(getApplicationContext());

        if (mMonthStyle == 0 || mMonthStyle == 1) {
            initMonthWeekPane(timeMillis, icicle);
        } else {
            initMonthStyle2Pane(timeMillis, icicle);
        }

        mContentResolver = getContentResolver();

        // Registered in onCreate and unregistered in onDestroy, so weather updates keep arriving
        // while the activity is paused.
        mWeatherReceiver = new WeatherChangeReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.lenovo.weather.action.CURRENT_CONDITIONS_UPDATE");
        filter.addAction("com.lenovo.weather.action.FORCAST_UPDATE");
        filter.addAction("com.lenovo.weather.action.LOCATION_CITY_CHANGE");
        filter.addAction("com.lenovo.weather.action.CITY_CHANGE");
        filter.addAction("com.lenovo.weather.action.DEF_CITY_CHANGE");

        registerReceiver(mWeatherReceiver, filter);
    }

    /**
     * On Android N and later the weather layout's top margin is set to the status bar height. In
     * multi-window mode a fixed 30 dp is kept instead, for example 90 px at density 3. Any
     * exception, such as a missing weather layout, is only logged.
     */
    private void adjustStatusBarMargin(){
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                int statusHeight = (int)(30 * getResources().getDisplayMetrics().density);
                if(!isInMultiWindowMode())
                {
                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0)
                    {
                        statusHeight = getResources().getDimensionPixelSize(resourceId);
                    }
                }
                RelativeLayout weatherLayout = (RelativeLayout) findViewById(R.id.weather_layout);
                RelativeLayout.LayoutParams fl = (RelativeLayout.LayoutParams) weatherLayout.getLayoutParams();
                fl.topMargin = statusHeight;
                weatherLayout.setLayoutParams(fl);
            }
        }
        catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The fragment is handed timeMillis and registered with the controller under the pane id
     * before GO_TO is sent, so it is among the registered handlers when the event goes out. The
     * title helper gets the date directly as well.
     */
    private void initMonthStyle2Pane(long timeMillis, Bundle icicle) {

        Log.d("AllInOneActivity", "Initializing to " + timeMillis);

        // The fragment receives timeMillis through newInstance. The event sent afterwards carries
        // the same time, in mTimeZoneId.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mMonthWeekFragmentStyle2 = MonthAndWeekFragmentStyle2.newInstance(timeMillis);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.month_week_pane, mMonthWeekFragmentStyle2);
        ft.commit();

        if (mTitleHelper != null) {
            mTitleHelper.setDate(timeMillis);
        }

        if (mCalendarController == null) {
            initController();
        }

        mCalendarController.registerEventHandler(R.id.month_week_pane, mMonthWeekFragmentStyle2);
        Calendar t = Calendar.getInstance(TimeZone.getTimeZone(mTimeZoneId));
        t.setTimeInMillis(timeMillis);
        mCalendarController.sendEvent(this, EventController.GO_TO,t,null,t,
                -1, 0, null,null);
    }

    @SuppressLint("NewApi")
    private void initToolbarStyle2(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mThemeManager = ThemeManager2.getInstance(getApplicationContext());
        if (mToolbar != null)
        {
            // setBackground exists from Jelly Bean on; older releases fall back to the deprecated
            // setBackgroundDrawable.
            if (DialogHelper.isJellyBeanOrLater())
            {
                mToolbar.setBackground(mThemeManager.getToolbarBackgroundStyle2());
            }
            else
            {
                mToolbar.setBackgroundDrawable(mThemeManager.getToolbarBackgroundStyle2());
            }

            View v = LayoutInflater.from(this).inflate(R.layout.lenovo_all_in_one_title_layout_style2,
                    mToolbar);

            mTitleViews.mMonthLayout = (LinearLayout)v.findViewById(R.id.actionbar_monthview_layout);
            mTitleViews.mMonthText = (TextView)v.findViewById(R.id.top_button_month);
            mDatePicker.attachTo(mTitleViews.mMonthLayout);
            mTitleHelper = new TitleBarDateHelper((CalendarApplication) getApplication(), mTitleViews, mThemeManager);
        }
    }

    /**
     * Collects only the permissions not yet granted and asks for all of them in one request under
     * code 6. When nothing is missing no dialog appears.
     */
    private void requestPermissions() {
        final List<String> permissionsList = new ArrayList<String>();
        if (!hasPermission(Manifest.permission.WRITE_CALENDAR)) {
            permissionsList.add(Manifest.permission.WRITE_CALENDAR);
        }
        if (!hasPermission(Manifest.permission.READ_CALENDAR)) {
            permissionsList.add(Manifest.permission.READ_CALENDAR);
        }
        if (!hasPermission(Manifest.permission.READ_CONTACTS)) {
            permissionsList.add(Manifest.permission.READ_CONTACTS);
        }
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!hasPermission(Manifest.permission.READ_SMS)) {
            permissionsList.add(Manifest.permission.READ_SMS);
        }
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            Intent intent = new Intent();
            ResidentNotificationService.enqueue(this, intent);
        }
        if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            permissionsList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!hasPermission(Manifest.permission.CAMERA)) {
            permissionsList.add(Manifest.permission.CAMERA);
        }

        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), PERMISSIONS_REQUEST_WRITE_CALENDAR);
        }
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts an asynchronous query for local-type calendars. LocalAccountQueryHandler inserts one
     * when none exists, so calling this both at startup and after a grant does not add a
     * duplicate.
     */
    private void queryLocalCalendar() {
        mQueryHandler = new LocalAccountQueryHandler(this,
                getContentResolver());

        mQueryHandler.startQuery(0, null, Calendars.CONTENT_URI, ID_PROJECTION,
                Calendars.ACCOUNT_TYPE + "=?", LOCAL_ACCOUNT_ARGS, null);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The switch reacts to each granted or denied permission by name. READ_CALENDAR,
        // READ_EXTERNAL_STORAGE and CAMERA have no branch of their own.
        if(permissions == null || grantResults == null) {
            return;
        }
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_CALENDAR: {
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.WRITE_CALENDAR)) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(this, getResources().getString(R.string.permission_denied_toast_writecalendar), Toast.LENGTH_SHORT).show();
                            } else {
                                queryLocalCalendar();
                                // Registered here because onResume skipped registration while
                                // WRITE_CALENDAR was missing.
                                getContentResolver().registerContentObserver(Events.CONTENT_URI,
                                        true, mEventObserver);
                            }
                        }
                        if (permissions[i].equals(Manifest.permission.READ_CONTACTS)) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(this, getResources().getString(R.string.permission_denied_toast_readcontract), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("com.lenovo.calendar.action.ACTION_AUTO_SYNC_BIRTHDAY_ON");
                                intent.setPackage("com.lenovo.calendar");
                                sendBroadcast(intent);
                            }
                        }
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(this, getResources().getString(R.string.permission_denied_toast_writestorage), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("com.lenovo.calendar.action.ACTION_UPDATE_HOLIDAY_DATA_ON");
                                intent.setPackage("com.lenovo.calendar");
                                sendBroadcast(intent);

                                // Theme sync needs storage, so it starts as soon as that
                                // permission is granted instead of waiting for the next launch.
                                syncTheme();
                            }
                        }
                        if (permissions[i].equals(Manifest.permission.READ_SMS)) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(this, getResources().getString(R.string.permissions_tips_sms), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("com.lenovo.calendar.action.ACTION_READ_SMS_AUTHORITY_ON");
                                intent.setPackage("com.lenovo.calendar");
                                sendBroadcast(intent);
                            }
                        }
                        if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(this, getResources().getString(R.string.permissions_tips_location), Toast.LENGTH_SHORT).show();
                            }
                            // The service is enqueued whether or not location was granted; only
                            // the toast depends on the result.
                            Intent intent = new Intent();
                            ResidentNotificationService.enqueue(this, intent);
                        }
                        if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(this, getResources().getString(R.string.permissions_tips_read_phone_state), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            }
            // Flow started by the upgrade dialog. On a grant the state is reset, the downloaded
            // version becomes the latest known, the service re-checks and the upgrade detail page
            // opens with flag 1. On a denial it asks again while a rationale may be shown;
            // otherwise it sends the user to the app settings page.
            case PERMISSIONS_REQUEST_WRITE_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mCheckService != null) {
                        mUpgradeState = 0;
                        mLatestVersionCode = mDownloadVersionCode;

                        mCheckService.checkVersion(false);
                        Intent intent = new Intent();
                        intent.putExtra("flag", 1);
                        intent.setClass(this, UpgradeDetailActivity.class);
                        startActivity(intent);
                    }
                } else if (grantResults.length > 0 && permissions.length > 0) {
                    boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                            this, permissions[0]);
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        if (shouldShowRequestPermissionRationale) {
                            Log.d("allinone", "not aband storage permission all");
                            ActivityCompat.requestPermissions(this, mStoragePermissions,
                                    PERMISSIONS_REQUEST_WRITE_STORAGE);
                        } else {
                            Log.d("allinone", "aband storage permission all");
                            showStoragePermissionDialog();
                        }
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    /**
     * Subscription Module
     */
    private void syncSubscription()
    {
        // Runs only with a network. A full sync is requested when no token is stored or the
        // cleared-database flag is set, which defaults to true, so a first run counts as cleared.
        // That case also sets the flag that badges the Subscribe button. The thread reports back
        // through onSyncFinished.
        if (NetworkChecker.isNetworkAvailable(this))
        {
            String localToken = PrefUtils.getString(this, "token_str_ssl", "");
            Log.i("SubscribeSync", "SubscribeBackgroundSyncThread create");

            Boolean hasDB = PrefUtils.getBoolean(this, "subscribe_db_cleared", true);
            if(localToken.isEmpty()
                    || hasDB ){
                PrefUtils.putBoolean(this, "preference_key_subscribe_has_update", true);
            }

            SubscribeSyncThread syncThread = new SubscribeSyncThread(this,
                    (localToken.isEmpty()|| hasDB ), this);
            syncThread.start();
            Log.i("SubscribeSync", "SubscribeBackgroundSyncThread start");
        }
    }

    /**
     * Hope Card Module
     */
    private void syncPostcard()
    {
        // The stored upload time is read as text. An empty value means a first sync, which runs at
        // once. Otherwise a sync runs only when the 12-hour window kept under its preference key
        // has elapsed.
        if (NetworkChecker.isNetworkAvailable(this))
        {
            String setUpTime = String.valueOf(PostcardManager.getValue(this,
                            "hopecard_uptime_ssl"));

            Log.i("Hopecard", "AllInOne:uptime:" + setUpTime);

            boolean first = TextUtils.isEmpty(setUpTime);
            // AlarmManager.INTERVAL_HOUR * 12 is 43,200,000 ms.
            if ( PrefUtils.isTimeRangeElapsed(this, "preference_key_postcard_12hrs_update", AlarmManager.INTERVAL_HOUR * 12) || first)
            {
                HopecardSyncThread thread = new HopecardSyncThread(this, first);
                thread.start();
            }
        }
    }

    private void syncTheme()
    {
        // A theme update time of 0 counts as a first sync and bypasses the 12-hour window. Callers
        // invoke this only once storage permission is granted.
        if (NetworkChecker.isNetworkAvailable(this))
        {
            boolean first = ThemeManager2.getThemeUpdateTime(getApplicationContext()) == 0;
            if (PrefUtils.isTimeRangeElapsed(this, "preference_key_theme_12hrs_update", AlarmManager.INTERVAL_HOUR * 12) || first)
            {
                ThemeSyncThread thread = new ThemeSyncThread(this, first);
                thread.start();
            }
        }
    }

    /**
     * On close, the chosen style is saved (1 when the first radio button is checked, 2 for any
     * other state, including none checked), an analytics event records the choice, and the
     * activity is recreated so onCreate picks the matching layout.
     */
    private void showMonthStyleChooser(){
        final ViewStub stub  = (ViewStub)findViewById(R.id.choose_month_layout);
        stub.inflate();

        TextView close = (TextView) findViewById(R.id.chose_monthstyle_close_btn);
        final RadioGroup chooseGroup = (RadioGroup) findViewById(R.id.choose_radio_group);
        RadioButton button = (RadioButton) findViewById(R.id.month_style_1);
        RadioButton button1 = (RadioButton) findViewById(R.id.month_style_2);
        if (close != null)
        {
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    stub.setVisibility(View.GONE);
                    PrefUtils.setMonthStyle(getApplicationContext(), chooseGroup.getCheckedRadioButtonId() == R.id.month_style_1 ? 1
                            : 2
                    );
                    String styleName = (chooseGroup.getCheckedRadioButtonId() == R.id.month_style_1) ? "vision_style" : "simple_style";
                    HashMap<String, String> map_monthstyle = new HashMap<>();
                    map_monthstyle.put("choose_monthstyle_allinone_subkey", "choosedmonthstyle: " + styleName);
                    MobclickAgent.onEvent(AllInOneActivity.this, "choose_monthstyle", map_monthstyle);
                    recreateActivity();
                }
            });
        }
    }

    /**
     * Accepts only hierarchical URIs with exactly two path segments, the first being "events". For
     * events/42 the id becomes 42 and the result is the "beginTime" extra, which is 0 when absent.
     * A non-numeric id is ignored and -1 is returned.
     */
    private long parseEventIntent(Intent intent) {
        long timeMillis = -1;

        Uri data = intent.getData();
        if (data != null && data.isHierarchical()) {
            List<String> path = data.getPathSegments();
            if (path.size() == 2 && path.get(0).equals("events")) {
                try {
                    mEventId = Long.valueOf(data.getLastPathSegment());
                    if (mEventId != -1) {
                        mEventBeginTime = intent.getLongExtra("beginTime", 0);
                        timeMillis = mEventBeginTime;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        return timeMillis;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initTitleBar()
    {
        mThemeManager = ThemeManager2.getInstance(getApplicationContext());
        Drawable mDrawable = mThemeManager.getToolbarBackground();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null)
        {
            if (DialogHelper.isJellyBeanOrLater())
            {
                mToolbar.setBackground(mDrawable);
            }
            else
            {
                mToolbar.setBackgroundDrawable(mDrawable);
            }

            View v = LayoutInflater.from(this).inflate(R.layout.lenovo_all_in_one_title_layout, mToolbar);
            adjustStatusBarMargin();

            TitleBarViews vh = new TitleBarViews();
            vh.mMonthButton1= (TextView) v.findViewById(R.id.top_button_month_1);
            vh.mMonthButton2 = (TextView) v.findViewById(R.id.top_button_month_2);
            vh.mMonthButton3 = (TextView) v.findViewById(R.id.top_button_month_3);
            vh.mMonthButton4 = (TextView) v.findViewById(R.id.top_button_month_4);
            vh.mLunarMonthButton = (TextView) v.findViewById(R.id.top_button_lunar_month);
            vh.mLunarCountdownButton = (TextView) v.findViewById(R.id.top_button_lunar_countdown);
            vh.mWeatherLayout = (RelativeLayout) v.findViewById(R.id.weather_layout);
            vh.mDayNamesHeader = (ViewGroup)v.findViewById(R.id.day_names);
            vh.mMonthButtonLayout = (RelativeLayout) v.findViewById(R.id.top_button_month_layout);

            AdverImageSwitcher imageSwitcher = (AdverImageSwitcher)v.findViewById(R.id.ad_imageswitcher);


            mAdvertBanner = mThemeManager.getAdvertBanner();
            // The advert switcher is shown only when the theme supplies an enabled banner. It is
            // fed the banner's JSON and switch interval; otherwise it is hidden.
            if (mAdvertBanner != null && mAdvertBanner.isEnabled())
            {
                imageSwitcher.setVisibility(View.VISIBLE);
                imageSwitcher.setFlashImageAdver(FlashImageAdver
                                .getInstanceFromJson(mAdvertBanner.getJson()),
                        mAdvertBanner.getInterval());
            }
            else
            {
                imageSwitcher.setVisibility(View.GONE);
            }

            mDatePicker.attachTo(vh.mMonthButtonLayout);

            mTitleBarHelper = new TitleBarWeatherHelper((CalendarApplication) getApplication(), vh, mThemeManager);
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initBottomMenu(Context mContext) {
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottom_menu_layout);

        if (mBottomMenu == null) {
            mBottomMenu = new BottomMenuHolder();
            mBottomMenu.mTodayButton = (ImageButton) findViewById(R.id.bottom_menu_1);
            mBottomMenu.mAddButton = (ImageButton) findViewById(R.id.bottom_menu_2);
            mBottomMenu.mSubscribeButton = (ImageButton) findViewById(R.id.bottom_menu_3);
            mBottomMenu.mSettingsButton = (ImageButton) findViewById(R.id.bottom_menu_4);
        }

        if (mThemeManager == null) {
            mThemeManager = ThemeManager2.getInstance(getApplicationContext());
        }

        Drawable addDrawable = mThemeManager.getThemedDrawable(getResources(), R.drawable.menu_add);
        Drawable subDrawable = mThemeManager.getThemedDrawable(getResources(), R.drawable.menu_subs);
        Drawable settDrawable = mThemeManager.getThemedDrawable(getResources(), R.drawable.menu_settings);

        boolean postCardUpdate = PostcardManager.getBoolean(mContext, "postcard_update");
        boolean themeUpdate =  PrefUtils.getBoolean(mContext,"preference_update_theme", false);

        if (postCardUpdate || themeUpdate) {
            settDrawable = BadgeUtils.addBadge(this, getResources(), settDrawable, R.drawable.new_icon_red, 27);
        }
        boolean subupdate = PrefUtils.getBoolean(this, "preference_key_subscribe_has_update", false);

        if (subupdate) {
            subDrawable = BadgeUtils.addBadge(this, getResources(), subDrawable, R.drawable.new_icon_red, 27);
        }

        // Captured when the menu is built, so Today jumps to the moment of the last resume rather
        // than the moment of the tap.
        Calendar mCalendar = Calendar.getInstance(TimeZone
                .getTimeZone(PreferenceUtils.getTimeZone(this, null)));


        Drawable backDrawable = mThemeManager.getThemedDrawable(getResources(), R.drawable.menu_today);

        if (addDrawable != null) {
            if (mBottomMenu == null)
            {
                mBottomMenu = new BottomMenuHolder();
                mBottomMenu.mTodayButton = (ImageButton) findViewById(R.id.bottom_menu_1);
                mBottomMenu.mAddButton = (ImageButton) findViewById(R.id.bottom_menu_2);
                mBottomMenu.mSubscribeButton = (ImageButton) findViewById(R.id.bottom_menu_3);
                mBottomMenu.mSettingsButton = (ImageButton) findViewById(R.id.bottom_menu_4);
            }

            if (mBottomMenu.mAddButton == null)
            {
                mBottomMenu.mAddButton = (ImageButton) findViewById(R.id.bottom_menu_2);
            }
            if (mBottomMenu.mAddButton != null) {
                mBottomMenu.mAddButton.setImageDrawable(addDrawable);

                // When both fragments exist the style-2 selection wins. With neither fragment, a
                // null time is passed to the new-event screen.
                mBottomMenu.mAddButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Calendar time = null;
                        if (mMonthWeekFragment != null) {
                            time = mMonthWeekFragment.getSelectedDate();
                        }
                        if (mMonthWeekFragmentStyle2 != null) {
                            time = mMonthWeekFragmentStyle2.getSelectedDay();
                        }
                        CalendarLauncher.openNewBuild(AllInOneActivity.this, time);
                    }
                });
            }
        }

        if (subDrawable != null) {

            if (mBottomMenu.mSubscribeButton == null)
            {
                mBottomMenu.mSubscribeButton = (ImageButton) findViewById(R.id.bottom_menu_3);
            }
            mBottomMenu.mSubscribeButton.setImageDrawable(subDrawable);
            mBottomMenu.mSubscribeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clears the update flag before opening the list; the badge itself disappears
                    // when the menu is rebuilt on the next resume.
                    PrefUtils.putBoolean(AllInOneActivity.this, "preference_key_subscribe_has_update", false);
                    CalendarLauncher.openSubscriptionList(AllInOneActivity.this);
                }
            });
        }

        if (settDrawable != null) {

            if (mBottomMenu.mSettingsButton == null)
            {
                mBottomMenu.mSettingsButton = (ImageButton) findViewById(R.id.bottom_menu_4);
            }
            mBottomMenu.mSettingsButton.setImageDrawable(settDrawable);
            mBottomMenu.mSettingsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CalendarLauncher.openSettingsMenu(AllInOneActivity.this);
                }
            });
        }

        if (backDrawable != null) {

            if (mBottomMenu.mTodayButton == null)
            {
                mBottomMenu.mTodayButton = (ImageButton) findViewById(R.id.bottom_menu_1);
            }
            mBottomMenu.mTodayButton.setImageDrawable(backDrawable);
        }

        // Logs an analytics event, then sends GO_TO 100 ms later with mCalendar as both start and
        // end time, rebuilding the controller first if it was torn down.
        mBottomMenu.mTodayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("sub_event", "goto_today");
                MobclickAgent.onEvent(mContext ,"click_bottom_menu", map);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCalendarController == null) {
                            initController();
                        }
                        mCalendarController.sendEvent(this, EventController.GO_TO,
                                mCalendar, null, mCalendar, -1,
                                0, null,null);
                    }
                },100);


            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onResume() {
        Log.d("AllInOneActivity","AllInOne onResume");
        super.onResume();
        refreshOnResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Refresh on each resume. It broadcasts a service start with network reading and a settings
     * change for widgets, recreates the activity on a theme change, sends EVENTS_CHANGED,
     * re-registers the observer and the time listeners that onPause removed, queues alert delivery
     * and rebuilds the bottom menu.
     */
    private void refreshOnResume() {
        Log.d("AllInOneActivity", "resume");
        Intent intent = new Intent("com.lenovo.calendar.action.START_SERVICE");
        intent.putExtra("readFromNet",true);
        intent.setPackage("com.lenovo.calendar");
        sendBroadcast(intent);

        Intent settingsChangedIntent = new Intent(
                "com.lenovo.calendar.ACTION_SETTINGS_CHANGED");
        settingsChangedIntent.setPackage(getPackageName());
        settingsChangedIntent.setDataAndType(WidgetUris.CONTENT_URI,
                "vnd.lenovo.data/update");
        sendBroadcast(settingsChangedIntent);

        Analytics.onResume(this);

        // Any difference from the colours cached in initFromIntent means the theme changed while
        // the activity was in the background.
        if (mThemeTitleColor != ThemeManager2.getInstance(getApplicationContext()).getTitleColor()
           || mThemeWeekColor != ThemeManager2.getInstance(getApplicationContext()).getWeekColor()
                || mThemeIconColor != ThemeManager2.getInstance(getApplicationContext()).getAccentColor())
        {
            recreateActivity();
        }


        ((CalendarApplication)getApplication()).refreshSettings();

        if (mCalendarController == null) {
            initController();
        }
        if (mCalendarController != null) {

            Log.v("AllInOneActivity",
                    "After CLEAR EVENTS COMPLETED, send Event EVENTS_CHANGED.");
            mCalendarController.sendSimpleEvent(this, EventController.EVENTS_CHANGED,
                    null, null, -1);
        }

        if(mContentResolver == null)
        {
            mContentResolver = getContentResolver();
        }
        if (mContentResolver != null) {
            int hasWriteCalendarPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);
            if (hasWriteCalendarPermission == PackageManager.PERMISSION_GRANTED) {
                // Unregistering first keeps the observer registered only once, even when
                // onRequestPermissionsResult already registered it.
                mContentResolver.unregisterContentObserver(mEventObserver);
                mContentResolver.registerContentObserver(Events.CONTENT_URI, true,
                        mEventObserver);
            }
        }

        if (mTitleBarHelper != null) {
            mTitleBarHelper.resume();

        }

        if (mTitleHelper != null) {
            mTitleHelper.resume();
        }

        PreferenceUtils.setMidnightUpdater(mQueryHandler, mRefreshRunnable, mTimeZoneId);

        invalidateOptionsMenu();

        // Kept in a field so onPause can pass the same receiver to clearTimeChangesReceiver.
        mTimeChangesReceiver = PreferenceUtils.setTimeChangesReceiver(this, mRefreshRunnable);

        // Dropping a pending alert message first means rapid resumes lead to a single delivery 800
        // ms after the last one.
        mHandler.removeMessages(HANDLE_MSG_ALERTS_NOTIFY);
        Message msg = mHandler.obtainMessage(HANDLE_MSG_ALERTS_NOTIFY);
        mHandler.sendMessageDelayed(msg,800);

        initBottomMenu(this);

        // The week-number and week-start settings can change while the activity is paused, so the
        // style-2 day header is rebuilt on each resume.
        int monthStyle = PrefUtils.getMonthStyle(getApplicationContext());
        if (!(monthStyle == 0 || monthStyle == 1)){
            mShowWeekLabel = ((CalendarApplication) getApplication()).isShowWeekNumber();
            mFirstDayOfWeek =  CalendarPositionUtils.getFirstDayOfWeek(this,
                    ((CalendarApplication) getApplication()).getWeekStartSetting());
            updateDayNameHeader();
        }

    }

    /**
     * Deferred startup work. It records whether the launch came from a widget, schedules weather
     * and SMS jobs, starts the push agent, runs the subscription, postcard and (with storage
     * permission) theme syncs, and starts worker threads for the SMS parser, the menu
     * advertisements and the stored advert report.
     */
    private void initExtendTask() {
        Log.d("AllInOneActivity","initExtendTask");
        final Intent mIntent = getIntent();
        if (mIntent != null) {
            boolean bEnterFormWidget = mIntent.getBooleanExtra("EnterFromWidget", false);
            if (bEnterFormWidget) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("sub_event", "widget");
                MobclickAgent.onEvent(this, "enter_mian_ui", map);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("sub_event", "launcher");
                MobclickAgent.onEvent(this, "enter_mian_ui", map);
            }

            if (DialogHelper.isChineseLocale()) {
                MobclickAgent.onEvent(this, "system_cn");
            } else if (DialogHelper.isEnglishSystem()) {
                MobclickAgent.onEvent(this, "system_en");
            }

        }

        scheduleWeatherSync(this);

        if (DialogHelper.isJobSchedulerAvailable()) {
            SmsJobScheduler.getInstance(this).scheduleRegularJob();
        }

        // Assigned before syncSubscription starts its thread, so the agent exists when
        // onSyncFinished later adds the alias.
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        syncSubscription();
        syncPostcard();
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
            syncTheme();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                SmsParserManager manager = SmsParserManager.getInstance(getApplicationContext());
                manager.startService();
            }
        }).start();

        if (NetworkChecker.isNetworkAvailable(this)) {
            new Thread(()->{
                boolean result = new MenuAdvFetcher().queryAdvertisements(this, 6);
                if (result) {
                    Log.d("AllInOneActivity","update menuadv success");
                }
            }).start();

        }

        // Reads the stored advert list on a worker thread. When it parses to exactly one item with
        // show type 1, one HTTP GET carrying that item's slot id is sent. A parse failure is
        // ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cesuanJsonStr = PrefUtils.getString(getApplicationContext(),
                        "preference_menu_adv_cesuan_json_str", "");
                if (!"".equals(cesuanJsonStr)) {
                    try {
                        List<MenuAdvItem> cesuanMenuAdvList = new MenuAdvFetcher()
                                .parseAdvList(AllInOneActivity.this, cesuanJsonStr, 6);
                        if (cesuanMenuAdvList.size() == 1) {
                            for (MenuAdvItem menuTmp : cesuanMenuAdvList) {
                                if (menuTmp.getShowType() == 1) {
                                    HttpUtils2.httpGet("https://ads.vendor.example/snatchserver/alm/?slot="
                                                    + menuTmp.getSlotId());
                                }
                            }
                        }

                    } catch (JSONException e) {
                    }
                }
            }
        }).start();
    }

    /**
     * Restarts the screen with the same intent. Finishing and starting with transitions overridden
     * to 0 and the no-animation flag make the swap appear instant.
     */
    protected void recreateActivity() {
        Log.d("AllInOneActivity", "reload");
        Intent intent = getIntent();
        overridePendingTransition(0,0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0,0);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        Log.i("AllInOneActivity","onPause()");

        super.onPause();
        MobclickAgent.onPause(this);
        PrefUtils.putBoolean(this, "preferences_first_launch", false);


        if (mTitleBarHelper != null) {
            mTitleBarHelper.pause();
        }

        if (mTitleHelper != null) {
            mTitleHelper.pause();
        }



        if (mContentResolver != null) {
            mContentResolver.unregisterContentObserver(mEventObserver);
        }

        PreferenceUtils.resetMidnightUpdater(mQueryHandler, mRefreshRunnable);

        // The IllegalArgumentException is caught and logged, so a receiver that is no longer
        // registered does not crash the pause.
        try {
            PreferenceUtils.clearTimeChangesReceiver(this, mTimeChangesReceiver);
        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCalendarController == null) {
            initController();
        }
        if (mCalendarController != null) {
            outState.putLong("key_restore_time",
                    mCalendarController.getTime());
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        final String action = intent.getAction();
        Log.d("AllInOneActivity", "New intent received " + intent.toString());
        if (Intent.ACTION_VIEW.equals(action)) {
            long timeMillis = parseEventIntent(intent);
            if(timeMillis == -1)
            {
                timeMillis = PreferenceUtils.timeFromIntentInMillis(intent);
            }
            if (mCalendarController == null)
            {
                initController();
            }

            if (timeMillis != -1 && mCalendarController != null) {
                Calendar t = Calendar.getInstance(TimeZone.getTimeZone(mTimeZoneId));
                t.setTimeInMillis(timeMillis);
                mCalendarController.sendSimpleEvent(this, EventController.GO_TO,
                        t, t, -1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("AllInOneActivity","onDestroy()");

        if (mCalendarController != null) {
            mCalendarController.deregisterAllEventHandlers();
            mCalendarController = null;
        }

        EventController.removeInstance(this);

        if (mCachedBitmap != null && !mCachedBitmap.isRecycled())
            mCachedBitmap.recycle();

        if (mWeatherReceiver != null) {
            unregisterReceiver(mWeatherReceiver);
        }

        if (mMonthWeekFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mMonthWeekFragment).commitAllowingStateLoss();
            mMonthWeekFragment = null;
        }

        if (mMonthWeekFragmentStyle2 != null) {
            getSupportFragmentManager().beginTransaction().remove(mMonthWeekFragmentStyle2).commitAllowingStateLoss();
            mMonthWeekFragmentStyle2 = null;
        }


        if (mHandler != null)
        {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if(mToolbar != null)
        {
            mToolbar = null;
        }

        if(mEventObserver != null)
        {
            mEventObserver = null;
        }

        // unbindService is called only when bindService reported success in checkAppVersion.
        if (mServiceBound)
        {
            unbindService(mCheckServiceConnection);
        }
        if (mCheckService != null)
        {
            mCheckService.removeListener(this);
        }

        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        if (mTipsDialog != null) {
            mTipsDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Same sequence as initMonthStyle2Pane for the first month style, except that the date goes to
     * TitleBarWeatherHelper.
     */
    private void initMonthWeekPane(long timeMillis, Bundle icicle) {
        Log.d("AllInOneActivity", "Initializing to " + timeMillis);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mMonthWeekFragment = MonthAndWeekFragment.newInstance(timeMillis);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.month_week_pane, mMonthWeekFragment);
        ft.commit();

        if (mTitleBarHelper != null) {
            mTitleBarHelper.setDate(timeMillis);
        }

        if (mCalendarController == null) {
            initController();
        }

        mCalendarController.registerEventHandler(R.id.month_week_pane, mMonthWeekFragment);
        Calendar t = Calendar.getInstance(TimeZone.getTimeZone(mTimeZoneId));
        t.setTimeInMillis(timeMillis);
        mCalendarController.sendEvent(this, EventController.GO_TO,t,null,t,
                -1, 0, null,null);

    }

    @Override
    public void onBackPressed() {
        if (mDatePicker != null && mDatePicker.isShowing()) {
            mDatePicker.dismiss(false);
        } else if (mMonthWeekFragment != null && mMonthWeekFragment.getFilterType() == 2) {
            mMonthWeekFragment.exitSearchMode();
        } else if (mMonthWeekFragmentStyle2 != null && mMonthWeekFragmentStyle2.getFilterType() == 2) {
            mMonthWeekFragmentStyle2.exitSearchMode();
        } else {
            try
            {
                super.onBackPressed();
            }
            catch (IllegalStateException e) {
                Log.i("AllInOneActivity","-----IllegalStateException in onBackPressed");
            }
            catch (NullPointerException e) {
                Log.i("AllInOneActivity","-----NullPointerException in onBackPressed");
            }
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Only GO_TO is handled. Its date comes from startTime, or from endTime when startTime is
     * null. A non-zero extraLong selects a time; otherwise the fragment only moves to it.
     */
    @Override
    public void onCalendarEvent(EventController.EventInfo event) {
        // Both title helpers and both fragments are checked, but only those created for the
        // current style are non-null. The fragments always receive startTime.
        if (event.eventType == EventController.GO_TO) {
            if(mTitleBarHelper != null){
                long dateMillis = event.startTime != null ? event.startTime.getTimeInMillis():event.endTime.getTimeInMillis();
                mTitleBarHelper.setDate(dateMillis);
            }
            if (mTitleHelper != null) {
                long dateMillis = event.startTime != null ? event.startTime.getTimeInMillis():event.endTime.getTimeInMillis();
                mTitleHelper.setDate(dateMillis);
            }

            if (mMonthWeekFragment != null)
            {
                if (event.extraLong != 0)
                    mMonthWeekFragment.onCalendarAction(event.startTime, event.extraLong);
                else
                    mMonthWeekFragment.updateSelectedDate(event.startTime);
            }



            //monthstyle2
            if (mMonthWeekFragmentStyle2 != null)
            {
                if (event.extraLong != 0)
                    mMonthWeekFragmentStyle2.onCalendarAction(event.startTime, event.extraLong);
                else
                    mMonthWeekFragmentStyle2.updateSelectedDate(event.startTime);
            }


        }
    }

    @Override
    public long getSupportedEventTypes() {
        return EventController.GO_TO;
    }

    /**
     * Called from mEventObserver for every provider change; rebuilds the controller if needed
     * before sending EVENTS_CHANGED.
     */
    public void reloadEvents() {
        if (mCalendarController == null) {
            initController();
        }
        mCalendarController.sendSimpleEvent(this,
                EventController.EVENTS_CHANGED, null, null, -1);
    }

    @Override
    public void onSyncFinished() {

        // Called by SubscribeSyncThread when it finishes. A stored non-empty uid is registered as
        // a push alias of type "lecalendar"; a null or empty uid is skipped.
        String uidString = SubscribePrefs.getString(
                AllInOneActivity.this ,
                "uid_str");

        Log.i("push:um","==1== uidString is ["+uidString+"]");

        if (uidString != null && !uidString.isEmpty()) {
            mPushAgent.addAlias(uidString, "lecalendar",
                    new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean isSuccess, String message) {
                            Log.i("AllInOneActivity","addAlias isSuccess:"+isSuccess+","+message);
                        }
                    });
        }
    }

    /**
     * Calendar.SUNDAY is 1 and SATURDAY is 7, so index 0 holds Sunday and index 6 Saturday, each
     * in its shortest form and upper case.
     */
    protected  void initDayNames() {
        mDayNames = new String[7];
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            mDayNames[i - 1] = DateUtils.getDayOfWeekString(i,
                    DateUtils.LENGTH_SHORTEST).toUpperCase();
        }

    }

    /**
     * Child 0 of the header is the week-number label and children 1 to 7 are day names. For
     * mFirstDayOfWeek 1 the offset is 0, so children 1 to 7 get positions 1 through 6 and then 0.
     * Positions 6 and 0, where position + 1 equals SATURDAY or SUNDAY, use the weekend colour.
     */
    private void updateDayNameHeader() {

        ViewGroup mDayNamesHeader = (ViewGroup)this.findViewById(R.id.day_names);


        TextView label = (TextView) mDayNamesHeader.findViewById(R.id.wk_label);
        if (mShowWeekLabel) {
            label.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
        }


        int offset = (mFirstDayOfWeek - 1); // 0-6
        for (int i = 1; i < 8; i++) {
            label = (TextView) mDayNamesHeader.getChildAt(i);
            int position = (offset + i) % 7;

            if (label != null) {
                if (mDayNames != null) {
                    label.setText(mDayNames[position]);
                }
                label.setVisibility(View.VISIBLE);
                if (position+1 == Calendar.SATURDAY) {
                    label.setTextColor(mWeekendColor);
                } else if (position+1 == Calendar.SUNDAY) {
                    label.setTextColor(mWeekendColor);
                } else {
                    label.setTextColor(mWeekdayColor);
                }
            }
        }

        mDayNamesHeader.invalidate();
    }

    /**
     * Uses an immediate job when a job scheduler is available; otherwise it starts the weather
     * service directly with the auto-location action.
     */
    private void scheduleWeatherSync(Context context) {
        Log.d("NetworkChangeJobService", "scheduleJobForWeather immediately");

        if (DialogHelper.isJobSchedulerAvailable()) {
            SmsJobScheduler.getInstance(this).scheduleWeatherJobNow(getApplicationContext(),
                    JobIds.WEATHER_JOB_ID, "extra_location_immediately");
        } else {
            Intent locationIntent = new Intent(this,
                    SyncDataFromNetService.class);
            locationIntent.setAction("com.lenovo.calendar.calweather.action_auto_location");
            startService(locationIntent);
        }

    }

    /**
     * Records the installed version and, if a downloaded package path is stored, that package's
     * version as both the downloaded and the latest version. It then binds CheckService, whose
     * connection callback starts checkVersion, leading to onCheckResult.
     */
    private void checkAppVersion() {
        String downloadApkPath = UpdateUtils.getString(this,
                UpdateUtils.saveFileKey, "");

        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (pi != null)
        {
            mCurrentVersionCode = pi.versionCode;
        }

        if (downloadApkPath != null && !downloadApkPath.isEmpty())
        {
            pi = pm.getPackageArchiveInfo(downloadApkPath, PackageManager.GET_ACTIVITIES);
            if (pi != null)
            {
                mDownloadVersionCode = mLatestVersionCode = pi.versionCode;
            }
        }

        Intent intent = new Intent(this, CheckService.class);
        mServiceBound = bindService(intent, mCheckServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Julian days of the last upgrade prompt and the last install prompt, read from shared
     * preferences. -11 is the default that means nothing is stored.
     */
    private int mLastJulianDay = -11;
    private int mLastInstallJulianDay = -11;

    /**
     * Both outcomes store that the tips dialog has been shown, so it is not offered again.
     */
    private NotificationTipsDialog.PromptListener mDialogCallback = new NotificationTipsDialog.PromptListener() {
        @Override
        public void onResult(boolean isAllow) {
            if (isAllow) {
                PrefUtils.setNotiTipsDialog(AllInOneActivity.this, true);
            } else {
                PrefUtils.setNotiTipsDialog(AllInOneActivity.this, true);
            }
        }
    };

    /**
     * After the wizard, the chooser appears only if the month style is still unset.
     */
    WizardDialog.WizardListener mMonthStyleListener = new WizardDialog.WizardListener() {
        @Override
        public void onFinished() {
            int monthStyle = PrefUtils.getMonthStyle(getApplicationContext());

            if (monthStyle == 0) {
                showMonthStyleChooser();
            }
        }
    };

    /**
     * Builds a dialog only when none is held, so a second call while one is open does nothing.
     * Install asks the bound service to install. Releasing Back dismisses the dialog and finishes
     * the activity.
     */
    private void showInstallDialog() {
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(this)
                    .setMessage(UpdateUtils.getDetail())
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mAlertDialog = null;
                                }
                            })
                    .setPositiveButton(R.string.app_download_install,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mCheckService != null) {
                                        mCheckService.install();
                                    }
                                    dialog.dismiss();
                                    mAlertDialog = null;
                                }
                            })
                    .setOnKeyListener(
                            new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK
                                            && event.getAction() == KeyEvent.ACTION_UP) {
                                        dialog.dismiss();
                                        mAlertDialog = null;
                                        finish();
                                    }

                                    return false;
                                }
                            }).create();
            mAlertDialog.setTitle(R.string.app_download_install);
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.show();
        }
    }

    /**
     * Always replaces mAlertDialog. Download asks for storage permission under code 1, and
     * onRequestPermissionsResult continues from there.
     */
    private void showUpgradeDialog() {
        mAlertDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.SUS_FIND_NEW_VERSION))
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mAlertDialog = null;
                            }
                        })
                .setPositiveButton(R.string.version_upgrade_download_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mAlertDialog = null;
                                ActivityCompat.requestPermissions(AllInOneActivity.this,
                                        mStoragePermissions, PERMISSIONS_REQUEST_WRITE_STORAGE);
                            }
                        })
                .setOnKeyListener(
                        new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getAction() == KeyEvent.ACTION_UP) {
                                    dialog.dismiss();
                                    mAlertDialog = null;
                                    finish();
                                }

                                return false;
                            }
                        }).create();
        mAlertDialog.setTitle(R.string.version_upgrade_title);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        DialogHelper.styleDialog(mAlertDialog);
    }

    /**
     * Each weather broadcast replaces any pending refresh message, which collapses a burst into
     * one showToday call.
     */
    private class WeatherChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mHandler.removeMessages(HANDLE_MSG_WEATHER_CHANGE);
            Message msg = Message.obtain();
            msg.what = HANDLE_MSG_WEATHER_CHANGE;
            mHandler.sendMessageDelayed(msg, mWeatherDelayMillis);
        }
    }

    /**
     * Static nested class, so it holds only the ContentResolver and not the activity. It creates a
     * local calendar when the query finds none.
     */
    private static class LocalAccountQueryHandler extends AsyncQueryHandler {
        private ContentResolver mResolver;

        public LocalAccountQueryHandler(Activity activity, ContentResolver cr) {
            super(cr);
            mResolver = cr;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The finally block closes the cursor on both paths, including the early return when a
            // local calendar already exists.
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    Log.d("AllInOneActivity", "already has local account");
                    return;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            ContentValues values = new ContentValues();
            // The account and sync-adapter query parameters are set because the calendar provider
            // accepts calendar inserts with account fields only from a caller acting as sync
            // adapter.
            Uri uri = Calendars.CONTENT_URI.buildUpon()
                    .appendQueryParameter(
                            Calendars.ACCOUNT_NAME, "PC Sync")
                    .appendQueryParameter(
                            Calendars.ACCOUNT_TYPE,
                            CalendarContract.ACCOUNT_TYPE_LOCAL)
                    .appendQueryParameter(
                            android.provider.CalendarContract.CALLER_IS_SYNCADAPTER,
                            "true")
                    .build();

            values.put(Calendars.ACCOUNT_NAME, "PC Sync");
            values.put(Calendars.ACCOUNT_TYPE,
                    CalendarContract.ACCOUNT_TYPE_LOCAL);
            values.put(Calendars.CALENDAR_DISPLAY_NAME, "PC Sync");
            values.put(Calendars.CALENDAR_COLOR,"-9215145");
            values.put(Calendars.CALENDAR_ACCESS_LEVEL,"700");
            values.put(Calendars.SYNC_EVENTS, "1");
            values.put(Calendars.OWNER_ACCOUNT, "PC Sync");

            // The insert is a direct, synchronous resolver call made from onQueryComplete; a
            // failure is only logged.
            try {
                mResolver.insert(uri, values);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            Log.d("AllInOneActivity","insert local account success");
        }
    }

    /**
     * View holder for the style 0/1 title bar, filled in initTitleBar and passed to
     * TitleBarWeatherHelper.
     */
    static class TitleBarViews {
        TextView mMonthButton1;
        TextView mMonthButton2;
        TextView mMonthButton3;
        TextView mMonthButton4;
        TextView mLunarMonthButton;
        TextView mLunarCountdownButton;
        RelativeLayout mWeatherLayout;
        RelativeLayout mMonthButtonLayout;
        ViewGroup mDayNamesHeader;
    }

    /**
     * View holder for the style-2 toolbar title, filled in initToolbarStyle2.
     */
    static class TitleBarViewsBasic {
        TextView mMonthText;
        LinearLayout mMonthLayout;
    }

    static class BottomMenuHolder {
        ImageButton mTodayButton;
        ImageButton mAddButton;
        ImageButton mSubscribeButton;
        ImageButton mSettingsButton;
    }

    /**
     * On connect, registers this activity for results and starts a version check. On disconnect,
     * the reference is dropped so later calls see null.
     */
    private ServiceConnection mCheckServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mCheckService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mCheckService = ((CheckService.LocalBinder) service).getService();
            mCheckService.addListener(AllInOneActivity.this);
            mCheckService.checkVersion(false);
        }
    };

    /**
     * Reset to 0 before the storage-permission flow triggers a fresh check.
     */
    private int mUpgradeState = 0;

    @Override
    public void onCheckResult(String checkDetail, int checkVersionCode, String checkLink) {
        UpdateUtils.setVersion("" + checkVersionCode);
        UpdateUtils.setDetail(checkDetail);

        if (mLatestVersionCode == 0) {
            mUpgradeState = UpgradeDetailActivity.STATE_NEW_VERSION;
        } else {
            mUpgradeState = UpgradeDetailActivity.STATE_LATEST_VERSION;
        }

        if (checkVersionCode > mLatestVersionCode) {
            mUpgradeState = UpgradeDetailActivity.STATE_NEW_VERSION;
            mLatestVersionCode = checkVersionCode;
        }

        if (mUpgradeState == UpgradeDetailActivity.STATE_NEW_VERSION) {
            if (mLatestVersionCode <= mCurrentVersionCode) {
                mUpgradeState = UpgradeDetailActivity.STATE_SYSTEM_VERSION;
            }
        } else {
            if (mLatestVersionCode > mCurrentVersionCode) {
                mUpgradeState = UpgradeDetailActivity.STATE_NEW_NOT_INTALLED_VERSION;
            } else {
                mUpgradeState = UpgradeDetailActivity.STATE_SYSTEM_VERSION;
            }
        }

        String permission  = "android.permission.WRITE_EXTERNAL_STORAGE";
        int perm = checkCallingOrSelfPermission(permission);

        // Julian day of today's local date; the month gets +1 because Calendar counts months from
        // 0.
        Calendar c = Calendar.getInstance();
        final int day = JulianCalendar.julianDayOf(
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DATE));

        SharedPreferences settings = getSharedPreferences("share_pref_calweather", MODE_PRIVATE);
        mLastJulianDay  = settings.getInt("PREF_DATA_JULIANDAY", -11);
        mLastInstallJulianDay  = settings.getInt("PREF_DATA_JULIANDAY_INSTALL", -11);

        // With storage permission, a second check on the same day silently downloads when a new
        // version exists. On a new day it prompts once, installing or upgrading, and stores today
        // so the prompt is not repeated.
        if (perm  == PackageManager.PERMISSION_GRANTED) {
            if (mLastJulianDay != -11
                    && day == mLastJulianDay) {
                if (mUpgradeState != UpgradeDetailActivity.STATE_SYSTEM_VERSION
                        && mUpgradeState != UpgradeDetailActivity.STATE_NEW_NOT_INTALLED_VERSION) {
                    mCheckService.download();
                }
            } else {
                if (mUpgradeState == UpgradeDetailActivity.STATE_NEW_NOT_INTALLED_VERSION) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInstallDialog();

                            SharedPreferences settings = getSharedPreferences(
                                    "share_pref_calweather", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt(
                                    "PREF_DATA_JULIANDAY_INSTALL",
                                    day);
                            editor.commit();
                        }
                    });
                } else {
                    if (mUpgradeState != UpgradeDetailActivity.STATE_SYSTEM_VERSION) {
                        showUpgradeDialog();

                        SharedPreferences settings2 = getSharedPreferences(
                                "share_pref_calweather", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings2.edit();
                        editor.putInt("PREF_DATA_JULIANDAY",
                                day);
                        editor.commit();
                    }
                }
            }

        } else {
            // Without storage permission there is no silent download; on a new day only the
            // install or upgrade prompt is shown, and the matching day is recorded.
            if (mLastJulianDay != -11
                    && day == mLastJulianDay) {

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mUpgradeState != UpgradeDetailActivity.STATE_SYSTEM_VERSION) {
                            if (mUpgradeState == UpgradeDetailActivity.STATE_NEW_NOT_INTALLED_VERSION) {
                                showInstallDialog();

                                SharedPreferences settings = getSharedPreferences(
                                        "share_pref_calweather", MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putInt(
                                        "PREF_DATA_JULIANDAY_INSTALL",
                                        day);
                                editor.commit();
                            }
                            else {
                                showUpgradeDialog();

                                SharedPreferences settings = getSharedPreferences(
                                        "share_pref_calweather", MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putInt("PREF_DATA_JULIANDAY",
                                        day);
                                editor.commit();
                            }
                        }
                    }
                });
            }
        }

        // A separate once-per-day gate for the install prompt, keyed by
        // PREF_DATA_JULIANDAY_INSTALL.
        if (mLastInstallJulianDay != -11
                && day == mLastInstallJulianDay) {

        } else {
            if ( mUpgradeState == UpgradeDetailActivity.STATE_NEW_NOT_INTALLED_VERSION) {
                showInstallDialog();

                SharedPreferences settings3 = getSharedPreferences(
                        "share_pref_calweather", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings3.edit();
                editor.putInt(
                        "PREF_DATA_JULIANDAY_INSTALL",
                        day);
                editor.commit();
            }
        }
    }

    @Override
    public void onDownloadProgress(long currSize, long allSize) {

    }

    @Override
    public void onDownloadComplete(String apkFilePath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInstallDialog();
            }
        });
    }

    @Override
    public void onDownloadError(int errorCode) {

    }

    /**
     * Shown after storage permission was denied and no rationale may be shown. The positive button
     * opens this package's app details settings in a new task.
     */
    private void showStoragePermissionDialog() {
        mAlertDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.permission_file))
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mAlertDialog = null;
                            }
                        })
                .setPositiveButton(R.string.positive_button_title,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                dialog.dismiss();
                                mAlertDialog = null;
                            }
                        })
                .setOnKeyListener(
                        new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getAction() == KeyEvent.ACTION_UP) {
                                    dialog.dismiss();
                                    mAlertDialog = null;
                                    finish();
                                }

                                return false;
                            }
                        }).create();
        mAlertDialog.setTitle(R.string.user_authority_setting);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        DialogHelper.styleDialog(mAlertDialog);
    }

}
