/*
 * Hosts the calendar's main month screen. On creation it finds a start time from saved state or
 * the launching intent, picks one of two month layouts and fragments from a stored style
 * preference, and connects the toolbar, bottom menu and date picker to that time. Navigation goes
 * through the shared CalendarController: the activity and its fragment register with it, and time
 * changes come back in onCalendarEvent, which updates the title helpers and the visible fragment.
 * Registrations added in onResume are dropped in onPause. The activity also ensures a local
 * calendar account exists, requests runtime permissions, starts background syncs and routes
 * weather and alarm work through one message Handler.
 */
package com.lenovo.calendar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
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

import com.lenovo.utils.DeviceUtil;
import com.lenovo.utils.IconUtil;
import com.lenovo.utils.NetworkUtil;
import com.lenovo.utils.PreferenceUtil;
import com.lenovo.push.RegisterUidTask;
import com.lenovo.calendar.alerts.AlertScheduler;
import com.lenovo.calendar.datepicker.DatePickerDialog;
import com.lenovo.calendar.month.MonthFragment;
import com.lenovo.calendar.monthstyle2.MonthStyle2Fragment;
import com.lenovo.calendar.postcard.prefs.HopecardPrefs;
import com.lenovo.calendar.postcard.sync.HopecardSyncThread;
import com.lenovo.calendar.subscription.sync.SubscribeSyncThread;
import com.lenovo.calendar.subscription.sync.UidStorage;
import com.lenovo.calendar.theme.ThemeManager;
import com.lenovo.calendar.theme.ThemeUpdateTask;
import com.lenovo.lenovoabout.AboutHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class AllInOneActivity extends AppCompatActivity implements CalendarController.EventHandler,
									   SubscribeSyncThread.SubscribeSyncListener,
									   IUmengRegisterCallback {
	private static final String TAG = "AllInOneActivity";
	
	/**
	 * Projection and selection argument for the query that checks whether any calendar with the
	 * local account type already exists.
	 */
	private static final String[] PROJECTION_ID = {Calendars._ID};
	private static final String[] SELECTION_ARGS_LOCAL = new String[]{ CalendarContract.ACCOUNT_TYPE_LOCAL };
	
	/**
	 * Account name, display name and owner for the local calendar created when none exists. Both
	 * the query handler and createLocalAccount use it, so the two paths insert identical rows.
	 */
	private static final String SYNC_ACCOUNT = "PC Sync";
	
	/**
	 * These request codes let onRequestPermissionsResult tell apart the single request from
	 * LocalAccountQueryHandler and the batch request from requestMissingPermissions.
	 */
	private static final int REQUEST_WRITE_CALENDAR = 2;
	private static final int REQUEST_PERMISSIONS = 6;
	
	/**
	 * Theme values captured in onCreate. onResume compares them with ThemeManager and restarts the
	 * activity when any of them differs, so themed drawables and colors are rebuilt.
	 */
	private int mCachedThemeColor = 0;
	private int mCachedThemeIndex = 0;
	private int mCachedThemeStyle = 0;
	
	/**
	 * Set by parseEventIntent from an events VIEW URI; both stay -1 until such an intent parses.
	 */
	private long mSelectedEventId = -1;
	private long mBeginTime = -1;
	
	protected CalendarController mCalendarController;
	
	private ThemeManager mThemeManager;
	
	private BroadcastReceiver mWeatherReceiver = null;
	/**
	 * Debounce delay for weather broadcasts: each broadcast cancels the pending refresh and
	 * schedules a new one this many milliseconds later.
	 */
	private long mWeatherDelayMillis = 200;

    private Toolbar mToolbar;
    
    private WeekTitleHelper mWeekTitleHelper;
    
    private DatePickerDialog mDatePickerDialog;
    
    //地区和时区
    private String mTimeZoneId;
    
    private ContentResolver mContentResolver;

    /**
     * Registered in onResume through CalendarUtils with mTimeZoneRefresher as its callback, and
     * unregistered in onPause.
     */
    BroadcastReceiver mDateChangeReceiver;
    
    /**
     * Only recycled in onDestroy; nothing shown here assigns it.
     */
    Bitmap mCachedBitmap;

	/**
	 * Holds the style2 title views; initTitleBarStyle2 fills it and hands it to WeekTitleHelper.
	 */
	final MonthTitleHolder mTitleViews = new MonthTitleHolder();
	
	/**
	 * Main-thread handler that runs the deferred work of this screen: weather refresh, the alarm
	 * check, and the permission tip and request flow. Its message codes are declared just below
	 * it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Sent by WeatherChangeReceiver after the debounce delay. Only the classic title
				// bar has a TitleBarHelper, so style2 screens skip the refresh.
				case WEATHER_INFO_CHANGE:
					Log.i(TAG, "receive msg: weather change");
					if (mTitleBarHelper != null) {
						Log.i(TAG, "mTitleBarHelper not null");
						mTitleBarHelper.refreshWeather();
					}
					break;
				// Posted from onResume 800 ms after resume. It fires the alert scheduler's pending
				// intent only when the scheduler reports a pending alert; a cancelled intent is
				// only printed.
				case CHECK_ALARM_CHANGE:
					AlertScheduler alertManager = AlertScheduler.getInstance(getApplicationContext());
					if (alertManager.hasPendingAlert()) {
						try {
							alertManager.getPendingIntent(getApplicationContext()).send();
						} catch (PendingIntent.CanceledException e) {
							e.printStackTrace();
						}
					}
					break;
				// Posted when the user closes the permission tip image, so the system permission
				// prompt follows the tip.
				case USER_CLOCE_RATIONAL_DIALOG:
					requestMissingPermissions();
					break;
					//6.0权限提示dialog
				case SHOW_PERMISSIONS_DIALOG:
					// The tip image shows only while the preference allows it. Closing it clears
					// the preference, so later passes go straight to requestMissingPermissions.
					boolean showPermissionsDialog = PreferenceUtil.shouldShowPermissionsTip(AllInOneActivity.this.getApplicationContext());
					if (showPermissionsDialog) {
						//6.0权限 使用普通图片提示
						final ViewStub stub =(ViewStub) findViewById(R.id.permissions_image_vs);;
						stub.inflate();
						ImageView close = (ImageView)AllInOneActivity.this.findViewById(R.id.permission_close_btn);
						if (close != null) {
							close.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									stub.setVisibility(View.GONE);
									// Removing before sending keeps one queued request even if
									// close is tapped twice quickly.
									mHandler.removeMessages(USER_CLOCE_RATIONAL_DIALOG);
									mHandler.sendEmptyMessage(USER_CLOCE_RATIONAL_DIALOG);
									PreferenceUtil.setShowPermissionsTip(getApplicationContext(), false);
								}
							});
						}
					} else {
						requestMissingPermissions();
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Message codes handled by mHandler; they only need to be distinct from each other.
	 */
	private static final int WEATHER_INFO_CHANGE = 1;
	private static final int CHECK_ALARM_CHANGE = 3;
	private static final int USER_CLOCE_RATIONAL_DIALOG = 101;
	private static final int SHOW_PERMISSIONS_DIALOG = 102;
	
	private PushAgent mPushAgent;
	
    /**
     * Views of the style2 toolbar title.
     */
    static class MonthTitleHolder {
    	TextView monthText;
        LinearLayout monthLayout;
    }
	
	private MonthFragment mMonthFragment;
	private MonthStyle2Fragment  mMonthStyle2Fragment;
	
	/**
	 * Re-reads the time zone and schedules itself again through CalendarUtils, so it keeps
	 * repeating until onPause calls cancelTimeZoneRefresh. The date-change receiver uses the same
	 * runnable as its callback.
	 */
	private final Runnable mTimeZoneRefresher = new Runnable() {
		@Override
		public void run() {
            mTimeZoneId = CalendarUtils.getTimeZone(AllInOneActivity.this, null);
            CalendarUtils.scheduleTimeZoneRefresh(mQueryHandler, mTimeZoneRefresher, mTimeZoneId);
		}
	};

    /**
     * Registered on the Events URI in onResume and after WRITE_CALENDAR is granted. Self
     * notifications are delivered too, so changes made by this process also trigger refreshEvents.
     */
    private ContentObserver mCalendarObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            refreshEvents();
        }
    };
    
    /**
     * Ensures a local-type calendar exists. The async query from onCreate or
     * restartLocalAccountQuery lands in onQueryComplete, which inserts a calendar only when no row
     * matched.
     */
    private static class LocalAccountQueryHandler extends AsyncQueryHandler {
    	private ContentResolver resolver;
    	private Activity activity;

		public LocalAccountQueryHandler(Activity activity, ContentResolver cr) {
			super(cr);
			resolver = cr;
			this.activity = activity;
		}
        
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// The finally block closes the cursor on both the early return and the fall-through,
			// so the insert path never holds it open.
			try {
	            if (cursor != null && cursor.getCount() > 0) {
					Log.d(TAG, "already has local account");
	            	return;
	            }
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

        	// The answer to this request comes back through the REQUEST_WRITE_CALENDAR case of
        	// onRequestPermissionsResult, which calls createLocalAccount when the permission is
        	// granted.
        	int hasWriteCalendarPermission = ContextCompat.checkSelfPermission(activity,
                    android.Manifest.permission.READ_CALENDAR);
			if (hasWriteCalendarPermission != PackageManager.PERMISSION_GRANTED) {
				 ActivityCompat.requestPermissions(activity,
				            new String[] {android.Manifest.permission.READ_CALENDAR},
				            REQUEST_WRITE_CALENDAR); 
			} else {
				ContentValues values = new ContentValues();
		        // Calendar rows can only be inserted by a caller acting as a sync adapter. So the
		        // URI carries CALLER_IS_SYNCADAPTER plus the account name and type, and the values
		        // repeat the same account.
		        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
		                .appendQueryParameter(Calendars.ACCOUNT_NAME, SYNC_ACCOUNT)
		                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
		                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
		                .build();
		        values.put(Calendars.ACCOUNT_NAME, SYNC_ACCOUNT);
		        values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		        values.put(Calendars.CALENDAR_DISPLAY_NAME, SYNC_ACCOUNT);
		        values.put(Calendars.CALENDAR_COLOR, "-9215145");
		        values.put(Calendars.CALENDAR_ACCESS_LEVEL, "700");
		        values.put(Calendars.SYNC_EVENTS, "1");
		        values.put(Calendars.OWNER_ACCOUNT, SYNC_ACCOUNT);
				// The insert runs directly on the resolver and any failure is only printed, so the
				// screen still opens without the local calendar.
				try {
			        resolver.insert(uri, values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
        
        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
        	Log.d(TAG, "insert local account success");
        }
    }
    
	private LocalAccountQueryHandler mQueryHandler;
    
    /**
     * Registered in onCreate for the weather actions listed there, and unregistered in onDestroy.
     */
    private class WeatherChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With the 200 ms delay, five broadcasts arriving within 100 ms cancel each other's
			// messages and produce one refreshWeather call, 200 ms after the last broadcast.
			mHandler.removeMessages(WEATHER_INFO_CHANGE);
			Message msg = Message.obtain();
			msg.what = WEATHER_INFO_CHANGE;
            mHandler.sendMessageDelayed(msg, mWeatherDelayMillis);
		}
		
	}

    /**
     * Style2 weekday header settings, read from the application in onCreate and again in onResume;
     * updateWeekDayLabels uses them.
     */
    private int mFirstDayOfWeek;
    private boolean mShowWeekLabel;
    private String[] mDayNames;
    
    int mWeekdayColor;
    int mWeekendColor;

	/**
	 * Bottom bar buttons, looked up lazily in initBottomMenu and reused on later calls.
	 */
	BottomMenuHolder mBottomMenu;
    
    static class BottomMenuHolder {
    	ImageButton todayButton;
    	ImageButton addButton;
    	ImageButton subscribeButton;
    	ImageButton settingsButton;
	}
    
    /**
     * Views of the classic toolbar title, filled in initTitleBar and then handed to
     * TitleBarHelper.
     */
    static class TitleViewHolder {
    	RelativeLayout weatherLayout;
		TextView monthText1;
		TextView monthText2;
		TextView monthText3;
		TextView monthText4;
		RelativeLayout monthLayout;
		ViewGroup dayNames;
		TextView lunarMonthText;
		TextView lunarCountdownText;
	}
    
	private TitleBarHelper mTitleBarHelper;
	
    /**
     * Handles VIEW intents delivered to the running instance. The time comes from an events URI
     * first, then from CalendarUtils.getTimeFromIntent, and is sent to the controller as event
     * type 32L. Other actions, and times still at -1, are ignored.
     */
    @Override
	protected void onNewIntent(Intent intent) {
		String action = intent.getAction();
				
		// Check if we want to go to a specific time
		if (Intent.ACTION_VIEW.equals(action)) {
			long timeMillis = parseEventIntent(intent);
            if (timeMillis == -1) {   
            	timeMillis = CalendarUtils.getTimeFromIntent(intent);
            }
			if (timeMillis != -1) {
				if (mCalendarController != null) {
					// The Calendar is built in the current time-zone id, so receivers read date
					// fields in the same zone used at creation.
					Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(mTimeZoneId));
					calendar.setTimeInMillis(timeMillis);
					mCalendarController.sendEvent(this, 32L, calendar, calendar, -1);
				}
			}
		}
	}
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
    	// Clears the launch-state flag once creation has finished.
    	PreferenceUtil.setLaunchState(this, false);
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		// Runs before super.onCreate, so whatever it prepares is in place before the framework
		// restores views and fragments.
		DeviceUtil.prepareActivity(this);
		
		super.onCreate(icicle);
		// The controller must exist before the registerViewHandler and sendEvent calls later in
		// this method and in the show-pane methods.
		mCalendarController = CalendarController.getInstance(this);
		// 当前的主题
		mCachedThemeColor = ThemeManager.getInstance(getApplicationContext()).getThemeColor();
		mCachedThemeIndex = ThemeManager.getInstance(getApplicationContext()).getThemeIndex();
		mCachedThemeStyle = ThemeManager.getInstance(getApplicationContext()).getHighlightColor();
		
		// The local-account query starts here only when WRITE_CALENDAR is already granted.
		// Otherwise it starts later from the REQUEST_PERMISSIONS result through
		// restartLocalAccountQuery.
		int hasWriteCalendarPermission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_CALENDAR);
		if (hasWriteCalendarPermission == PackageManager.PERMISSION_GRANTED) {
			mQueryHandler = new LocalAccountQueryHandler(this, getContentResolver());
			mQueryHandler.startQuery(0, null, CalendarContract.Calendars.CONTENT_URI, PROJECTION_ID, 
					CalendarContract.Calendars.ACCOUNT_TYPE+"=?", SELECTION_ARGS_LOCAL, null);
		}
		
		
		this.mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		
		// A saved bundle wins. Otherwise a VIEW intent is parsed as an event URI and any other
		// action reads the "view_day_time" extra; a result of -1 falls back to
		// CalendarUtils.getTimeFromIntent. The bundle path has no such fallback.
		Intent intent = getIntent();
        long timeMillis;
        if (icicle != null) {
        	timeMillis = icicle.getLong(BUNDLE_KEY_RESTORE_TIME);
        } else {
        	String action = intent.getAction();
			if (Intent.ACTION_VIEW.equals(action)) {
				timeMillis = parseEventIntent(intent);
	        } else {
	        	timeMillis = intent.getLongExtra("view_day_time", -1);
	        }
			if (timeMillis == -1) {   
				timeMillis = CalendarUtils.getTimeFromIntent(intent);			}
        }
        
        //地区和时区
        mTimeZoneId = CalendarUtils.getTimeZone(AllInOneActivity.this, null);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(mTimeZoneId));
        calendar.setTimeInMillis(timeMillis);
        // The picker is created before the title bar setup below, because both initTitleBar and
        // initTitleBarStyle2 anchor it to their month layout.
        mDatePickerDialog = DatePickerDialog.getInstance(this, mDatePickListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false, true);
        
        // Style 0 (not chosen yet) and style 1 use the classic layout; any other value uses
        // style2, which also builds the weekday header here. initTitleBarStyle2 must run first
        // because it sets mThemeManager, which mWeekendColor is read from.
        int monthStyle = PreferenceUtil.getMonthStyle(this.getApplicationContext());
        if (monthStyle == 1 || monthStyle == 0) {
            setContentView(R.layout.all_in_one);
            initTitleBar();
        } else {
        	setContentView(R.layout.all_in_one_style2);
        	initTitleBarStyle2();
        	mWeekendColor = mThemeManager.getHighlightColor();
        	mWeekdayColor = getResources().getColor(R.color.month_day_names_color_style2);
        	mShowWeekLabel = ((CalendarApplication)getApplication()).isShowWeekNumber();
			mFirstDayOfWeek = WeekStartHelper.getFirstDayOfWeek(this, ((CalendarApplication)getApplication()).getWeekStartSetting());
			initDayNames();
			updateWeekDayLabels();
        }
         
		// Needs mThemeManager, which whichever title bar init ran above has set.
		initBottomMenu(this);
		// While the wizard shows, the style chooser and permission tip wait. Dismissing the wizard
		// calls mTipsListener, which shows the chooser if the style is still 0.
		boolean showWizard = PreferenceUtil.shouldShowWizard(getApplicationContext());
		if (showWizard) {
			TipsDialog showTipsDialog = new TipsDialog();
			showTipsDialog.setListener(mTipsListener);
			showTipsDialog.show(this);
		}
		
       if (!showWizard) {
    	   // A first run with no style goes to the chooser, which saves the choice and restarts
    	   // the activity; the permission tip or request happens on that next start.
    	   if (PreferenceUtil.getMonthStyle(getApplicationContext()) == 0) {
    		   showMonthStyleChooser();
    	   } else {
	    			//使用普通图片展示6.0权限弹框
	    		   if (PreferenceUtil.shouldShowPermissionsTip(getApplicationContext())) {
	    			   final ViewStub stub =(ViewStub) findViewById(R.id.permissions_image_vs);;
		    		   stub.inflate();
	    			   ImageView close = (ImageView)this.findViewById(R.id.permission_close_btn);
	    			   if (close != null) {
				        	close.setOnClickListener(new View.OnClickListener() {
				        	    @Override
				        	    public void onClick(View v) {
				        	        stub.setVisibility(View.GONE);
				        	        mHandler.removeMessages(USER_CLOCE_RATIONAL_DIALOG);
				        	        mHandler.sendEmptyMessage(USER_CLOCE_RATIONAL_DIALOG);
									PreferenceUtil.setShowPermissionsTip(getApplicationContext(), false);
				        	    }
				        	});
	    		   	}
	    		   } else {
	    		       requestMissingPermissions();
	    		   }
    	   }
        }
		
		//start to register event change.
		if (mCalendarController != null) {
			// Handler key 0 is also the key deregistered in onPause and re-registered in onResume.
			mCalendarController.registerEventHandler(0, this);
		}
		// Reads the style again with the same split: 0 and 1 get MonthFragment, and any other
		// value gets MonthStyle2Fragment.
		int monthStyleNow = PreferenceUtil.getMonthStyle(getApplicationContext());
		if (monthStyleNow == 1 || monthStyleNow == 0) {
			//show month pane
	        showMonthPane(timeMillis,icicle);
		} else {
			//show style2 pane
			showMonthStyle2Pane(timeMillis,icicle);
		}
        
    	// Reports the entry point to analytics, telling launches from a widget apart by the
    	// "EnterFromWidget" extra.
    	boolean bEnterFormWidget = intent.getBooleanExtra("EnterFromWidget",false); 
    	if(bEnterFormWidget){        	
    		HashMap<String, String> map = new HashMap<String, String>();  
    		map.put("sub_event", "widget");  
    		MobclickAgent.onEvent(this, "enter_mian_ui", map); 
    	}else{
    		HashMap<String, String> map = new HashMap<String, String>();  
    		map.put("sub_event", "launcher");  
    		MobclickAgent.onEvent(this, "enter_mian_ui", map); 
    	}
        
        
        mContentResolver = getContentResolver();
        Log.i(TAG, "AllInOne oncreate");
        // Broadcast asking the app's service to start, with the "readFromNet" extra set.
        Intent initSvcIntent = new Intent("com.lenovo.calendar.action.START_SERVICE");
        initSvcIntent.putExtra("readFromNet", true);
        sendBroadcast(initSvcIntent);
        startSubscriptionSync();
        startHopecardSync();
        
        // The theme update and the about-helper init run only with external storage granted. If
        // storage is granted later, the REQUEST_PERMISSIONS result starts the theme update
        // instead.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        	startThemeUpdate();
        }
        
        mWeatherReceiver = new WeatherChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lenovo.weather.action.CURRENT_CONDITIONS_UPDATE");
        filter.addAction("com.lenovo.weather.action.FORCAST_UPDATE");
        filter.addAction("com.lenovo.weather.action.LOCATION_CITY_CHANGE");
        filter.addAction("com.lenovo.weather.action.CITY_CHANGE");
        filter.addAction("com.lenovo.weather.action.DEF_CITY_CHANGE");
        registerReceiver(mWeatherReceiver, filter);
        
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			 AboutHelper.init(getApplicationContext());
		}
	}
	
	/**
	 * Replaces the pane with a new style2 fragment for timeMillis and registers it as the pane's
	 * view handler. It then sends event type 32L, so the title and fragment sync through
	 * onCalendarEvent. The icicle argument is not read.
	 */
	private void showMonthStyle2Pane(long timeMillis, Bundle icicle) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mMonthStyle2Fragment = MonthStyle2Fragment.newInstance(timeMillis);
		ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(R.id.month_week_pane, mMonthStyle2Fragment);
		ft.commit();
		if (mWeekTitleHelper != null ) {
			mWeekTitleHelper.setTime(timeMillis);
		}
		mCalendarController.registerViewHandler(R.id.month_week_pane, mMonthStyle2Fragment);
		
		Calendar monthCalendar = Calendar.getInstance(TimeZone.getTimeZone(mTimeZoneId));
		monthCalendar.setTimeInMillis(timeMillis);
		mCalendarController.sendEventWithExtras(this, 32L, monthCalendar, null, monthCalendar, -1, 0L, null, null);
	}

    @SuppressLint("NewApi")
	private void initTitleBarStyle2() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mThemeManager = ThemeManager.getInstance(getApplicationContext());
		if (mToolbar != null) {
			if (DeviceUtil.isJellyBeanOrLater()) {
				mToolbar.setBackground(mThemeManager.getStyle2TitleBackground()); 
	        } else {
	        	mToolbar.setBackgroundDrawable(mThemeManager.getStyle2TitleBackground());
	        }
			View titleView = LayoutInflater.from(this).inflate(R.layout.lenovo_all_in_one_title_layout_style2, mToolbar);
			mTitleViews.monthLayout = (LinearLayout)titleView.findViewById(R.id.actionbar_monthview_layout);
			mTitleViews.monthText = (TextView)titleView.findViewById(R.id.top_button_month);
			
			mDatePickerDialog.setAnchorView(mTitleViews.monthLayout);
			mWeekTitleHelper = new WeekTitleHelper((CalendarApplication)getApplication(), mTitleViews,mThemeManager);
		}
	}

	 /**
	  * Collects which of the five runtime permissions this screen uses are not yet granted, and
	  * asks for them in one request. When all are granted, nothing is shown. Results arrive in the
	  * REQUEST_PERMISSIONS case.
	  */
	 private void requestMissingPermissions() {
	        List<String> permissionsNeeded = new ArrayList<>();
	        if (!hasPermission(Manifest.permission.WRITE_CALENDAR)) {
	            permissionsNeeded.add(Manifest.permission.WRITE_CALENDAR);
	        }
	        if (!hasPermission(Manifest.permission.READ_CONTACTS)) {
	            permissionsNeeded.add(Manifest.permission.READ_CONTACTS);
	        }
	        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	        }
	        
	        if (!hasPermission(Manifest.permission.READ_SMS)) {
	            permissionsNeeded.add(Manifest.permission.READ_SMS);
	        }
	        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
	            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
	        }
	        if (permissionsNeeded.size() > 0) {
	            ActivityCompat.requestPermissions(this,
	                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
	                    REQUEST_PERMISSIONS);
	        }
	    }
	 
	 private boolean hasPermission(String permission) {
	        return ContextCompat.checkSelfPermission(this, permission)
	                == PackageManager.PERMISSION_GRANTED;
	    }

	/**
	 * Called after WRITE_CALENDAR is granted. It runs the same existence check as onCreate through
	 * a fresh handler.
	 */
	private void restartLocalAccountQuery() {
		mQueryHandler = new LocalAccountQueryHandler(this, getContentResolver());
		mQueryHandler.startQuery(0, null, CalendarContract.Calendars.CONTENT_URI, PROJECTION_ID, 
				CalendarContract.Calendars.ACCOUNT_TYPE+"=?", SELECTION_ARGS_LOCAL, null);
	}

	/**
	 * Inserts the same row as LocalAccountQueryHandler, but without first checking for an existing
	 * local calendar.
	 */
	private void createLocalAccount() {
		ContentValues values = new ContentValues();
		Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
		        .appendQueryParameter(Calendars.ACCOUNT_NAME, SYNC_ACCOUNT)
		        .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
		        .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
		        .build();
		values.put(Calendars.ACCOUNT_NAME, SYNC_ACCOUNT);
		values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		values.put(Calendars.CALENDAR_DISPLAY_NAME, SYNC_ACCOUNT);
		values.put(Calendars.CALENDAR_COLOR, "-9215145"); 
		values.put(Calendars.CALENDAR_ACCESS_LEVEL, "700");
		values.put(Calendars.SYNC_EVENTS, "1");
		values.put(Calendars.OWNER_ACCOUNT, SYNC_ACCOUNT);
		try {
	        getContentResolver().insert(uri, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// For REQUEST_WRITE_CALENDAR only the first result is read, because that request asks for
		// one permission.
		switch (requestCode) {
		case REQUEST_WRITE_CALENDAR:
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					createLocalAccount();
	            } else {
	            	Toast.makeText(AllInOneActivity.this, getResources().getString(R.string.permission_denied_toast_readcalendar), Toast.LENGTH_SHORT).show();
	            }
			}
			break;
		case REQUEST_PERMISSIONS:
			// An empty result array does nothing. Otherwise each permission in the batch is
			// matched by name and either shows its denial toast or starts its follow-up work.
			if (grantResults.length > 0) {
				for (int i = 0; i < permissions.length; i++) {
					if(permissions[i].equals(Manifest.permission.WRITE_CALENDAR)) {
						if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
		        			Toast.makeText(AllInOneActivity.this, getResources().getString(R.string.permission_denied_toast_writecalendar), Toast.LENGTH_SHORT).show();
		        		}else{
		        			// Granting WRITE_CALENDAR starts the local-account check and the event
		        			// observing that onCreate skipped without the permission.
		        			restartLocalAccountQuery(); 
		        			getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, true, mCalendarObserver);
		        		}
					}
					if(permissions[i].equals(Manifest.permission.READ_CONTACTS)) {
		        		if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
		        			Toast.makeText(AllInOneActivity.this, getResources().getString(R.string.permission_denied_toast_readcontract), Toast.LENGTH_SHORT).show();
		        		}else{
		        			//to sync birthday
		        			Intent intent=new Intent();
		        			intent.setAction("com.lenovo.calendar.action.ACTION_AUTO_SYNC_BIRTHDAY_ON");
		        			sendBroadcast(intent);
		        		}
		        	}
					if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		        		if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
		        			Toast.makeText(AllInOneActivity.this, getResources().getString(R.string.permission_denied_toast_writestorage), Toast.LENGTH_SHORT).show();
		        		}else{
		        			//update the holiday file
		        			Intent uploadintent=new Intent();
		        			uploadintent.setAction("com.lenovo.calendar.action.ACTION_UPDATE_HOLIDAY_DATA_ON");
		        			sendBroadcast(uploadintent);
			        		
		        			startThemeUpdate();  
		        		}
		        	}
					if(permissions[i].equals(Manifest.permission.READ_SMS)) {
		        		if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
		        			Toast.makeText(AllInOneActivity.this, getResources().getString(R.string.permissions_tips_sms), Toast.LENGTH_SHORT).show();
		        		}else{
		        			Intent intent = new Intent();
		        			intent.setAction("com.lenovo.calendar.action.ACTION_READ_SMS_AUTHORITY_ON");
		        			sendBroadcast(intent);
		        		}
		        		
		        	}
					if(permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
		        		if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
		        			Toast.makeText(AllInOneActivity.this, getResources().getString(R.string.permissions_tips_location), Toast.LENGTH_SHORT).show();
		        		}
		        	}
				}
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Runs only with a network connection. A full sync is chosen when no token is stored or the
	 * "subscribe_db_cleared" flag is true, and a missing flag counts as true. For example, token
	 * "abc" with the flag false gives an incremental sync, while token "" always gives a full one.
	 */
	private void startSubscriptionSync() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			String token = PreferenceUtil.getString(AllInOneActivity.this, "token_str", "" );
			Log.i("SubscribeSync", "SubscribeBackgroundSyncThread create");
			
			Boolean isClearDB = PreferenceUtil.getBoolean(AllInOneActivity.this, "subscribe_db_cleared", true);
			boolean isFullSync = token.isEmpty() || isClearDB;
			Thread thread = new SubscribeSyncThread(this, isFullSync, this);
			thread.start(); 
			Log.i("SubscribeSync", "SubscribeBackgroundSyncThread start");
		}
	}
	
	
    /**
     * A full sync is requested when the stored uptime converts to an empty string.
     */
    private void startHopecardSync() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            String uptime = String.valueOf(HopecardPrefs.getValue(this, "hopecard_uptime"));
            Log.i("Hopecard", "AllInOne:uptime:" + uptime);
            HopecardSyncThread thread = new HopecardSyncThread(this, uptime == null || "".equals(uptime));
            thread.start();
        }
    }
    
    /**
     * A full update is requested when ThemeManager reports a last update time of 0.
     */
    private void startThemeUpdate() {
    	if (NetworkUtil.isNetworkAvailable(this)) {
    		long upTime = ThemeManager.getLastUpdateTime(this.getApplicationContext());
            ThemeUpdateTask thread = new ThemeUpdateTask(this, upTime == 0);
            thread.start();
        }
    }
    
    /**
     * Called when the first-run tips dialog closes; it shows the style chooser only if no style
     * has been saved yet.
     */
    TipsDialog.TipsDialogListener mTipsListener = new TipsDialog.TipsDialogListener() {
		
		@Override
		public void onTipsDismissed() {
			int monthStyle = PreferenceUtil.getMonthStyle(getApplicationContext());
			if (monthStyle == 0) {
				showMonthStyleChooser();
			}
		}
	};
	
	 /**
	  * Inflates the chooser overlay. Closing it saves 1 for the first radio button and 2
	  * otherwise, logs the choice and restarts, so onCreate picks the matching layout. The radio
	  * listener only recolors the two labels.
	  */
	 private void showMonthStyleChooser() {
		 final ViewStub stub =(ViewStub) findViewById(R.id.choose_month_layout);
		 stub.inflate();
    	 TextView close = (TextView) this.findViewById(R.id.chose_monthstyle_close_btn);
    	 final RadioGroup chooseGroup = (RadioGroup) findViewById(R.id.choose_radio_group);
    	 final RadioButton style_1_radio = (RadioButton) findViewById(R.id.month_style_1);
    	 final RadioButton style_2_radio = (RadioButton) findViewById(R.id.month_style_2);
    	 
    	 if (close != null) {
    		 close.setOnClickListener(new View.OnClickListener() {
					@Override
    	            public void onClick(View v) {
						  stub.setVisibility(View.GONE);
						  // With nothing checked, 2 is also stored, since only month_style_1 maps
						  // to 1.
						  PreferenceUtil.setMonthStyle(getApplicationContext(), chooseGroup.getCheckedRadioButtonId() == R.id.month_style_1 ? 1 : 2);
						  String styleName = chooseGroup.getCheckedRadioButtonId() == R.id.month_style_1 ? "vision_style" :"simple_style";
						  HashMap<String, String> map_monthstyle = new HashMap<String, String>();  
						  map_monthstyle.put("choose_monthstyle_allinone_subkey", "choosedmonthstyle: "+styleName);  
						  MobclickAgent.onEvent(AllInOneActivity.this, "choose_monthstyle", map_monthstyle); 
						  restartActivity();
    	            }
    	        });
    		 
    		 chooseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    			
    			@Override
    			public void onCheckedChanged(RadioGroup group, int checkedId) {
    				switch (checkedId) {
					case R.id.month_style_1:
						style_1_radio.setTextColor(getResources().getColor(R.color.choose_monthstyle_checkabled_color));
						style_2_radio.setTextColor(getResources().getColor(R.color.choose_monthstyle_uncheckabled_color));
						break;
					case R.id.month_style_2:
						style_1_radio.setTextColor(getResources().getColor(R.color.choose_monthstyle_uncheckabled_color));
						style_2_radio.setTextColor(getResources().getColor(R.color.choose_monthstyle_checkabled_color));
						break;
					default:
						break;
					}
    			}
    		});
    	}
	 }
	 
	 /**
	  * Reads the time zone again when the date is picked, then posts the navigation 100 ms later.
	  * Calendar.set changes only the year, month and day, so the time of day stays at the current
	  * time.
	  */
	 private DatePickerDialog.OnDatePickListener mDatePickListener = new DatePickerDialog.OnDatePickListener() {
			@Override
			public void onDatePicked(final int year, final int month, final int day, int hour,
					int minute, int isHoliday, int isLunar) {
				Log.d(TAG, "date set: "+year+"-"+month+"-"+day);
				//弹出框选择的时间
				final int mYear = year;
				final int mMonth = month;
				final int mDay = day;
				//tiemzoneid
				mTimeZoneId = CalendarUtils.getTimeZone(AllInOneActivity.this, null);
				Log.d(TAG, "date set, time zone: "+mTimeZoneId);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(mTimeZoneId));
						calendar.set(mYear, mMonth, mDay);
						mCalendarController.sendEventWithExtras(this, 32L, calendar, null, calendar, -1, 0L,
		            			null, null);
					}
				}, 100);
			}
	    };
	
	/**
     * Reads the event id and begin time from an events VIEW intent.
     *
     * @return the begin time, or -1 if the intent does not point to an event
     */
    private long parseEventIntent(Intent intent) {
		// Returns -1 unless the URI is hierarchical, has exactly two path segments, starts with
		// "events" and ends in a number. For a URI ending in events/42, the id becomes 42 and the
		// time is the "beginTime" extra, or 0 when absent. For events/abc the
		// NumberFormatException is swallowed and -1 stays.
		long timeMillis = -1;

		Uri data = intent.getData();
		if (data != null && data.isHierarchical()) {
			List<String> path = data.getPathSegments();
			if (path.size() == 2 && path.get(0).equals("events")) {
				try {
					mSelectedEventId = Long.valueOf(data.getLastPathSegment());
					if (mSelectedEventId != -1) {
						mBeginTime = intent.getLongExtra("beginTime", 0);
						timeMillis = mBeginTime;
					}
				} catch (NumberFormatException e) {}
			}
		}
		return timeMillis;
    }
	
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initTitleBar() {
    	mThemeManager = ThemeManager.getInstance(getApplicationContext());
    	Drawable mDrawable = mThemeManager.getTitleBackground();
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		if (mToolbar != null) {
			 if (DeviceUtil.isJellyBeanOrLater()) {
				  mToolbar.setBackground(mDrawable);
			 } else {
				  mToolbar.setBackgroundDrawable(mDrawable);
			 }
			View titleView = LayoutInflater.from(this).inflate(R.layout.lenovo_all_in_one_title_layout, mToolbar);
			TitleViewHolder holder = new TitleViewHolder();
			holder.monthText1 = (TextView)titleView.findViewById(R.id.top_button_month_1);
			holder.monthText2 = (TextView)titleView.findViewById(R.id.top_button_month_2);
			holder.monthText3 = (TextView)titleView.findViewById(R.id.top_button_month_3);
			holder.monthText4 = (TextView)titleView.findViewById(R.id.top_button_month_4);
			holder.lunarMonthText = (TextView)titleView.findViewById(R.id.top_button_lunar_month);
			holder.lunarCountdownText = (TextView)titleView.findViewById(R.id.top_button_lunar_countdown);
			holder.weatherLayout = (RelativeLayout)titleView.findViewById(R.id.weather_layout);
			holder.dayNames = (ViewGroup)titleView.findViewById(R.id.day_names);
			holder.monthLayout = (RelativeLayout)titleView.findViewById(R.id.top_button_month_layout);
			mDatePickerDialog.setAnchorView(holder.monthLayout);
			mTitleBarHelper = new TitleBarHelper((CalendarApplication)getApplication(), holder,mThemeManager);
		}
	}
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initBottomMenu(Context mContext) {
    	 //初始化mBottomMenu   
    	if(mBottomMenu == null){   
    		mBottomMenu = new BottomMenuHolder();   
    		mBottomMenu.todayButton = (ImageButton) this.findViewById(R.id.bottom_menu_1);   
    		mBottomMenu.addButton = (ImageButton) this.findViewById(R.id.bottom_menu_2);   
    		mBottomMenu.subscribeButton = (ImageButton) this.findViewById(R.id.bottom_menu_3);   
    		mBottomMenu.settingsButton = (ImageButton) this.findViewById(R.id.bottom_menu_4);   
    		}   
    	Drawable addDrawable = mThemeManager.getThemedDrawable(getResources(),R.drawable.menu_add);
		Drawable subDrawable = mThemeManager.getThemedDrawable(getResources(),R.drawable.menu_subs);
		Drawable settDrawable = mThemeManager.getThemedDrawable(getResources(),R.drawable.menu_settings);
		
		// The settings icon gets a badge when either the postcard update flag or the theme update
		// flag is set.
		boolean postcardUpdate = HopecardPrefs.getBoolean(mContext, "postcard_update");
		boolean themUpdate = PreferenceUtil.getBoolean(mContext, "preference_update_theme", false);
		if (postcardUpdate || themUpdate) {
			settDrawable = IconUtil.addBadge(this, this.getResources(),settDrawable,R.drawable.new_icon_red,27);
		}
		
		// Captured once per build, so the today button sends this instant; each onResume rebuild
		// captures it again.
		final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(CalendarUtils.getTimeZone(this, null)));
		Drawable backDrawable = mThemeManager.getThemedDrawable(getResources(),R.drawable.menu_today);
		if (addDrawable != null) {
			if(mBottomMenu==null){   
				mBottomMenu = new BottomMenuHolder();   
				mBottomMenu.todayButton = (ImageButton) this.findViewById(R.id.bottom_menu_1);   
				mBottomMenu.addButton = (ImageButton) this.findViewById(R.id.bottom_menu_2);   
				mBottomMenu.subscribeButton = (ImageButton) this.findViewById(R.id.bottom_menu_3);   
				mBottomMenu.settingsButton = (ImageButton) this.findViewById(R.id.bottom_menu_4);   
			}
			if (mBottomMenu.addButton==null) {   
				mBottomMenu.addButton = (ImageButton) this.findViewById(R.id.bottom_menu_2);   
			}   
			if (mBottomMenu.addButton!=null) {   
				mBottomMenu.addButton.setImageDrawable(addDrawable);   
			
			// Uses the selected day of whichever fragment exists. If both were set, the style2
			// fragment's time wins; with neither, null is passed.
			mBottomMenu.addButton.setOnClickListener(new View.OnClickListener() {
				//监听点击   
				public void onClick(View v) {
					Calendar time = null;
					if(mMonthFragment != null){
						time = mMonthFragment.getSelectedTime();
					}
					if(mMonthStyle2Fragment != null){
						time = mMonthStyle2Fragment.getSelectedTime();
					}
					EventActions.createEvent(AllInOneActivity.this, time);
				}   
				});   
			}   
		}
		
		if(subDrawable != null){
			if(mBottomMenu.subscribeButton==null){   
				mBottomMenu.subscribeButton = (ImageButton) this.findViewById(R.id.bottom_menu_3);   
			}   
			mBottomMenu.subscribeButton.setImageDrawable(subDrawable);   
			mBottomMenu.subscribeButton.setOnClickListener(new View.OnClickListener() {
				//监听点击   
				public void onClick(View v) {
					EventActions.openSubscriptions(AllInOneActivity.this);
				}   
			});
		}
		
		if(settDrawable != null){  
			if(mBottomMenu.settingsButton==null){   
				mBottomMenu.settingsButton = (ImageButton) this.findViewById(R.id.bottom_menu_4);   
			}  
			mBottomMenu.settingsButton.setImageDrawable(settDrawable);   
			mBottomMenu.settingsButton.setOnClickListener(new View.OnClickListener() {
				//监听点击
				public void onClick(View v) {
					EventActions.openSettings(AllInOneActivity.this);
				}   
			});   
		}   

		if(backDrawable != null){   
			if(mBottomMenu.todayButton==null){   
				mBottomMenu.todayButton = (ImageButton) this.findViewById(R.id.bottom_menu_1);   
			}   
			mBottomMenu.todayButton.setImageDrawable(backDrawable);   
		}   
		// Logs the tap to analytics, then after 100 ms sends event type 32L for the captured
		// instant through the controller.
		mBottomMenu.todayButton.setOnClickListener(new View.OnClickListener() {
			//监听点击
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();  
				map.put("sub_event", "goto_today");  
				MobclickAgent.onEvent(mContext, "click_bottom_menu", map); 
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mCalendarController.sendEventWithExtras(this, 32L, calendar, null, calendar, -1, 0L,
		            			null, null);
					}
				}, 100);
			}   
		});   
    }
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void onResume() {
		super.onResume();
		ResumeHelper.onActivityResumed(this);
		if (mCachedThemeColor != ThemeManager.getInstance(this.getApplicationContext()).getThemeColor() || 
        		mCachedThemeIndex != ThemeManager.getInstance(this.getApplicationContext()).getThemeIndex() || 
        		mCachedThemeStyle != ThemeManager.getInstance(this.getApplicationContext()).getHighlightColor()) {
            restartActivity();
        }
		((CalendarApplication)getApplication()).refresh();
		if (mCalendarController != null) {
			// Event type 128L, the same one refreshEvents sends, is posted on every resume.
			mCalendarController.sendEvent(this, 128L, null, null, -1);
			Log.v(TAG, "After CLEAR EVENTS COMPLETED, send Event EVENTS_CHANGED.");
		}
		
		if (mCalendarController != null) {
			mCalendarController.registerEventHandler(0, this);
		}
		
			
		// Unregistering before registering keeps one registration of the observer across repeated
		// resumes.
		mContentResolver.unregisterContentObserver(mCalendarObserver);
		mContentResolver.registerContentObserver(CalendarContract.Events.CONTENT_URI, true, mCalendarObserver);
		if (mTitleBarHelper != null) {
			mTitleBarHelper.resume();
		}
		
		if (mWeekTitleHelper!=null) {
			mWeekTitleHelper.resume();
		}
		
		 // Starts the self-rescheduling refresher that onPause cancels.
		 CalendarUtils.scheduleTimeZoneRefresh(mQueryHandler, mTimeZoneRefresher, mTimeZoneId);
		 //需调用此方法才能刷新选项卡
		 invalidateOptionsMenu();
		 mDateChangeReceiver = CalendarUtils.registerTimeChangeReceiver(this, mTimeZoneRefresher);
		
		//发送检测闹钟的msg
		mHandler.removeMessages(CHECK_ALARM_CHANGE);
		// Replacing any queued check means several quick resumes run the alarm check once.
		Message msg = mHandler.obtainMessage(CHECK_ALARM_CHANGE);
    	mHandler.sendMessageDelayed(msg, 800);
		 
    	//由于切换样式和主题会重新调用onResume函数，刷新bottoMenu   
    	initBottomMenu(this); 
    	// Style2 reloads the week-number and first-day settings, then redraws the header.
    	int monthStyle = PreferenceUtil.getMonthStyle(getApplicationContext());
		if (monthStyle != 1 && monthStyle != 0) {
			//style2 pane
			mShowWeekLabel = ((CalendarApplication)getApplication()).isShowWeekNumber();
			mFirstDayOfWeek = WeekStartHelper.getFirstDayOfWeek(this, ((CalendarApplication)getApplication()).getWeekStartSetting());
			updateWeekDayLabels();
		}
	}
	 
	 /**
	  * Relaunches with the same intent, suppressing transitions both before and after finish, so
	  * the recreated screen replaces this one without animation.
	  */
	 protected void restartActivity() {
		 Intent intent = getIntent();  
		 this.overridePendingTransition(0, 0);  
		 intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);  
		 finish();  
		 this.overridePendingTransition(0, 0);  
		 startActivity(intent); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
		
		// Marks the first launch as over once the screen is left.
		PreferenceUtil.putBoolean(this, "preferences_first_launch", false);
		mCalendarController.deregisterEventHandler(Integer.valueOf(0));
		
		if (mTitleBarHelper!=null) {
			mTitleBarHelper.pause();
		}
		if (mWeekTitleHelper != null) {
			mWeekTitleHelper.pause();
		}
		
		if (mContentResolver != null) {
			mContentResolver.unregisterContentObserver(mCalendarObserver);
		}
		CalendarUtils.cancelTimeZoneRefresh(mQueryHandler, mTimeZoneRefresher);
		CalendarUtils.unregisterTimeChangeReceiver(this, mDateChangeReceiver);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

    /**
     * Bundle key for the controller time saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String BUNDLE_KEY_RESTORE_TIME = "key_restore_time";
    
    @Override
	public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putLong(BUNDLE_KEY_RESTORE_TIME, mCalendarController.getTime());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
		mCalendarController.deregisterAllEventHandlers();
		CalendarController.removeInstance(this);
		if (mCachedBitmap!=null && !mCachedBitmap.isRecycled()) {
			mCachedBitmap.recycle();
		}
		if (mWeatherReceiver != null) {
			unregisterReceiver(mWeatherReceiver);
		}
		if (mMonthFragment != null) {
			mMonthFragment=null;
		}
		if( mMonthStyle2Fragment != null) {
			mMonthStyle2Fragment=null;
		}
		if (mHandler!=null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler=null;
		}
		if (mToolbar!=null) {
			mToolbar=null;
		}
		if (mCalendarObserver!=null) {
			mCalendarObserver=null;
		}
		
	}

    /**
     * Classic counterpart of showMonthStyle2Pane. mTitleBarHelper gets the time directly as well
     * as through the controller event sent at the end.
     */
    private void showMonthPane(long timeMillis, Bundle state) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mMonthFragment = MonthFragment.newInstance(timeMillis);
        ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.month_week_pane, mMonthFragment);
        ft.commit();
        if (mTitleBarHelper != null ) {
        	mTitleBarHelper.setTime(timeMillis);
		}
        mCalendarController.registerViewHandler(R.id.month_week_pane, mMonthFragment);
        
		Calendar monthCalendar = Calendar.getInstance(TimeZone.getTimeZone(mTimeZoneId));
		monthCalendar.setTimeInMillis(timeMillis);
		mCalendarController.sendEventWithExtras(this, 32L, monthCalendar, null, monthCalendar, -1, 0L, null, null);
        
    }
    
	@Override
	public void onBackPressed() {
		if (mDatePickerDialog.isShowing()) {
			mDatePickerDialog.setVisible(false);
		} else if (mMonthFragment != null && mMonthFragment.getViewState() == 2) {
			mMonthFragment.resetViewState();
		} else if (mMonthStyle2Fragment != null && mMonthStyle2Fragment.getViewState() == 2) {
			mMonthStyle2Fragment.resetViewState();
		} else {
			try {
				super.onBackPressed();
			} catch (IllegalStateException e) {
				Log.i(TAG, "-----IllegalStateException in onBackPressed");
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
    	// Any exception thrown during dispatch is swallowed and the touch is reported as handled.
    	boolean result = true;
    	try {
    		result = super.dispatchTouchEvent(ev);
    	} catch (Exception e) {
		}
        return result;
    }
    
    
	@Override
	public void onCalendarEvent(CalendarController.EventInfo event) {
		if (event.eventType == 32L) {
            if (mTitleBarHelper != null) {
            	long timeMillis = event.startTime != null ? event.startTime.getTimeInMillis() : event.selectedTime.getTimeInMillis();
            	mTitleBarHelper.setTime(timeMillis);
            }
            if (mWeekTitleHelper != null) {
            	long timeMillis = event.startTime != null ? event.startTime.getTimeInMillis() : event.selectedTime.getTimeInMillis();
				mWeekTitleHelper.setTime(timeMillis);
			}
            if (mMonthFragment != null ) {
            	if (event.extraLong != 0) {
					mMonthFragment.moveTo(event.startTime,event.extraLong);
				} else {
					mMonthFragment.showTime(event.startTime);
				}
			}
            if(mMonthStyle2Fragment != null){
            	if( event.extraLong != 0){
            		mMonthStyle2Fragment.moveTo(event.startTime, event.extraLong);
            	}else{
            		mMonthStyle2Fragment.showTime(event.startTime);
            	}
            }
		}
			
	}
	
	@Override
	public long getEventMask() {
		return 32L;
	}

	/**
	 * Called by the events observer; sends event type 128L to the controller with no times.
	 */
	public void refreshEvents() {
		mCalendarController.sendEvent(this, 128L, null, null, -1);
	}

	@Override
	public void enablePush() {
		String uidString = UidStorage.getString(this, "uid_str");
		Log.i("push:um", "==1== uidString is ["+uidString+"]");
		RegisterUidTask registUidTask = new RegisterUidTask(uidString,"lecalendar",mPushAgent);
		registUidTask.execute();
		mPushAgent.enable(this);
		String deviceToken = UmengRegistrar.getRegistrationId(this);
		Log.i("push:um", "==2== deviceToken is ["+deviceToken+"]");
	}

	@Override
	public void onRegistered(String registrationId) {
		  String deviceToken = UmengRegistrar.getRegistrationId(this);
		  Log.i("push:um", "==3== registrationId is ["+registrationId+"]");
		  Log.i("push:um", "==4== deviceToken is ["+deviceToken+"]");
	}
	
    /**
     * Fills index 0 with Sunday through index 6 with Saturday, in the shortest localized form and
     * upper-cased.
     */
    protected void initDayNames() {
        mDayNames = new String[7];

        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            mDayNames[i - Calendar.SUNDAY] =
                    DateUtils.getDayOfWeekString(i, DateUtils.LENGTH_SHORTEST).toUpperCase();
        }
    }
	
    /**
     * Needs the style2 layout's day_names header. The week-number label is shown or hidden, then
     * children 1 to 7 get day names rotated by the first day of the week.
     */
    private void updateWeekDayLabels() {
    	ViewGroup mDayNamesHeader  = (ViewGroup) this.findViewById(R.id.day_names);
        TextView label = (TextView)mDayNamesHeader.findViewById(R.id.wk_label);
        if (mShowWeekLabel) {
            label.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
        }
        // Compute the names of the weekdays to show, in the correct order.
        int offset = mFirstDayOfWeek - Calendar.SUNDAY;

        for (int i = Calendar.SUNDAY; i < 7 + Calendar.SUNDAY; i++) {
            label = (TextView)mDayNamesHeader.getChildAt(i);
            int day = (offset + i) % 7;
            label.setText(mDayNames[day]);
            label.setVisibility(View.VISIBLE);
            // Day 6 and day 0 are the Saturday and Sunday entries of mDayNames, so those labels
            // get the weekend color.
            if ((day + 1) == Calendar.SATURDAY) {
                label.setTextColor(mWeekendColor);
            } else if ((day + 1) == Calendar.SUNDAY) {
                label.setTextColor(mWeekendColor);
            } else {
             label.setTextColor(mWeekdayColor);
            }
        }
        mDayNamesHeader.invalidate();
    }
	
}
