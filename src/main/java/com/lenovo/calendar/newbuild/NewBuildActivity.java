/*
 * Hosts the screen for creating a reminder, an event or a birthday. It shows the three editors as
 * pages of a ViewPager, with a tab strip kept in step with the current page. onCreate starts an
 * async query for local-account calendars; if none has the owner "PC Sync", the QueryHandler
 * inserts one. Event data from the intent or saved state feeds the event page. The back key closes
 * any open picker in the three fragments before it leaves, and the home button asks for
 * confirmation once the form is dirty.
 */
package com.lenovo.calendar.newbuild;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.birthday.BirthdayUtils;
import com.lenovo.calendar.birthday.EditBirthdayFragment;
import com.lenovo.calendar.event.EditEventFragment;
import com.lenovo.calendar.event.EventEditor;
import com.lenovo.calendar.main.Analytics;
import com.lenovo.calendar.main.EventController;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.main.Reminders;
import com.lenovo.calendar.reminder.EditReminder_fragment;
import com.lenovo.calendar.theme.CalendarThemeActivity;
import com.lenovo.calendar.theme.ThemeManager2;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class NewBuildActivity extends CalendarThemeActivity {
	/**
	 * Shared by all instances; onResume clears it.
	 */
	public static boolean needsRefresh = false;
	
    /**
     * onQueryComplete finds OWNER_ACCOUNT by column name, not by the index noted here.
     */
    private static final String[] CALENDAR_PROJECTION = new String[] {
        Calendars._ID,           // 0
        Calendars.OWNER_ACCOUNT // 1
        };
	
    /**
     * Selection argument for "ACCOUNT_TYPE=?", so the query returns only calendars of local
     * accounts.
     */
    private static final String[] LOCAL_ACCOUNT_TYPE = new String[] {
        CalendarContract.ACCOUNT_TYPE_LOCAL };

	private ArrayList<Reminders.ReminderInfo> reminderList;
	private EventController.EventInfo eventInfo;
	/**
	 * eventColor cannot mark absence by itself: its default -1 is the ARGB value 0xFFFFFFFF,
	 * opaque white, which is also a real colour. This flag records whether the extra was actually
	 * sent.
	 */
	private boolean hasEventColor;
	private int eventColor;

	private LinearLayout tabLayout;
	private LinearLayout reminderTab;
	private LinearLayout birthdayTab;
	private LinearLayout eventTab;

    private QueryHandler queryHandler;
	EditEventFragment eventFragment = null;
	EditReminder_fragment reminderFragment;
	EditBirthdayFragment birthdayFragment;
	private ViewPager pager;
	private List<Fragment> fragments;
	private TextView reminderLine;
	private TextView birthdayLine;
	private TextView eventLine;
	private TextView reminderText;
	private TextView birthdayText;
	private TextView eventText;
	/**
	 * The six fields below are the column values insertLocalCalendar writes. ownerAccount is also
	 * the key onQueryComplete matches existing calendars against.
	 */
	private String calendarDisplayName = "PC Sync";
	private String accountName = "PC Sync";
	private String calendarColor = "-9215145";
	private String accessLevel = Calendars.CAL_ACCESS_OWNER + "";
	private String syncEvents = 1 + "";
	private String ownerAccount = "PC Sync";
	
	@Override
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		DialogHelper.applyWindowStyle(this);
        // The window pans instead of resizing when the soft keyboard opens, so the editor layouts
        // keep their size.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.newbuild_activity);
		super.initToolbar();
		// make sure the local "PC Sync" calendar exists
		queryHandler=new QueryHandler(getContentResolver());
		// Token 0 and a null cookie. The result comes back on this thread in
		// QueryHandler.onQueryComplete, after onCreate has finished.
		queryHandler.startQuery(0, null, Calendars.CONTENT_URI, CALENDAR_PROJECTION, Calendars.ACCOUNT_TYPE + "=?", LOCAL_ACCOUNT_TYPE, null);
		// Both values must be ready before initPager, which passes them to EditEventFragment.
		eventInfo = buildEventInfo(savedInstanceState);
		reminderList = getReminders();
		hasEventColor = getIntent().hasExtra("event_color");
		eventColor = getIntent().getIntExtra("event_color", -1);

        // initTabs comes first because the page-change listener set up in initPager changes the
        // tab views it finds. Its click listeners use pager, which is only assigned in initPager.
        initTabs();
        initPager();
        
        // The preference defaults to false, so the prompt shows until something stores true under
        // that key.
        if (!PreferenceUtils.getBoolean(this, "preferences_whitelist", false)) {
            BirthdayUtils.showWhitelistPrompt(this);
        }

	}

	private void initTabs() {
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		tabLayout.setBackgroundColor(ThemeManager2.getInstance(this).getThemeColor());
		reminderTab = (LinearLayout) findViewById(R.id.layout_reminder_tab);
		birthdayTab = (LinearLayout) findViewById(R.id.layout_birthday_tab);
		eventTab = (LinearLayout) findViewById(R.id.layout_event_tab);
		reminderLine = (TextView) findViewById(R.id.reminder_line);
		birthdayLine = (TextView) findViewById(R.id.birthday_line);
		eventLine = (TextView) findViewById(R.id.event_line);
		reminderText = (TextView) findViewById(R.id.reminder_text);
		birthdayText = (TextView) findViewById(R.id.birthday_text);
		eventText = (TextView) findViewById(R.id.event_text);
		// Each tab click shows its own underline, sets its text alpha to 1.0 and the others to
		// 0.7, then scrolls the pager to that tab's page.
		reminderTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reminderLine.setVisibility(View.VISIBLE);
				birthdayLine.setVisibility(View.INVISIBLE);
				eventLine.setVisibility(View.INVISIBLE);
				reminderText.setAlpha(1.0f);
				birthdayText.setAlpha(0.7f);
				eventText.setAlpha(0.7f);
				pager.setCurrentItem(0, true);
			}
		});
		birthdayTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reminderLine.setVisibility(View.INVISIBLE);
				eventLine.setVisibility(View.INVISIBLE);
				birthdayLine.setVisibility(View.VISIBLE);
				reminderText.setAlpha(0.7f);
				birthdayText.setAlpha(1.0f);
				eventText.setAlpha(0.7f);
				// The birthday tab goes to page 2 and the event tab to page 1, matching the order
				// in which initPager adds the fragments.
				pager.setCurrentItem(2, true);
			}
		});
		eventTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reminderLine.setVisibility(View.INVISIBLE);
				eventLine.setVisibility(View.VISIBLE);
				birthdayLine.setVisibility(View.INVISIBLE);
				reminderText.setAlpha(0.7f);
				birthdayText.setAlpha(0.7f);
				eventText.setAlpha(1.0f);
				pager.setCurrentItem(1, true);
			}
		});


	}
	private void initPager() {
		// Default start time for a new reminder: the next half-hour mark at or after now. For
		// example, 10:17 becomes 10:30, 10:30 stays 10:30, and 10:45 becomes 11:00.
		Time time=new Time();
		time.setToNow();
		if (time.minute<=30) {
			time.minute=30;
		}
		else {
			time.hour+=1;
			time.minute=0;
		}
		time.second=0;
		long defaulttime=time.toMillis(true);
		Bundle bundle = getIntent().getExtras();
		// A missing "id" reads as 0. A missing "time" falls back to the rounded default above.
		long id = bundle.getLong("id");
		long time1 = bundle.getLong("time", defaulttime );
		pager = (ViewPager) findViewById(R.id.pager_container);
		//intial fragment
		reminderFragment = EditReminder_fragment.newInstance(id, time1);
		birthdayFragment = EditBirthdayFragment.newInstance(-1);
		Intent intent = null;
		// The launching intent goes to the event editor only for a new event (id -1); for an
		// existing event it gets null.
		if(eventInfo.id == -1){
			intent = getIntent();
		}
		eventFragment = new EditEventFragment(eventInfo, reminderList, hasEventColor, eventColor, false, intent);
        eventFragment.editMode = getIntent().getBooleanExtra("editMode", false);

		// The insertion order fixes the page positions: 0 reminder, 1 event, 2 birthday.
		fragments = new ArrayList<Fragment>();
		fragments.add(reminderFragment);
		
		fragments.add(eventFragment);
		fragments.add(birthdayFragment);
		FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		// Swiping must give the same tab highlight as clicking, so each branch repeats the
		// matching tab listener's updates.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					reminderLine.setVisibility(View.VISIBLE);
					birthdayLine.setVisibility(View.INVISIBLE);
					eventLine.setVisibility(View.INVISIBLE);
					reminderText.setAlpha(1.0f);
					birthdayText.setAlpha(0.7f);
					eventText.setAlpha(0.7f);
					pager.setCurrentItem(0, true);
				} else if (position == 1) {
					// Just opening the event or birthday page marks the form dirty, even without
					// edits. The reminder page relies on reminderFragment.dirty instead.
					formDirty=true;
					reminderLine.setVisibility(View.INVISIBLE);
					eventLine.setVisibility(View.VISIBLE);
					birthdayLine.setVisibility(View.INVISIBLE);
					reminderText.setAlpha(0.7f);
					birthdayText.setAlpha(0.7f);
					eventText.setAlpha(1.0f);
					pager.setCurrentItem(1, true);
				} else if (position == 2) {
					formDirty=true;
					reminderLine.setVisibility(View.INVISIBLE);
					eventLine.setVisibility(View.INVISIBLE);
					birthdayLine.setVisibility(View.VISIBLE);
					reminderText.setAlpha(0.7f);
					birthdayText.setAlpha(1.0f);
					eventText.setAlpha(0.7f);
					pager.setCurrentItem(2, true);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}    		
    	});
	}

	/**
	 * Set in onPageSelected and never cleared in this class. Together with reminderFragment.dirty,
	 * it decides whether leaving through the home button needs confirmation.
	 */
	private boolean formDirty=false;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// When dirty, the positive button finishes the activity. The negative button has no
			// listener, so it only closes the dialog and the user stays on the form.
			if(formDirty||reminderFragment.dirty){
				AlertDialog dailog=new AlertDialog.Builder(this)
				.setTitle(R.string.newbuild_exit_title)
				.setPositiveButton(R.string.newbuild_exit_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				})
				.setNegativeButton(R.string.newbuild_exit_continue, null)
				.create();
				dailog.show();
				DialogHelper.styleDialog(dailog);
			}
			else {
				finish();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		
	}
	


    @Override
    protected void onResume() {
        Analytics.onResume(this);
        // Cleared on every resume, before super.onResume.
        needsRefresh = false;
        super.onResume();
        
        // Only launches from a widget log an event. Its sub-event name is built from the runtime
        // class name, for example "click_widget_event_NewBuildActivity".
        boolean bEnterFormWidget = getIntent().getExtras().getBoolean("EnterFromWidget",false);
        if(bEnterFormWidget){
        	List<String> subEventList = new ArrayList<String>();
     	   subEventList.add("click_widget_event_" + this.getClass().getSimpleName());
        	Analytics.onEvent(this, "click_widget_item",
        			subEventList);
        }
    }
    
    @Override
    protected void onPause() {
    	MobclickAgent.onPause(this);
    	super.onPause();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		Log.e("jdoe1", "back");
		// Each press closes at most one open picker. The checks run in a fixed order: reminder
		// pickers (end date, start date, time, ahead, repeat), then the event editor's pickers,
		// then the shared reminder pickers, then the birthday wheels and dialog. The activity only
		// closes when none of them is showing.
		if(reminderFragment.endDatePicker!=null&&reminderFragment.endDatePicker.isShowing()){
			reminderFragment.endDatePicker.dismiss(false);
		}
		else if(reminderFragment.startDatePicker!=null&&reminderFragment.startDatePicker.isShowing()){
			reminderFragment.startDatePicker.dismiss(false);
		}
		else if(reminderFragment.timePicker!=null&&reminderFragment.timePicker.isShowing()){
			reminderFragment.timePicker.dismiss(false);
		}
		else if(reminderFragment.aheadPicker!=null&&reminderFragment.aheadPicker.isShowing()){
			reminderFragment.aheadPicker.dismiss(false);
		}
		else if(reminderFragment.repeatPicker!=null&&reminderFragment.repeatPicker.isShowing()){
			reminderFragment.repeatPicker.dismiss(false);
		}
		else {
			// The event pickers are checked only once the fragment has an editor. Otherwise the
			// checks fall straight through to the birthday fragment.
			if (eventFragment!=null&&eventFragment.editor!=null) {
				if (eventFragment.editor.startDatePicker!=null&&eventFragment.editor.startDatePicker.isShowing()) {
					eventFragment.editor.startDatePicker.dismiss(false);
					return;
				}
				if (eventFragment.editor.startTimePicker!=null&&eventFragment.editor.startTimePicker.isShowing()) {
					eventFragment.editor.startTimePicker.dismiss(false);
					return;
				}
				if (eventFragment.editor.endDatePicker!=null&&eventFragment.editor.endDatePicker.isShowing()) {
					eventFragment.editor.endDatePicker.dismiss(false);
					return;
				}
				if (eventFragment.editor.endTimePicker!=null&&eventFragment.editor.endTimePicker.isShowing()) {
					eventFragment.editor.endTimePicker.dismiss(false);
					return;
				}
				if (eventFragment.editor.repeatPicker!=null&&eventFragment.editor.repeatPicker.isShowing()) {
					eventFragment.editor.repeatPicker.dismiss(false);
					return;
				}
				if (eventFragment.editor.timeZonePicker!=null&&eventFragment.editor.timeZonePicker.isShowing()) {
					eventFragment.editor.timeZonePicker.dismiss(false);
					return;
				}
				if (eventFragment.editor.availabilityPicker!=null&&eventFragment.editor.availabilityPicker.isShowing()) {
					eventFragment.editor.availabilityPicker.dismiss(false);
					return;
				}
				if (eventFragment.editor.visibilityPicker!=null&&eventFragment.editor.visibilityPicker.isShowing()) {
					eventFragment.editor.visibilityPicker.dismiss(false);
					return;
				}
				if (eventFragment.editor.calendarPicker!=null&&eventFragment.editor.calendarPicker.isShowing()) {
					eventFragment.editor.calendarPicker.dismiss(false);
					return;
				}
				// reminderPickers is a static list on EventEditor. Null entries are skipped, and
				// only the first one found showing is dismissed.
				if (EventEditor.reminderPickers!=null) {
					for (int i = 0; i < EventEditor.reminderPickers.size(); i++) {
						if (EventEditor.reminderPickers.get(i)!=null
								&&EventEditor.reminderPickers.get(i).isShowing()) {
							EventEditor.reminderPickers.get(i).dismiss(false);
							return;
						}
					}
				}
			}
			if (birthdayFragment.dateWheel!=null&&birthdayFragment.dateWheel.isShowing()) {
				birthdayFragment.dateWheel.dismiss(false);
			}
			else if (birthdayFragment.timeWheel!=null&&birthdayFragment.timeWheel.isShowing()) {
				birthdayFragment.timeWheel.dismiss(false);
			}
			else if (birthdayFragment.alertDialog!=null&&birthdayFragment.alertDialog.isShowing()) {
				birthdayFragment.alertDialog.dismiss(false);
			}
			else {
				super.onBackPressed();
			}
		}
	}
	
    /**
     * The event id comes from the last path segment of the intent's data URI: ".../events/42"
     * gives 42. A non-numeric segment leaves -1, meaning a new event. Saved state is used only
     * when the intent has no data URI.
     */
    private EventController.EventInfo buildEventInfo(Bundle icicle) {
        EventController.EventInfo info = new EventController.EventInfo();
        long eventId = -1;

        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            try {
                eventId = Long.parseLong(data.getLastPathSegment());
            } catch (NumberFormatException e) {
            }
        } else if (icicle != null && icicle.containsKey("key_event_id")) {
            eventId = icicle.getLong("key_event_id");
        }


        boolean allDay = intent.getBooleanExtra("allDay", false);
        
        long startMillis = -1;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing start or end extra leaves -1, and the matching Calendar is then left unset
            // on info.
            startMillis = extras.getLong("time", -1);
        }
        long endMillis = intent.getLongExtra("endTime", -1);

        if (endMillis != -1) {
            // The Calendar uses the preferred time zone, but all-day values are read in UTC. That
            // way a UTC-midnight timestamp keeps its date and shows 00:00, instead of, say, 08:00
            // in a UTC+8 zone. Setting the zone before the millis does not change the instant.
            info.endTime = Calendar.getInstance(TimeZone
            		.getTimeZone(PreferenceUtils.getTimeZone(this, null)));
            if (allDay) {
                info.endTime.setTimeZone(TimeZone.getTimeZone(Time.TIMEZONE_UTC));
            }
            info.endTime.setTimeInMillis(endMillis);
        }
        
        if (startMillis != -1) {
            info.startTime = Calendar.getInstance(TimeZone
            		.getTimeZone(PreferenceUtils.getTimeZone(this, null)));
            if (allDay) {
                info.startTime.setTimeZone(TimeZone.getTimeZone(Time.TIMEZONE_UTC));
            }
            info.startTime.setTimeInMillis(startMillis);
        }
        
        info.id = eventId;
        info.title = intent
               .getStringExtra("title");
        // A missing extra gives -1.
        info.calendarId = intent.getLongExtra("calendar_id", -1);
        if (allDay) {
            // all-day flag
            info.flags = 16;
        } else {
            info.flags = 0;
        }

        return info;
    }

    private ArrayList<Reminders.ReminderInfo> getReminders() {
        // Unchecked cast of the serialized extra; getSerializableExtra returns null when the extra
        // is absent.
        return (ArrayList<Reminders.ReminderInfo>) getIntent().getSerializableExtra("reminders");
    }

	@Override
	public Toolbar getToolbar() {
		return (Toolbar) findViewById(R.id.toolbar);
	}
	
	@SuppressLint("HandlerLeak")
    private class QueryHandler extends AsyncQueryHandler {
        private ContentResolver resolver;

        public QueryHandler(ContentResolver cr) {
            super(cr);
            resolver = cr;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        	try{
        		// Any row whose owner equals ownerAccount counts as present, and the scan stops at
        		// the first match. A null or empty cursor, or no matching row, leads to an insert.
        		// The finally block closes the cursor on every path.
        		if(cursor != null && cursor.getCount() > 0){
            		// Rewinds to before the first row, so moveToNext starts the scan at row 0.
            		cursor.moveToPosition(-1);
            		boolean hasLocalAccount = false;
            		while (cursor.moveToNext()) {
            			String account = cursor.getString(cursor.getColumnIndex(Calendars.OWNER_ACCOUNT));
            			Logger.debug("NewBuildActivityEvent", "already has local account newbuild " + account);
            			// Rows with a null owner are skipped rather than compared.
            			if(account != null){
            				if(ownerAccount.equals(account)){
                				hasLocalAccount = true;
                				break;
                    		}
            			}
        			}
            		if(!hasLocalAccount){
            			insertLocalCalendar(resolver);
            		}
        		}else{
        			insertLocalCalendar(resolver);
        		}
        	}finally{
        		if(cursor != null){
        			cursor.close();
        		}
        	}
		
            
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
			Logger.debug("NewBuildActivityEvent", "insert local account success newbuild");
        }
    }
    
    /**
     * Creates the local calendar with the values held in the fields. The Calendar provider accepts
     * calendar inserts only from sync adapters, so the URI carries the account name, the account
     * type and CALLER_IS_SYNCADAPTER=true. The insert runs synchronously on the calling thread.
     */
    private void insertLocalCalendar(ContentResolver cr){
			ContentValues values = new ContentValues();
			Uri calendarsUri = Calendars.CONTENT_URI.buildUpon()
                    .appendQueryParameter(Calendars.ACCOUNT_NAME, accountName)
    				.appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
    				.appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .build();
			values.put(Calendars.ACCOUNT_NAME, accountName);
            values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
			values.put(Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
			values.put(Calendars.CALENDAR_COLOR, calendarColor);
			values.put(Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
			values.put(Calendars.SYNC_EVENTS, syncEvents);
			values.put(Calendars.OWNER_ACCOUNT, ownerAccount);
			// Any failure is printed and swallowed, so the screen still opens without the
			// calendar. The next onCreate queries again and retries the insert.
			try{
				cr.insert(calendarsUri, values);
			}catch(Exception ex){
				ex.printStackTrace();
			}
    }
}
